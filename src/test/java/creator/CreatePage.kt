package creator

import android.content.Intent
import android.os.Looper
import android.view.View
import app.paging.ContentState
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorActivity
import org.robolectric.Robolectric
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import webcontainer.WebContainerFactory
import webview.bridge.WebViewBridge

/** The create page's web bridge, called as the H5 page calls it; returns the answer, if any. */
class CreatePage(val activity: VideoCreateActivity) {
    val webView = activity.fragment!!.webView
    private val name = WebContainerFactory.defaultConfig().name
    private val bridge = shadowOf(webView).getJavascriptInterface(name) as WebViewBridge

    fun call(function: String, data: String = "{}"): JSONObject? {
        bridge.callNative("""{"callbackId":"$function","functionName":"$function","data":$data}""")
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.startsWith("window.$name.onCallJsResult(") } ?: return null
        return JSONObject(js.removePrefix("window.$name.onCallJsResult(JSON.stringify(").removeSuffix("))"))
            .takeIf { it.optString("callbackId") == function }
    }

    /** Confirms the subject on the detection page the create page opened, and hands the page its result; [wait] waits until its condition holds. */
    fun confirmDetectedSubject(wait: (() -> Boolean) -> Unit) {
        var detect: Intent? = null
        wait { detect = shadowOf(activity).peekNextStartedActivityForResult()?.intent; detect?.component?.className == BrariTorActivity::class.java.name }
        val detection = Robolectric.buildActivity(BrariTorActivity::class.java, detect).setup().get()
        wait { detection.fragment!!.viewModel.state.value is ContentState }
        detection.findViewById<View>(R.id.subject_confirm)!!.performClick()
        shadowOf(activity).receiveResult(detect, shadowOf(detection).resultCode, shadowOf(detection).resultIntent)
    }
}
