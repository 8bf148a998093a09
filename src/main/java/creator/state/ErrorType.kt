package creator.state

/** What went wrong on the create page: nothing yet. */
enum class ErrorType { NONE }
