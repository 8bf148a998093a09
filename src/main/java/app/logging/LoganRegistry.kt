package app.logging

import app.logging2.LoganWriter

/** Holds the writer the Logan tree writes through; null until a Logan tree is set up. */
object LoganRegistry {
    @Volatile
    var writer: LoganWriter? = null
}
