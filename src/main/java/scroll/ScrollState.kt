package scroll

/** The pager position to show: the selected video's index (-1 when it is not in the list). */
class ScrollState(var position: Int) {
    fun updatePosition(position: Int) {
        this.position = position
    }
}
