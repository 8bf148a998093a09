package creator.config

/** The kind of creation task a processing summary counts. */
enum class ProcessingType {
    Video,
    Image
}

/**
 * One line of the processing summary: for a task [type], how many tasks are in the processing
 * list ([currentPage]) and how many of them have finished ([pageCount]).
 */
data class ProcessingSummaryItem(
    val type: ProcessingType,
    val currentPage: Int,
    val pageCount: Int
)
