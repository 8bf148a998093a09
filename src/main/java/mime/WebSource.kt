package mime

/**
 * Where a business web page comes from: a bundle and its entry under the app's domain, or, when the
 * bundle name is already a page address (http/https), that address itself.
 */
data class WebSource(
    val bundleName: String,
    val entryPath: String,
    val domain: String,
    val backupDomain: String
) {
    val url: String
        get() = if (bundleName.startsWith("http://") || bundleName.startsWith("https://")) bundleName
        else "${domain.trimEnd('/')}/$bundleName/$entryPath"
}
