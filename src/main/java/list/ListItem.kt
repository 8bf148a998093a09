package list

/**
 * A row of a list: its id tells rows apart (distinct pages, stable ids), its key names the shared
 * state it follows (empty when it follows none).
 */
interface ListItem {
    val id: Long

    val key: String
        get() = ""
}
