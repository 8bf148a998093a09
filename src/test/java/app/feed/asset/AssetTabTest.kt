/*
 * Drives the home activity's assets tab against a local BackendServer, with a user logged in
 * during setUp, through selection, deletion, filtering, favouriting, folders, detail pages, image
 * previews and creating from an image. Each test seeds creations for the user on the server, opens
 * the tab through openAssets or openAssetsEmpty, taps views directly and uses idleUntil to pump
 * the main looper until the adapter or the server's recorded state matches. Lists go through rows
 * before their children are tapped, since a RecyclerView that was never laid out has no child
 * views. Navigation is followed by reading the next started intent and building that activity by
 * hand.
 */
package app.feed.asset

import account.event.LogoutFrom
import android.os.Looper
import android.view.View
import app.account.AccountManager
import app.feed.binder.AssetItemBinder
import app.feed.binder.SettingItemBinder
import app.module.DependencyModule
import backend.BackendServer
import feed.binding.AssetContainerBinding
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import home.databinding.HomeBinding
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.content.Intent
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.business.feed.impl.asset.AssetContainerActivity
import feed.asset.folder.FolderEditDialog
import feed.asset.folder.FolderListDialog
import feed.binding.FolderEditDialogBinding
import feed.delegate.FolderListFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import app.detail.item.VideoDetailItemFragment
import app.detail.videomore.DetailVideoMoreDialog
import org.robolectric.shadows.ShadowPopupMenu
import app.imagepreview.ImagePreview
import app.imagepreview.ImagePreviewActivity
import app.generation.CreateParam
import app.generation.CreateType
import app.generation.CreationExtras
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.R as CreatorR
import creator.CreatePage
import creator.repo.UgcRepo
import ui.dialog.ConfirmDialogFragment

/** The launcher's assets tab: the signed-in user's library as a grid under date headers. */
@RunWith(RobolectricTestRunner::class)
class AssetTabTest {

    private lateinit var server: BackendServer
    /**
     * The logged-in user's id, used to seed creations and to query the server's folders, assets
     * and bookmarks.
     */
    private lateinit var userId: String

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Logging out first makes every test wait for its own login instead of reusing an earlier
        // session.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        var loggedIn = false
        // Any emission marks the subscription as fired; isLoggedIn must also be true before setUp
        // continues.
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        idleUntil { loggedIn && AccountManager.isLoggedIn() }
        userId = AccountManager.currentUser()!!.userId!!
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Polls done() for up to 10 seconds of wall time and throws "timed out" past that; each round
     * advances the main looper 10 ms and sleeps 10 ms so background work can progress.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Advances the clock too: the page's empty view is posted with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Opens the launcher on the assets tab and waits for the grid's first page. */
    private fun openAssets(): AssetContainerFragment {
        val app = RuntimeEnvironment.getApplication()
        // The app's own launch intent, so HomeActivity starts as it would from the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.fragment!!.binding as HomeBinding).tabContainer.getChildAt(1).performClick()
        // 600 ms of looper time after tapping the second tab lets the tab switch finish before the
        // fragment is looked up by its "assets" tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val page = activity.fragment!!.childFragmentManager.findFragmentByTag("assets") as AssetContainerFragment
        // Returns only once the grid fragment exists and its adapter holds at least one item.
        idleUntil { grid(page) != null && page.viewModel.adapter.getDataCount() > 0 }
        return page
    }

    /**
     * Measures with unspecified specs and lays the list out in a 1000 by 2000 box so its visible
     * rows exist as children; returns the same list.
     */
    private fun rows(list: androidx.recyclerview.widget.RecyclerView) = list.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    /** The folder tab's list, once the tab is shown. */
    private fun folderTab(page: AssetContainerFragment): FolderListFragment {
        (page.binding as AssetContainerBinding).tabLayout.getTabAt(1)!!.select()
        // Waits until a FolderListFragment is resumed, then returns the first one among the
        // container's child fragments.
        idleUntil { page.childFragmentManager.fragments.any { it is FolderListFragment && it.isResumed } }
        return page.childFragmentManager.fragments.filterIsInstance<FolderListFragment>().first()
    }

    /**
     * Same path as openAssets but returns without waiting for grid data, for a user with no
     * videos.
     */
    private fun openAssetsEmpty(): AssetContainerFragment {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.fragment!!.binding as HomeBinding).tabContainer.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity.fragment!!.childFragmentManager.findFragmentByTag("assets") as AssetContainerFragment
    }

    /**
     * The first AssetFeedFragment among the page's children, or null before one is added.
     */
    private fun grid(page: AssetContainerFragment) =
        page.childFragmentManager.fragments.filterIsInstance<AssetFeedFragment>().firstOrNull()

    /**
     * Ids of asset rows only, skipping date headers and any other item type.
     */
    private fun assetIds(page: AssetContainerFragment) =
        page.viewModel.adapter.items.filterIsInstance<AssetItemBinder.AssetItem>().map { it.video.value!!.id }

    @Test
    fun theTabListsTheUsersVideosUnderDateHeaders() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")

        val page = openAssets()

        val items = page.viewModel.adapter.items
        // The grid opens with a date header; v2, added last, is listed before v1.
        assertEquals(SettingItemBinder.DateItem::class.java, items.first()::class.java)
        assertEquals(listOf("v2", "v1"), assetIds(page))
    }

    @Test
    fun selectingTwoAndDeletingRemovesThemFromServerAndGrid() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")
        server.addCreation(userId, "v3", "Third")
        val page = openAssets()
        val bar = page.binding as AssetContainerBinding

        bar.tvSelect.performClick()
        // Child 0 is the date header, so children 1 and 2 are the two newest assets, v3 and v2.
        val rv = grid(page)!!.recyclerView!!.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        rv.getChildAt(1).performClick()
        rv.getChildAt(2).performClick()
        assertEquals(View.VISIBLE, bar.selectionBar.visibility)
        bar.btnDelete.performClick()
        // Deleting v3 and v2 leaves only v1, in the grid and on the server.
        idleUntil { assetIds(page) == listOf("v1") }

        assertEquals(listOf("v1"), server.assetIds(userId))
        // The selection bar hides again once the delete completes.
        assertEquals(View.GONE, bar.selectionBar.visibility)
    }

    @Test
    fun aFilterAndFavouriteOnlyNarrowTheGrid() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")
        // Bookmarks v1 on the server before the page opens, for the favourite-only check.
        runBlocking { AssetRepository.postBatchBookmark(1, listOf("v1")) }
        val page = openAssets()

        // Only videos are seeded, so the image filter empties the grid; the all filter brings both
        // back.
        grid(page)!!.requireView().findViewById<View>(R.id.filter_image)!!.performClick()
        idleUntil { assetIds(page).isEmpty() }
        grid(page)!!.requireView().findViewById<View>(R.id.filter_all)!!.performClick()
        idleUntil { assetIds(page).size == 2 }
        (page.binding as AssetContainerBinding).tvFavouriteOnly.performClick()
        // Favourite-only keeps just the bookmarked v1.
        idleUntil { assetIds(page) == listOf("v1") }
    }

    @Test
    fun aFolderIsCreatedFilledOpenedAndEmptied() {
        server.addCreation(userId, "v1", "First")
        val page = openAssets()
        val bar = page.binding as AssetContainerBinding

        // The folder tab is opened first; the new-folder button shows its edit dialog in that
        // tab's child fragment manager.
        val folders = folderTab(page)
        bar.tvNewFolder.performClick()
        idleUntil { folders.childFragmentManager.findFragmentByTag("FolderEditDialog") != null }
        val edit = folders.childFragmentManager.findFragmentByTag("FolderEditDialog") as FolderEditDialog
        (edit.binding as FolderEditDialogBinding).etName.setText("Trips")
        (edit.binding as FolderEditDialogBinding).tvSave.performClick()
        // Saving must create the folder on the server and show one row in the folder list.
        idleUntil { server.folders(userId).size == 1 && folders.viewModel.adapter.getDataCount() == 1 }

        bar.tabLayout.getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        bar.tvSelect.performClick()
        // Back on the library tab in selection mode, child 1 is the only asset, v1, below the date
        // header.
        rows(grid(page)!!.recyclerView!!).getChildAt(1).performClick()
        bar.btnAddToFolder.performClick()
        // The add-to-folder sheet hosts its own FolderListFragment; waits until that list shows
        // the one folder.
        idleUntil { (page.childFragmentManager.findFragmentByTag(FolderListDialog.TAG) as? FolderListDialog)?.childFragmentManager?.fragments?.any { it is FolderListFragment && it.viewModel.adapter.getDataCount() == 1 } == true }
        val sheet = page.childFragmentManager.findFragmentByTag(FolderListDialog.TAG) as FolderListDialog
        // Tapping the folder row puts the selected v1 into it on the server.
        rows(sheet.childFragmentManager.fragments.filterIsInstance<FolderListFragment>().first().recyclerView!!).getChildAt(0).performClick()
        idleUntil { server.folders(userId).single().videoIds == listOf("v1") }

        // Selects the folder tab again; its list is then read through the folders fragment
        // obtained earlier.
        folderTab(page)
        rows(folders.recyclerView!!).getChildAt(0).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // A folder row opens a popup menu; invoking its first item through the shadow's listener
        // starts the folder page.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        val started: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AssetContainerActivity::class.java.name, started.component!!.className)
        // The folder page is built by hand from the captured intent and shows only the folder's
        // video.
        val folderPage = Robolectric.buildActivity(AssetContainerActivity::class.java, started).setup().get().fragment!!
        idleUntil { grid(folderPage) != null && assetIds(folderPage) == listOf("v1") }
        val folderBar = folderPage.binding as AssetContainerBinding
        folderBar.tvSelect.performClick()
        rows(grid(folderPage)!!.recyclerView!!).getChildAt(1).performClick()
        folderBar.btnRemoveFromFolder.performClick()
        // Removing v1 from the folder empties the folder page's grid.
        idleUntil { assetIds(folderPage).isEmpty() }

        assertEquals(emptyList<String>(), server.folders(userId).single().videoIds)
        // The folder is empty on the server while v1 stays in the library.
        assertEquals(listOf("v1"), server.assetIds(userId))
    }

    @Test
    fun aFolderNameLeftEmptyIsRefused() {
        val page = openAssetsEmpty()
        val folders = folderTab(page)
        (page.binding as AssetContainerBinding).tvNewFolder.performClick()
        idleUntil { folders.childFragmentManager.findFragmentByTag("FolderEditDialog") != null }
        val edit = folders.childFragmentManager.findFragmentByTag("FolderEditDialog") as FolderEditDialog

        (edit.binding as FolderEditDialogBinding).tvSave.performClick()
        // Half a second of looper time lets any save result land before checking that nothing
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // With no name entered, the dialog stays added and no folder is created.
        assertTrue(edit.isAdded)
        assertTrue(server.folders(userId).isEmpty())
    }

    @Test
    fun anAssetOpensItsDetailPage() {
        server.addCreation(userId, "v1", "First")
        val page = openAssets()

        // Child 1 is the first asset below the date header; tapping it starts the detail activity.
        rows(grid(page)!!.recyclerView!!).getChildAt(1).performClick()

        val started: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun anImageAssetOpensWithATabPerPictureAndTheirPreview() {
        // One image creation with two pictures, p1 and p2.
        server.addImageCreation(userId, "i1", "Pictures", listOf("p1", "p2"))
        rows(grid(openAssets())!!.recyclerView!!).getChildAt(1).performClick()
        // Builds the detail activity from the intent the grid tap started.
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val page = { detail.fragment!!.childFragmentManager.fragments.filterIsInstance<VideoDetailItemFragment>().firstOrNull() }
        idleUntil { page()?.view != null }
        val binding = page()!!.binding!!
        // The image tab strip has one tab per picture, so 2.
        assertEquals(2, binding.detailImageTabs.adapter!!.itemCount)

        // Tapping the second tab moves the pager to index 1, making p2 the detail's content.
        rows(binding.detailImageTabs).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { binding.detailImagePager.currentItem == 1 }
        assertEquals("p2", page()!!.viewModel.detailState.value!!.content.id)
        // Tapping the shown picture starts the image preview.
        rows(binding.detailImagePager.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(ImagePreviewActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // The preview gets both pictures' cover URLs under the server URL, with the current index
        // 1 for p2.
        assertEquals(listOf("${server.url}/files/covers/p1.png", "${server.url}/files/covers/p2.png"), ImagePreview.request!!.imageList)
        assertEquals(1, ImagePreview.request!!.curIndex)
    }

    @Test
    fun anImageAssetsMoreMenuCreatesFromItsPictureAsAnimateOrAsSubject() {
        server.addImageCreation(userId, "i1", "Picture", listOf("p1"))
        // A user who has agreed to no disclaimer yet (another test may have agreed in this process).
        UgcRepo.hasConfirmS2IProtocol = false
        UgcRepo.hasConfirmS2vProtocol = false
        val more = openMoreMenu(rows(grid(openAssets())!!.recyclerView!!).getChildAt(1))

        // Each more-menu entry must start VideoCreateActivity with its create type and the picture
        // p1 as the reference image.
        for ((entry, type) in listOf("Use as animate" to CreateType.A2I, "Use as subject" to CreateType.S2V)) {
            find(more()!!.requireView(), entry)!!.performClick()
            val create: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(VideoCreateActivity::class.java.name, create.component!!.className)
            assertEquals(type, create.getParcelableExtra<CreateParam>(VideoCreateActivity.KEY_CREATE_PARAM)!!.createType)
            val picture = create.getParcelableExtra<CreationExtras>(VideoCreateActivity.KEY_CREATE_EXTRA_PARAM)!!.referenceImage!!.image
            // The reference picture carries p1's cover URL and the id p1.
            assertEquals("${server.url}/files/covers/p1.png" to "p1", picture.url to picture.id)
            // Once the page is ready: the disclaimer (agreed), the subject detection page (confirmed), and
            // the picture's subject reaches the page.
            val page = CreatePage(Robolectric.buildActivity(VideoCreateActivity::class.java, create).setup().get())
            // Simulates the web page reporting it is ready, with the create type's value and no
            // loading in progress.
            page.call("initFinished", """{"type":"${type.value}","loading":false}""")
            val disclaimer = { page.activity.fragment!!.childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) as? ConfirmDialogFragment }
            idleUntil { disclaimer() != null }
            // Agrees to the disclaimer by submitting a string resource chosen by create type: one
            // for S2V, another for A2I.
            disclaimer()!!.submitResult(page.activity.getString(if (type == CreateType.S2V) CreatorR.string.ic else CreatorR.string.oo))
            // Confirms the detected subject, polling with this class's idleUntil.
            page.confirmDetectedSubject(::idleUntil)
            // The last JavaScript evaluated in the page's WebView, or an empty string before any.
            val sent = { shadowOf(page.webView).lastEvaluatedJavascript.orEmpty() }
            idleUntil { sent().contains("onReferImageChanged") }
            // The onReferImageChanged call must carry the subject id character-p1 and p1's cover
            // URL; the script itself is the failure message.
            assertTrue(sent(), sent().contains("character-p1") && sent().contains("${server.url}/files/covers/p1.png"))
        }
    }

    @Test
    fun selectedVideosAreFavouritedTogether() {
        server.addCreation(userId, "v1", "First")
        server.addCreation(userId, "v2", "Second")
        val page = openAssets()
        val bar = page.binding as AssetContainerBinding

        bar.tvSelect.performClick()
        // Children 1 and 2 are both assets below the date header.
        val rv = rows(grid(page)!!.recyclerView!!)
        rv.getChildAt(1).performClick()
        rv.getChildAt(2).performClick()
        bar.btnFavourite.performClick()
        // Passes once both videos are bookmarked on the server; idleUntil's timeout fails the test
        // otherwise.
        idleUntil { server.isBookmarked(userId, "v1") && server.isBookmarked(userId, "v2") }
    }

    @Test
    fun anEmptyFolderPagePicksVideosFromTheLibrary() {
        server.addCreation(userId, "v1", "First")
        // A folder with no videos, created directly through the repository.
        runBlocking { AssetRepository.createFolder("Trips") }
        val activity = openFolder()
        val folderPage = activity.fragment!!
        val addVideos = folderPage.getString(R.string.folder_empty_action)
        // The empty folder page shows a button labelled with folder_empty_action; the wait finds
        // it by that text.
        idleUntil { grid(folderPage)?.view?.let { find(it, addVideos) } != null }

        find(grid(folderPage)!!.requireView(), addVideos)!!.performClick()
        // With v1 the only video, the picker's grid counts as ready once its data count reaches 2.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag(SelectMediaDialog.TAG) as? SelectMediaDialog)
            ?.childFragmentManager?.fragments?.filterIsInstance<AssetFeedFragment>()?.firstOrNull()?.viewModel?.adapter?.getDataCount() == 2 }
        val picker = activity.supportFragmentManager.findFragmentByTag(SelectMediaDialog.TAG) as SelectMediaDialog
        // Picks the first asset in the picker, then adds the selection to the folder.
        rows(picker.childFragmentManager.fragments.filterIsInstance<AssetFeedFragment>().first().recyclerView!!).getChildAt(1).performClick()
        picker.requireView().findViewById<View>(R.id.tv_add_selected)!!.performClick()
        idleUntil { assetIds(folderPage) == listOf("v1") }

        // The pick reaches the server's folder as well as the folder page's grid.
        assertEquals(listOf("v1"), server.folders(userId).single().videoIds)
    }

    @Test
    fun aFolderVideosMoreMenuRemovesItFromTheFolder() {
        server.addCreation(userId, "v1", "First")
        // Seeds a folder that already holds v1 before the page opens.
        runBlocking { AssetRepository.addVideoToFolder(AssetRepository.createFolder("Trips").data!!.folderID, listOf("v1")) }
        val folderPage = openFolder().fragment!!
        idleUntil { grid(folderPage) != null && assetIds(folderPage) == listOf("v1") }
        val more = openMoreMenu(rows(grid(folderPage)!!.recyclerView!!).getChildAt(1))
        // Inside a folder the more menu offers no Delete entry, only Remove from folder.
        assertNull(find(more()!!.requireView(), "Delete"))
        find(more()!!.requireView(), "Remove from folder")!!.performClick()
        idleUntil { server.folders(userId).single().videoIds.isEmpty() && assetIds(folderPage).isEmpty() }

        // v1 leaves the folder but stays in the library.
        assertEquals(listOf("v1"), server.assetIds(userId))
    }

    /** Opens the launcher's only folder from the folder tab. */
    private fun openFolder(): AssetContainerActivity {
        // Waits for the folder list's single row, taps it and picks the popup menu's first item,
        // then builds the folder activity from the intent that starts.
        val folders = folderTab(openAssets())
        idleUntil { folders.viewModel.adapter.getDataCount() == 1 }
        rows(folders.recyclerView!!).getChildAt(0).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        return Robolectric.buildActivity(AssetContainerActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
    }

    /** Taps the grid's [row], which opens its detail page, and opens the page's more menu (given as it stands). */
    private fun openMoreMenu(row: View): () -> DetailVideoMoreDialog? {
        row.performClick()
        // Builds the detail activity from the intent started by the row tap.
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val page = { detail.fragment!!.childFragmentManager.fragments.filterIsInstance<VideoDetailItemFragment>().firstOrNull() }
        idleUntil { page()?.view != null }
        // The more button is found by its visible text "More".
        find(page()!!.requireView(), "More")!!.performClick()
        val more = { page()!!.childFragmentManager.findFragmentByTag("DetailVideoMoreDialog") as? DetailVideoMoreDialog }
        idleUntil { more()?.view != null }
        return more
    }

    /**
     * Depth-first search from root for the first TextView whose text equals text exactly; null
     * when no view matches.
     */
    private fun find(root: View, text: String): View? = when {
        root is android.widget.TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }
}
