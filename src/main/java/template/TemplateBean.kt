package template

/** A sample template of the home feed's template rows: its video, cover, title and create type. */
data class TemplateBean(
    val videoId: String? = null,
    val templateId: String? = null,
    val title: String? = null,
    val coverUrl: String? = null,
    /** The create type it starts: t2v, i2v or s2v. */
    val type: String? = null,
)
