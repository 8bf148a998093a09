package webview.bridge

/**
 * The message envelope between page and app: a call names its function and carries its params in
 * [data]; an answer carries the call's [callbackId], [code], [msg] and [data].
 */
data class Alignment<T>(
    val callbackId: String? = null,
    val functionName: String? = null,
    val code: Int? = null,
    val msg: String? = null,
    val data: T? = null
)
