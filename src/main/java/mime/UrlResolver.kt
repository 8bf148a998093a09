package mime

/** The address a load config opens. */
object UrlResolver {
    fun resolve(config: WebLoaderConfig): String = config.url
}
