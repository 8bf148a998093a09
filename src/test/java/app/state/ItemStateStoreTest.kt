/*
 * Checks likes and bookmarks through LikeHelper and FavoriteStateStore against a local
 * BackendServer, with a logged-in user. setUp logs out, logs in through the account
 * DependencyModule service, keeps the user id and moves a hand-made LifecycleOwner to RESUMED.
 * Each test wraps an item state in a MutableLiveData provider that records every update, then
 * starts the action and waits for its Deferred. It then compares the recorded states with what the
 * server stored. tearDown logs out, clears the server property and closes the server.
 */
package app.state

import account.event.LogoutFrom
import account.model.UserBean
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import app.account.AccountManager
import app.favorite.FavoriteStateStore
import app.favorite.VideoFavoriteState
import app.like.VideoLikeState
import app.module.DependencyModule
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo
import app.ui.ViewModelHost
import backend.BackendServer
import kotlinx.coroutines.Deferred
import like.LikeHelper
import login.ActivityDelegate
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Likes and bookmarks through the shared item-state store, against the backend stand-in, logged in. */
@RunWith(RobolectricTestRunner::class)
class ItemStateStoreTest {

    private lateinit var server: BackendServer
    private lateinit var userId: String
    /**
     * A LifecycleOwner whose state the test sets directly; setUp moves it to RESUMED before any
     * observe call uses it.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }
    /**
     * A minimal page host with a fixed page name, empty event params and no model; attaching a
     * fragment does nothing.
     */
    private val page = object : ViewModelHost<Any> {
        override fun pageName() = "test_page"
        override fun eventParams(): MutableMap<String, Any> = mutableMapOf()
        override fun eventModel(): Any? = null
        override fun attachFragment(fragment: Fragment) = Unit
    }
    private val loginFlow = ActivityDelegate()

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Logging out first drops any session an earlier test left behind.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        var result: ApiResult<UserBean>? = null
        // subscribe's callback delivers the login result; the test waits for it, then takes the
        // user id from its data, failing on any null.
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        waitFor { result != null }
        userId = result!!.data!!.userId!!
        owner.registry.currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun likingShowsTheLikeAtOnceAndTheServerKeepsIt() {
        val helper = LikeHelper()
        val (provider, seen) = provider(VideoLikeState("42", isLiked = false, likeCount = 3), "VideoLikeState")
        helper.observe(owner, provider)

        val result = await(helper.like(loginFlow, page))

        assertTrue(result.isSuccess)
        val liked = VideoLikeState("42", isLiked = true, likeCount = 4)
        // drop(1) skips the initial state. The like then shows twice with the same values: first
        // with commit false, at once, and then with commit true after the server answers.
        assertEquals(listOf(liked to false, liked to true), seen.drop(1).map { it.state to it.updateInfo.commit })
        assertTrue(server.isLiked(userId, "42"))
        // The server's count is 1, not 4, because it counts only the likes it has stored, not the
        // client's starting count of 3.
        assertEquals(1, server.likeCount("42"))
    }

    @Test
    fun bookmarkingUpdatesTheStateAndTheServer() {
        val store = FavoriteStateStore()
        val (provider, _) = provider(VideoFavoriteState("7", isFavorite = false, favoriteCount = 0), "VideoFavoriteState")
        store.observe(owner, provider)

        val result = await(store.fetchFavorite(loginFlow, page))

        assertTrue(result.isSuccess)
        assertEquals(VideoFavoriteState("7", isFavorite = true, favoriteCount = 1), provider.value!!.state)
        assertTrue(server.isBookmarked(userId, "7"))
    }

    @Test
    fun whenTheServerFailsTheLikeIsRolledBack() {
        // Every request to the like path fails from here on.
        server.setFailing("/v3/api/multimodal/video/like")
        val helper = LikeHelper()
        val before = VideoLikeState("42", isLiked = false, likeCount = 3)
        val (provider, seen) = provider(before, "VideoLikeState")
        helper.observe(owner, provider)

        val result = await(helper.like(loginFlow, page))

        assertTrue(result.isFailure)
        // The like is shown at once, and the original state is published again after the failure.
        assertEquals(listOf(before, VideoLikeState("42", true, 4), before), seen.map { it.state })
        assertEquals(before, provider.value!!.state)
        assertFalse(server.isLiked(userId, "42"))
        assertEquals(0, server.likeCount("42"))
    }

    /** A provider holding [state], and every update it is given (the first is [state] itself). */
    private fun <S> provider(state: S, id: String): Pair<MutableLiveData<ModelUpdate<S>>, List<ModelUpdate<S>>> {
        // The provider starts with an update built from the state itself, so the store has a
        // current value to work on.
        val provider = MutableLiveData(ModelUpdate(state, StateUpdateInfo(state, false, false), id))
        val seen = mutableListOf<ModelUpdate<S>>()
        // observeForever delivers the current value at once, so seen starts with the initial
        // update.
        provider.observeForever { seen += it }
        return provider to seen
    }

    private fun <T> await(deferred: Deferred<T>): T {
        waitFor { deferred.isCompleted }
        // getCompleted is experimental coroutine API, hence the opt-in; it is only called once
        // isCompleted is true, and it returns the result or throws the failure.
        @Suppress("OPT_IN_USAGE")
        return deferred.getCompleted()
    }

    /** The store publishes on the main looper; the requests run on background threads. */
    private fun waitFor(condition: () -> Boolean) {
        // Fails with "timed out" after 10 s; each round runs queued main-looper work, then sleeps
        // 10 ms so background requests can progress.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
