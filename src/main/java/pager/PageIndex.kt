package pager

/** The index of the page shown (of a page's image tabs). */
data class PageIndex(val index: Int)
