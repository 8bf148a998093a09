package uikit

/** The faces of the app's text styles (`app.typography.TypographyStyles`). */
enum class TypefaceWeight { REGULAR, MEDIUM, BOLD, SEMI_BOLD }
