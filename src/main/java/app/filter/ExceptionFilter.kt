package app.filter

/**
 * Decides whether the crash guard treats a caught throwable as a known, ignorable one. Each filter
 * matches on its own rule; a null throwable is passed through so filters decide for themselves.
 */
interface ExceptionFilter {
    fun matches(e: Throwable?): Boolean
}
