/*
 * End-to-end Robolectric tests of video creation against a local BackendServer. Each test signs in
 * anonymously, starts the home activity from the launch intent, taps the create tab and goes
 * through the type picker to the create page. Each next page is built from the intent the previous
 * activity started. The create page is driven through CreatePage, which calls its H5 bridge and
 * reads back the JavaScript answer. Because much of the work is asynchronous or delayed, settle
 * polls a condition while advancing the main looper, and idle advances the looper by fixed
 * amounts.
 */
package creator

import login.dialog.signInAnonymously
import account.event.LogoutFrom
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.generation.CreateParam
import app.generation.CreateType
import backend.BackendServer
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.select.SelectCreateTypeActivity
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import draft.DraftManager
import creator.repo.UgcRepo
import home.databinding.HomeBinding
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.dialog.ConfirmDialogFragment
import app.creator.setting.SettingTabFragment
import upgrade.UpgradeMemberDialog
import app.paging.ContentState
import app.paging.LoadingState
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import creator.processing.ProcessingManager
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import java.time.Duration
import creator.crop.SelectImageFragment2
import creator.crop.SelectImageFragment
import com.pelneren.moss.business.creator.impl.preview.ui.CreatorImagePreviewActivity
import org.robolectric.shadows.ShadowToast

/** Creation from the launcher: the create tab, the type picker, drafts, the create page. */
@RunWith(RobolectricTestRunner::class)
class CreationTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // The uploader keeps the server address it was made with: a new one for this test's server.
        app.upload2.OssUploader.reset()
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks due. With the default 0, only
     * tasks already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls until the condition holds or 15 seconds of wall time pass, advancing the looper 50 ms
     * per round. It does not throw on timeout; the assertion after it reports the failure.
     */
    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!until() && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(10)
        }
    }

    private inline fun <reified T : android.app.Activity> started(from: android.app.Activity): T {
        // Pages the app opened by itself before (the home page's subscription offer) are passed over.
        var intent: Intent? = null
        // Asked again until the page starts: a page the app opened first can end the caller's wait early.
        settle { intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == T::class.java.name }; intent != null }
        // If settle timed out, intent is still null and this assertion fails, naming the expected
        // class.
        assertEquals(T::class.java.name, intent?.component?.className)
        // setup() takes the activity through create, start and resume; 300 ms of looper time then
        // let its first work run.
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle(300) }
    }

    /** Login, the launcher, its create tab: the type picker with its four types. */
    private fun openPicker(signedIn: () -> Unit = {}): SelectCreateTypeActivity {
        // The signedIn hook runs after sign-in and before the home page opens, so state it sets,
        // such as a saved draft, is in place when the picker loads.
        signInAnonymously()
        signedIn()
        val app = RuntimeEnvironment.getApplication()
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        (home.fragment!!.binding as HomeBinding).tabContainer.getChildAt(2).performClick()
        // Child 2 of the tab container is the create tab; 600 ms let its click start the picker.
        idle(600)
        return started(home)
    }

    /**
     * Rows are found by item id, which must equal the CreateType ordinal. A row that is not laid
     * out gives null, and !! throws.
     */
    private fun SelectCreateTypeActivity.row(type: CreateType) =
        findViewById<RecyclerView>(R.id.create_type_list)!!.findViewHolderForItemId(type.ordinal.toLong())!!.itemView

    @Test
    fun theCreateTabOpensTheTypePicker() {
        val picker = openPicker()
        val list = picker.findViewById<RecyclerView>(R.id.create_type_list)!!
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun aSavedDraftIsOfferedOnTheNextCreation() {
        val picker = openPicker { DraftManager.saveDraft(CreateType.T2V, CreateParam(CreateType.T2V, prompt = "a cat")) }
        picker.row(CreateType.T2V).performClick()
        // Choosing a type with a saved draft opens a ConfirmDialogFragment. Submitting the
        // continue label answers it as that button would.
        settle { picker.supportFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) != null }
        val dialog = picker.supportFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) as ConfirmDialogFragment
        dialog.submitResult(picker.getString(R.string.continue_create_popup_confirm))
        settle { shadowOf(picker).peekNextStartedActivity() != null }
        val page = CreatePage(started(picker))
        assertEquals("a cat", page.call("getCreateInitParam")!!.getJSONObject("data").getString("prompt"))
        // The draft is cleared so that no later test in this process is offered it.
        DraftManager.clearDraft(CreateType.T2V)
    }

    private fun openCreatePage(type: CreateType): CreatePage {
        val picker = openPicker()
        picker.row(type).performClick()
        settle { shadowOf(picker).peekNextStartedActivity() != null }
        return CreatePage(started(picker))
    }

    @Test
    fun theCreatePageRunsOnItsBridgesAndItsTaskIsProcessedToDone() {
        // Generation takes 1.5 s and the poll interval is 1 s, so the task finishes well within
        // settle's 15 s window.
        server.generationMillis = 1500
        server.pollSeconds = 1
        val page = openCreatePage(CreateType.I2V)
        val viewModel = page.activity.fragment!!.viewModel
        // The view model stays in LoadingState until the page reports initFinished.
        assertTrue(viewModel.state.value is LoadingState)

        assertEquals("i2v", page.call("getCreateInitParam")!!.getJSONObject("data").getString("type"))
        page.call("initFinished", """{"type":"i2v","loading":false}""")
        // With loading false, initFinished switches to ContentState within the bridge call's
        // looper drain.
        assertTrue(viewModel.state.value is ContentState)

        // The page asks for a new reference picture: the image sheet; its album button opens the
        // system picker, which answers with a picture. One of the wrong shape is refused.
        page.call("optReferImage", """{"scene":"change","type":"i2v"}""")
        settle { page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment2.TAG) != null }
        val sheet = page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment2.TAG) as SelectImageFragment2
        // Each pick taps the sheet's album button, takes the GET_CONTENT request it started, and
        // answers it with RESULT_OK and a file URI for the picture.
        fun pick(picture: File) {
            sheet.binding!!.btnUpload.performClick()
            val request = shadowOf(page.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(page.activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        // 1000×300 is a 10:3 shape, which is refused with a toast; the 800×600 (4:3) picture is
        // then accepted.
        pick(image(1000, 300, "png"))
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(page.activity.getString(R.string.creator_image_ratio_invalid), ShadowToast.getTextOfLatestToast())
        val good = image(800, 600, "jpg")
        pick(good)
        // The sheet closing marks the upload as done. The page then gets the server's URL,
        // /moss/upload/ plus the file name, through JavaScript.
        settle { page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment2.TAG) == null }
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("${server.url}/moss/upload/${good.name}"))

        page.call("saveDraft", """{"type":"i2v","prompt":"a dog on a beach"}""")
        // queryDraft is suspending, so it is run with runBlocking; the save is not immediate, so
        // it is polled.
        settle { runBlocking { DraftManager.queryDraft(CreateType.I2V) } != null }
        assertEquals("a dog on a beach", runBlocking { DraftManager.queryDraft(CreateType.I2V) }!!.prompt)

        // The page submits its task to the server, then tells the app it has finished.
        val userId = AccountManager.currentUser()!!.userId!!
        // submitTask returns the task id that is later matched against the user's assets.
        val taskId = server.submitTask(userId, "a dog on a beach")
        page.call("finishCreate", """{"type":"i2v"}""")
        // finishCreate clears the I2V draft by the time the bridge call returns.
        assertEquals(null, runBlocking { DraftManager.queryDraft(CreateType.I2V) })
        settle { ProcessingManager.unreadCount().value == 1 }
        assertEquals(1, ProcessingManager.unreadCount().value)
        settle { ProcessingManager.taskProgress().value?.firstOrNull()?.pageCount == 1 }
        // The finished task is the user's only asset on the server.
        assertEquals(listOf(taskId), server.assetIds(userId))
    }

    @Test
    fun aSubjectCreationPicksItsPictureInTheSubjectSheetAndConfirmsItsDetectedSubject() {
        // A user who has agreed to no disclaimer yet (another test may have agreed in this process).
        UgcRepo.hasConfirmS2vProtocol = false
        val page = openCreatePage(CreateType.S2V)
        page.call("initFinished", """{"type":"s2v","loading":false}""")
        // The page asks for a subject picture: the disclaimer first, then the subject sheet.
        page.call("optReferImage", """{"scene":"change","type":"s2v"}""")
        val fragment = page.activity.fragment!!
        // The disclaimer dialog lives in the create fragment's child fragment manager, while the
        // sheet is on the activity's manager.
        settle { fragment.childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) != null }
        (fragment.childFragmentManager.findFragmentByTag(ConfirmDialogFragment.TAG) as ConfirmDialogFragment).submitResult(page.activity.getString(R.string.ic))
        settle { page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment.TAG) is SelectImageFragment }
        val sheet = page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment.TAG) as SelectImageFragment
        sheet.binding.btnUpload.performClick()
        val pickRequest = shadowOf(page.activity).nextStartedActivityForResult
        val picture = image(600, 600, "jpg")
        shadowOf(page.activity).receiveResult(pickRequest.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Uploaded, the picture opens the detection page; its subject is confirmed and handed back.
        page.confirmDetectedSubject(::settle)
        settle { page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment.TAG) == null }
        // The page receives the confirmed subject as a reference containing "character-" plus the
        // picture's file name.
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("character-${picture.name}"))
        // The confirmed subject is listed in the sheet the next time.
        page.call("optReferImage", """{"scene":"change","type":"s2v"}""")
        // The list is polled until it holds one item, the subject just confirmed.
        settle { (page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment.TAG) as? SelectImageFragment)?.binding?.recyclerView?.adapter?.itemCount == 1 }
        assertEquals(1, (page.activity.supportFragmentManager.findFragmentByTag(SelectImageFragment.TAG) as SelectImageFragment).binding.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun thePreviewedReferencePictureIsChangedAndTheCreatePageGetsTheNewOne() {
        val page = openCreatePage(CreateType.I2V)
        page.call("initFinished", """{"type":"i2v","loading":false}""")
        // The preview scene, with one image at index 0, opens the preview activity instead of a
        // sheet.
        page.call("optReferImage", """{"scene":"preview","type":"i2v","index":0,"image_list":[{"id":"a","image_url":"${server.url}/a.png"}]}""")
        val preview = started<CreatorImagePreviewActivity>(page.activity)
        // "1/1": the first of one image.
        assertEquals("1/1", preview.findViewById<android.widget.TextView>(R.id.image_preview_index)!!.text.toString())
        preview.findViewById<android.view.View>(R.id.image_preview_change)!!.performClick()
        settle { preview.supportFragmentManager.findFragmentByTag(SelectImageFragment2.TAG) != null }
        (preview.supportFragmentManager.findFragmentByTag(SelectImageFragment2.TAG) as SelectImageFragment2).binding!!.btnUpload.performClick()
        val picture = image(800, 600, "jpg")
        // This answers the preview activity's own GET_CONTENT request, not one from the create
        // page.
        shadowOf(preview).receiveResult(shadowOf(preview).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // orEmpty lets the poll run before any JavaScript has been evaluated.
        settle { shadowOf(page.webView).lastEvaluatedJavascript.orEmpty().contains(picture.name) }
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("${server.url}/moss/upload/${picture.name}"))
    }

    @Test
    fun aPageThatNeverReportsReadyIsShownAfterTheInitTimeout() {
        val page = openCreatePage(CreateType.T2V)
        val viewModel = page.activity.fragment!!.viewModel
        assertTrue(viewModel.state.value is LoadingState)
        // No initFinished is sent; 5 seconds of looper time pass the init timeout, after which the
        // view model shows content anyway.
        idle(5_000)
        assertTrue(viewModel.state.value is ContentState)
    }

    /**
     * A depth-first search, starting with this view, for the first TextView whose text equals the
     * given string. Returns null if none matches.
     */
    private fun android.view.View.withText(text: String): android.view.View? = when {
        this is android.widget.TextView && this.text.toString() == text -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun theCameraPanelPicksMotionsWithinTheRulesAndHandsThemToThePage() {
        val page = openCreatePage(CreateType.I2V)
        page.call("initFinished", """{"type":"i2v","loading":false}""")
        page.call("showCreatePanel", """{"type":"camera","camera_option":{"type":"free_selection"}}""")
        val panel = page.activity.findViewById<android.view.View>(R.id.camera_tab_container)!!
        settle { panel.withText(page.activity.getString(R.string.truck_left)) != null }
        // A fourth motion is refused: the page gets the first three.
        val list = panel.findViewById<RecyclerView>(R.id.q7)!!
        // Each motion sits in its own group row, which is scrolled into view first so that its
        // text view exists. The clicks go in order: truck left, pan left, push in, pedestal up.
        listOf(R.string.truck_left, R.string.pan_left, R.string.push_in, R.string.pedestal_up).forEachIndexed { group, motion ->
            list.scrollToPosition(group)
            idle()
            panel.withText(page.activity.getString(motion))!!.performClick()
            idle()
        }
        val js = { shadowOf(page.webView).lastEvaluatedJavascript.orEmpty() }
        // The third motion, pushin, reached the page and the fourth, pedestalup, did not. js() as
        // the message shows the script on failure.
        assertTrue(js(), js().contains("onCameraChanged") && js().contains("pushin") && !js().contains("pedestalup"))
        // The templates tab hides the free motions; a template is handed to the page in their place.
        page.activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.camera_tabs)!!.getTabAt(1)!!.select()
        settle { panel.withText(page.activity.getString(R.string.template_debut)) != null }
        // The template's cell (around its name) takes the click.
        (panel.withText(page.activity.getString(R.string.template_debut))!!.parent.parent as android.view.View).performClick()
        idle(1000)
        // After the template click, the script carries shots and debut, and truckleft no longer
        // appears.
        assertTrue(js(), js().contains("shots") && js().contains("debut") && !js().contains("truckleft"))
    }

    /**
     * Writes a black image of width×height in the given ImageIO format to a temp file; only its
     * size and bytes matter here.
     */
    private fun image(width: Int, height: Int, format: String): File =
        File.createTempFile("picked", ".$format").also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, it) }

    @Test
    fun aPickedImageOfTheWrongShapeIsRefusedAndAGoodOneUploaded() {
        val page = openCreatePage(CreateType.I2V)
        val viewModel = page.activity.fragment!!.viewModel

        // Called on the view model directly, without the sheet; a refused picture comes back as a
        // result whose message is the ratio error.
        val refused = runBlocking { viewModel.checkAndUploadImage(page.activity, Uri.fromFile(image(1000, 300, "png")), null) }
        assertEquals(page.activity.getString(R.string.creator_image_ratio_invalid), refused.message)

        val good = image(800, 600, "jpg")
        val uploaded = runBlocking { viewModel.checkAndUploadImage(page.activity, Uri.fromFile(good), null, 1088) }
        // The result's message serves as the assertion message, so a failed upload shows its
        // reason.
        assertEquals(uploaded.message, "${server.url}/moss/upload/${good.name}", uploaded.data?.imageUrl)
        // The stored bytes equal the file's bytes, so this picture reached the server unchanged.
        assertArrayEquals(good.readBytes(), server.storedFiles["/moss/upload/${good.name}"])
    }

    @Test
    fun aSettingThatNeedsAnUpgradeOpensTheUpgradeDialog() {
        val page = openCreatePage(CreateType.T2V)
        page.call("initFinished", """{"type":"t2v","loading":false}""")
        page.call("showCreatePanel", """{"type":"keyboard","model_id":"video-01"}""")
        // single() fails unless exactly one SettingTabFragment was added.
        val panel = page.activity.fragment!!.childFragmentManager.fragments.filterIsInstance<SettingTabFragment>().single()
        val list = panel.binding.settingList
        // Two rows are expected for this model; row 0 holds the resolution options.
        settle { list.childCount == 2 }
        val resolutionRow = list.getChildAt(0)

        resolutionRow.findViewById<android.view.View>(R.id.setting_option_container_1)!!.performClick()
        idle()
        // The first option is accepted without an upgrade dialog.
        assertEquals(null, panel.childFragmentManager.findFragmentByTag(UpgradeMemberDialog.DIALOG_TAG))
        // 1080p needs a paid plan: the upgrade dialog opens instead.
        resolutionRow.findViewById<android.view.View>(R.id.setting_option_container_2)!!.performClick()
        idle()
        assertNotNull(panel.childFragmentManager.findFragmentByTag(UpgradeMemberDialog.DIALOG_TAG))
    }
}
