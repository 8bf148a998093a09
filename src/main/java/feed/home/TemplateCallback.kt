package feed.home

/** Told when a template row's card is clicked. */
fun interface TemplateCallback {
    fun onItemClick(item: TemplateItemBinder.TemplateItem)
}
