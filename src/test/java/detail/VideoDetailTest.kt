/*
 * Exercises the video detail page against a local test server. Each test registers a tab with
 * videos, opens the launcher, taps its first feed card, then opens the detail activity that tap
 * started. It then drives the pager's pages. Waits go through settle, which advances the main
 * looper's clock in 50 ms steps while sleeping real time so replies from the server thread can
 * land. Helpers find views by text, page fragments by adapter tag and requests by path, and tests
 * check both the page state and what the server recorded. Teardown destroys the opened activities
 * before logging out and stopping the server.
 */
package detail

import account.event.LogoutFrom
import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.android.controller.ActivityController
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.detail.videomore.DetailVideoMoreDialog
import app.setting.provider.ReportDialogArgs
import report.ReportBottomDialog
import ui.dialog.ConfirmDialogFragment
import com.pelneren.moss.business.detail.impl.ui.post.VideoPostActivity
import app.detail.videomore.DetailVideoDownloadDialog
import com.pelneren.moss.business.wallet.impl.WalletFeatureService
import org.robolectric.shadows.ShadowToast
import app.account.AccountManager
import app.module.DependencyModule
import app.praise.PraiseStrategy
import databinding.DetailItemFragmentBinding
import androidx.recyclerview.widget.RecyclerView
import app.detail.item.VideoDetailItemFragment
import app.imagepreview.ImagePreviewActivity
import backend.BackendServer
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import detail.list.DetailListViewModel
import detail.list.RefreshState
import app.bean.VideoItem
import app.refresh.state.IdleLoadState
import app.refresh.state.LoadMoreFailedState
import app.video.more.VideoDetailArgs
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerState
import java.time.Duration

/** The video detail page, from the launcher's feed: it opens on the tapped video and pages through its feed. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {

    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start()
        // stopServer clears this property again, so no later test class sees this server's
        // address.
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    /** The pages the test opened, closed after it (a closed feed no longer reloads on a later logout). */
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Builds and sets up the activity, recording its controller so stopServer can pause and
     * destroy it.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    @After
    fun stopServer() {
        // Newest first, so a detail page goes before the launcher that opened it; the idle then
        // runs what the destroys posted, before the logout.
        opened.reversed().forEach { it.pause().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun settle(until: () -> Boolean) {
        // Returns as soon as until holds; if it never does, the loop just ends silently and the
        // caller's assertion is what fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            // Up to about 15 s of real time for the server's replies on a loaded machine, with the same 20 s of page time.
            Thread.sleep(if (it < 100) 5 else 50)
        }
    }

    /**
     * Opens the launcher and taps the first card of its feed; returns the detail page that opened.
     * Each test uses tabs of its own: the launcher keeps the tabs it fetched, and the feed's pager
     * fails ("Design assumption violated") when a fetch brings the same tabs again.
     */
    private fun openFirstFeedCard(): VideoDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent is only handed to the activity as its intent; the class built is
        // HomeActivity itself.
        val home = open(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // A lambda re-evaluated on every call, since the feed's list may not exist until the
        // launcher's first fetch returns.
        val cards = { home.window.decorView.findViewById<RecyclerView>(com.pelneren.moss.common.util.R.id.q7) }
        settle { (cards()?.childCount ?: 0) > 0 }
        // Under Robolectric the click only queues the started intent; nextStartedActivity takes it
        // off the queue, and the detail page is then built from it.
        cards()!!.getChildAt(0).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        return open(VideoDetailActivity::class.java, started)
    }

    /** Signs in (as a guest) and returns the user's id. */
    private fun login(): String {
        var userId: String? = null
        // userId is filled from the account service's emission; if settle ends without one, the !!
        // below throws.
        AccountManager.getService(DependencyModule::class)!!.subscribe { userId = it?.data?.userId }
        settle { userId != null && AccountManager.isLoggedIn() }
        return userId!!
    }

    private fun View.tap(time: Long) {
        // Down, then up 20 ms later at (10, 10). Two such taps 100 ms apart make the double tap of
        // the like test; one alone makes the pause tap.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; null when none is
     * in this subtree.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun VideoDetailActivity.pager(): RefreshState = fragment!!

    private fun VideoDetailActivity.page(position: Int): VideoDetailItemFragment? =
        pager().childFragmentManager.findFragmentByTag("f" + pager().pagerAdapter.getItemId(position)) as? VideoDetailItemFragment

    /**
     * True once any recorded request fetched the video file for id, which the tests take as the
     * player having started streaming it.
     */
    private fun streamed(id: String) = server.requests.any { it.path == "/files/videos/$id.mp4" }

    /**
     * Null while the page has no player model yet, so a settle condition on it keeps waiting
     * instead of throwing.
     */
    private fun VideoDetailItemFragment.playState() = viewModel.playerModel.value?.playState?.value

    @Test
    fun aTappedFeedCardOpensAndPlaysItsVideoAndASwipeGoesToTheNext() {
        server.addTab("t1", "Trending now")
        server.addVideo("a", "first", "t1")
        server.addVideo("b", "second", "t1")
        server.addVideo("c", "third", "t1")

        val detail = openFirstFeedCard()
        // Three conditions must hold together: page 0 playing, c streamed and all three videos in
        // the adapter.
        settle { detail.page(0)?.playState() == PlayerState.PLAYING && streamed("c") && detail.pager().pagerAdapter.itemCount == 3 }
        // The first card opens c, the last video added, and the pager lists c, b, a, so the newest
        // video leads.
        assertEquals("c", detail.page(0)!!.viewModel.item.videoId)
        assertEquals(PlayerState.PLAYING, detail.page(0)!!.playState())
        assertTrue(streamed("c"))
        assertEquals(listOf("c", "b", "a"), detail.pager().pagerAdapter.items.map { it.videoId })

        // Setting currentItem moves the pager as a swipe would; page 1 must then play and stream
        // b.
        detail.pager().binding!!.viewPager.currentItem = 1
        settle { detail.page(1)?.playState() == PlayerState.PLAYING && streamed("b") }
        assertEquals("b", detail.page(1)!!.viewModel.item.videoId)
        assertEquals(PlayerState.PLAYING, detail.page(1)!!.playState())
        assertTrue(streamed("b"))
    }

    @Test
    fun aDoubleTapLikesTheVideoOnThePageAndTheServer() {
        val userId = login()
        server.addTab("t2", "Anime")
        server.addVideo("a", "first", "t2")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.viewModel?.itemBean?.video != null }
        val page = detail.page(0)!!
        val player = (page.binding as DetailItemFragmentBinding).detailPlayerContainer
        val now = SystemClock.uptimeMillis()
        // Two taps 100 ms apart on the player container make a double tap, which should like the
        // video both on the page and on the server.
        player.tap(now)
        player.tap(now + 100)
        settle { server.isLiked(userId, "a") && page.viewModel.likeUpdate.value!!.state.isLiked }

        assertTrue(server.isLiked(userId, "a"))
        assertEquals(1L, page.viewModel.likeUpdate.value!!.state.likeCount)
        // The button label shows a heart and the like count, here 1.
        assertEquals("♥ 1", (page.binding as DetailItemFragmentBinding).detailLikeButton.text.toString())
    }

    @Test
    fun deletingFromTheMoreMenuRemovesTheVideoFromThePagerAndTheServer() {
        val userId = login()
        server.addTab("t3", "Mine")
        server.addVideo("other", "another video", "t3")
        // Two videos, one of them posted by the signed-in user; the assertions below show the
        // user's post is on page 0, the page deleted.
        server.addPost(userId, "mine", "my video", "t3")

        val detail = openFirstFeedCard()
        settle { detail.pager().pagerAdapter.itemCount == 2 && detail.page(0)?.view != null }
        val page = detail.page(0)!!
        // Delete is clicked twice: first in the more dialog, then on the confirm dialog that the
        // more dialog opens as its child fragment.
        page.requireView().withText("More")!!.performClick()
        settle { page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog")?.view != null }
        val more = page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog") as DetailVideoMoreDialog
        more.requireView().withText("Delete")!!.performClick()
        settle { more.childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG)?.view != null }
        val confirm = more.childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG)!!
        confirm.requireView().withText("Delete")!!.performClick()
        // The pager drops the deleted page locally, so the count falls from 2 to 1.
        settle { detail.pager().pagerAdapter.itemCount == 1 }

        assertEquals(listOf("other"), detail.pager().pagerAdapter.items.map { it.videoId })
        // The server no longer lists mine among the user's assets.
        assertTrue("mine" !in server.assetIds(userId))
    }

    @Test
    fun aFreeUsersDownloadWithoutWatermarkMeetsTheSubscribeWallAndOneWithWatermarkIsSaved() {
        val userId = login()
        // Sets the user's subscribe status on the server before the download panel reads it.
        server.setSubscribeStatus(userId, 0)
        server.addTab("t4", "Mine")
        server.addPost(userId, "mine", "my video", "t4")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.view != null }
        val page = detail.page(0)!!
        page.requireView().withText("Download")!!.performClick()
        val panel = { page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog") as? DetailVideoDownloadDialog }
        // The panel is ready once its view model has a vip status; the lambda finds the fragment
        // again on each call.
        settle { panel()?.viewModel?.vipStatus?.value != null }
        val downloads = { server.requests.filter { it.path == "/files/downloads/mine.mp4" } }

        // For this user the no-watermark choice starts the subscribe activity and leaves
        // downloadState at 0.
        panel()!!.requireView().withText("Download without watermark")!!.performClick()
        settle { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(WalletFeatureService.SUBSCRIBE_ACTIVITY, shadowOf(detail).nextStartedActivity.component!!.className)
        assertEquals(0, panel()!!.viewModel.downloadState.value)

        panel()!!.requireView().withText("Download with watermark")!!.performClick()
        // Picking the watermarked option only selects it; the download starts from the panel's
        // download button.
        panel()!!.getBinding()!!.downloadButton.performClick()
        settle { ShadowToast.getTextOfLatestToast() == "Saved to the album" }
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast())
        // Exactly one request fetched the download file, and it asked for the watermarked copy, so
        // the refused choice made no request.
        assertEquals(listOf("watermark=1"), downloads().map { it.query })
    }

    @Test
    fun postingFromThePostPageTakesTheVideoDownAndPostsItAgain() {
        val userId = login()
        server.addTab("t5", "Posts")
        server.addPost(userId, "mine", "my video", "t5")

        val detail = openFirstFeedCard()
        // Waits until the item carries postStatus 1, the state in which the post page below shows
        // "Posted · take down".
        settle { detail.page(0)?.viewModel?.itemBean?.video?.postStatus == 1 }
        val page = detail.page(0)!!
        page.requireView().withText("More")!!.performClick()
        val more = { page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog") as? DetailVideoMoreDialog }
        settle { more()?.view != null }
        more()!!.requireView().withText("Post settings")!!.performClick()
        // The more menu started the post activity; it is built from that queued intent and its
        // fragment is used.
        val post = open(VideoPostActivity::class.java, shadowOf(detail).nextStartedActivity).fragment!!
        val button = post.requireView().requireViewById<TextView>(com.pelneren.moss.business.detail.impl.R.id.post_button)
        assertEquals("Posted · take down", button.text.toString())
        // The post counter before any click, compared after the take-down to show it did not grow.
        val posts = PraiseStrategy.store.decodeInt(PraiseStrategy.KEY_POST_COUNT)

        button.performClick()
        // Waits for both the server and the page's state to report the take-down before reading
        // the button label.
        settle { !server.isPosted("mine") && post.postState.value!!.updateInfo.commit }
        assertEquals("Post", button.text.toString())
        assertFalse(server.isPosted("mine"))
        // Taking a video down is no post.
        assertEquals(posts, PraiseStrategy.store.decodeInt(PraiseStrategy.KEY_POST_COUNT))
        // The handler takes the next action once it has shared the new state (off the main thread).
        Thread.sleep(200)
        // Runs what the handler posted back to the main thread during the sleep, so the second
        // click meets the new state.
        shadowOf(Looper.getMainLooper()).idle()

        button.performClick()
        // The second click posts again; this time state.isPost must turn true as well.
        settle { server.isPosted("mine") && post.postState.value!!.state.isPost && post.postState.value!!.updateInfo.commit }
        assertEquals("Posted · take down", button.text.toString())
        assertTrue(server.isPosted("mine"))
    }

    @Test
    fun aFailedNextPageIsRetriedFromTheLastLoadedVideo() {
        server.addTab("t10", "Retry")
        server.addVideo("a", "first", "t10")
        server.addVideo("b", "second", "t10")
        server.addVideo("c", "third", "t10")
        // The view model is built directly, with no activity, starting at c in tab t10's featured
        // feed.
        val model = DetailListViewModel(VideoDetailArgs("c", videoItem = VideoItem("c"), source = "featured", tabId = "t10"))

        // Every request to the featured cursor path fails until switched back, so this loadMore
        // ends in LoadMoreFailedState.
        server.setFailing("/public/v3/api/multimodal/video/featured/cursor")
        model.loadMore()
        settle { model.loadState.value is LoadMoreFailedState }
        server.setFailing("/public/v3/api/multimodal/video/featured/cursor", false)
        // The retry must resume after c: the list ends as c, b, a, with no duplicate and nothing
        // skipped.
        model.loadMore()
        settle { model.loadState.value is IdleLoadState }

        assertEquals(listOf("c", "b", "a"), model.listState.value!!.data.map { (it as VideoDetailItemFragment.Item).videoId })
    }

    @Test
    fun aTapPausesTheVideoAndTheSeekBarMovesIt() {
        server.addTab("t6", "Nature")
        server.addVideo("a", "first", "t6")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.playState() == PlayerState.PLAYING }
        val page = detail.page(0)!!
        val binding = page.binding as DetailItemFragmentBinding
        // A single tap, unlike the pair in the like test, pauses playback.
        binding.detailPlayerContainer.tap(SystemClock.uptimeMillis())
        settle { page.playState() == PlayerState.PAUSED }
        assertEquals(PlayerState.PAUSED, page.playState())

        // Dragged from the track's start to its middle, the seek bar seeks to half the length.
        val bar = binding.detailVideoSeekBar
        // With a range of 10,000 the bar's midpoint is 5,000, the position checked after the drag.
        bar.valueTo = 10_000f
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat(), 1f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.width / 2f, 1f, 0))
        // isSeeking is true while the finger is down and turns false on the up.
        assertEquals(true, page.viewModel.isSeeking.value)
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.width / 2f, 1f, 0))
        assertEquals(false, page.viewModel.isSeeking.value)
        // Only after the up does the player move: 5,000 of 10,000, half the bar.
        assertEquals(5000L, page.playerControls.player!!.getPosition())
    }

    @Test
    fun theMoreMenusReportEntryOpensTheReportSheet() {
        login()
        server.addTab("t7", "Reports")
        server.addVideo("a", "first", "t7")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.viewModel?.itemBean?.video != null }
        val page = detail.page(0)!!
        page.requireView().withText("More")!!.performClick()
        settle { page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog")?.view != null }
        (page.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog") as DetailVideoMoreDialog).requireView().withText("Report")!!.performClick()
        val sheet = { page.childFragmentManager.findFragmentByTag("ReportBottomDialog") as? ReportBottomDialog }
        settle { sheet()?.view != null }
        // Opened from the more menu's Report entry, the sheet is in REPORT mode.
        assertEquals(ReportDialogArgs.ReportType.REPORT, sheet()!!.viewModel.reportType)
    }

    @Test
    fun theTitleIsFoldedAndATapUnfoldsIt() {
        server.addTab("t8", "Long")
        // Thirty repeats give a title long enough to need folding.
        server.addVideo("a", "a long title ".repeat(30), "t8")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.view != null }
        val title = (detail.page(0)!!.binding as DetailItemFragmentBinding).detailTitleText
        // Folded, the title shows two lines; after the click maxLines is Int.MAX_VALUE, so there
        // is no line limit.
        assertEquals(2, title.maxLines)
        title.performClick()
        assertFalse(title.isFolded)
        assertEquals(Int.MAX_VALUE, title.maxLines)
    }

    @Test
    fun theBookmarkButtonBookmarksTheVideoOnThePageAndTheServer() {
        val userId = login()
        server.addTab("t9", "Saved")
        server.addVideo("a", "first", "t9")

        val detail = openFirstFeedCard()
        settle { detail.page(0)?.viewModel?.itemBean?.video != null }
        val button = (detail.page(0)!!.binding as DetailItemFragmentBinding).detailBookmarkButton
        button.performClick()
        settle { server.isBookmarked(userId, "a") }
        assertTrue(server.isBookmarked(userId, "a"))
        // The label switches to Bookmarked once the server has recorded the bookmark.
        assertEquals("Bookmarked", button.text.toString())
    }

    @Test
    fun theVideoTagsShowAndAPreviewTagOpensItsImages() {
        server.addTab("t10", "Tagged")
        server.addVideo("a", "first", "t10")
        // Two tags: a normal one with no images, and a preview one with one image url on the
        // server.
        server.setTags("a", Triple("4K", emptyList(), "normal"), Triple("Reference", listOf("${server.url}/files/covers/a.png"), "preview"))

        val detail = openFirstFeedCard()
        settle { ((detail.page(0)?.binding as? DetailItemFragmentBinding)?.detailVideoTagContainer?.childCount ?: 0) == 2 }
        val tags = (detail.page(0)!!.binding as DetailItemFragmentBinding).detailVideoTagContainer
        assertEquals(2, tags.childCount)
        tags.getChildAt(0).performClick()
        // Clicking the normal tag starts no activity.
        assertEquals(null, shadowOf(detail).nextStartedActivity)
        // The click goes to the container's direct child that holds the Reference text: parents
        // are walked up until one whose parent is the container.
        tags.withText("Reference")!!.let { generateSequence(it) { it.parent as? View }.first { it.parent === tags } }.performClick()
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        // The preview shows one image, the single url given to the tag.
        assertEquals(1, open(ImagePreviewActivity::class.java, preview).pager.adapter!!.itemCount)
    }

    @Test
    fun aVideoStillGeneratingOpensWithItsStatusScreenAndDoesNotPlay() {
        server.addTab("gen", "Still generating")
        server.addVideo("g", "generating", "gen")
        // Marks g as still generating on the server, so the page shows its status screen instead
        // of the player.
        server.setGenerating("g", true)

        val detail = openFirstFeedCard()
        val status = { detail.page(0)?.childFragmentManager?.findFragmentByTag("DetailCreateStatusFragment")?.view }
        settle { status() != null }
        val text = status()!!.requireViewById<TextView>(com.pelneren.moss.business.detail.impl.R.id.detail_create_status_text)
        assertEquals("Generating", text.text.toString())
        // Two more seconds of looper time, to show playback does not start later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(detail.page(0)!!.playState() != PlayerState.PLAYING)
    }
}
