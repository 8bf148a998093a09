package creator

import android.os.Looper
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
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
}
