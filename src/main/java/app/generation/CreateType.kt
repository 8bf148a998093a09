package app.generation

/**
 * The kinds of creation: text to video, image to video, subject to video, asset to image, and a
 * creation from an agent template.
 *
 * [value] is the type's key in JSON (drafts, web-page requests, remote settings) and the analytics
 * "function" value; [code] is the number the server uses for it (a task's type code, the upload's
 * file scene); [page] is the create page's `page` query value.
 */
enum class CreateType(val value: String, val code: Int) {
    T2V("t2v", 1),
    I2V("i2v", 2),
    S2V("s2v", 3),
    A2I("a2i", 4),
    AGENT_TEMPLATE("agent_template", 5);

    val page: String
        get() = value

    /** The type's number on the server, as the image sheet names it. */
    val id: Int
        get() = code

    /** The upload's file scene: the type's [code]. */
    val fileScene: Int
        get() = code

    /** Subject and asset creation (S2V, A2I) can run subject detection on their reference image. */
    fun supportBrariTor(): Boolean = this == S2V || this == A2I

    /** Whether image selection for this type detects subjects unless told otherwise. */
    fun defaultBrariTor(): Boolean = supportBrariTor()

    companion object {
        /** The type a `page` query names, or null for a missing or unknown one. */
        fun fromPageKey(page: String?): CreateType? = entries.firstOrNull { it.page == page }
    }
}
