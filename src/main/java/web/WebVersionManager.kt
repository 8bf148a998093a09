package web

/** The version of the web pages the app shows, set by whatever loads them; sent with each analytics event. */
object WebVersionManager {
    @Volatile
    private var version: String = ""

    @Volatile
    private var versionCode: String? = null

    fun update(version: String, versionCode: String?) {
        this.version = version
        this.versionCode = versionCode
    }

    fun webVersion(): String = version

    fun webVersionCode(): String? = versionCode
}
