package mime

import android.net.Uri

/** A business web page to load: its source, and the parameters handed to the page as query parameters. */
class WebViewConfig(val webSource: WebSource, val bizParams: Map<String, String> = emptyMap()) {
    val loaderConfig: WebLoaderConfig
        get() = WebLoaderConfig(
            Uri.parse(webSource.url).buildUpon().apply {
                bizParams.forEach { (k, v) -> appendQueryParameter(k, v) }
            }.build().toString()
        )
}
