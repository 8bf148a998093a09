package tracker

/** The result_type an event reports: 1 for a success, 0 otherwise. */
fun resultTypeOf(success: Boolean): Int = if (success) 1 else 0
