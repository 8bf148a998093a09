/*
 * Page state that carries a content string, empty by default.
 */
package app.paging

class ContentState(val content: String = "") : UiState()
