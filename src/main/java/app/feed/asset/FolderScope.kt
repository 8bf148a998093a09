package app.feed.asset

/** Which media of the user's assets a list asks for; [code] is the server's filterType. */
enum class FolderScope(val code: Int) {
    All(0),
    Image(1),
    Video(2),
    Template(3);

    val value: Int get() = code
}
