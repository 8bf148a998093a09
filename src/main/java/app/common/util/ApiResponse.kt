package app.common.util

/**
 * The outcome of a local step that may fail (picking, checking or uploading an image ...):
 * [data] on success, a [message] for the user on failure.
 */
class ApiResponse<T> private constructor(
    val isSuccess: Boolean,
    val data: T?,
    val message: String?,
) {
    val body: T? get() = data

    /** The failure's message, as the crop page reads it. */
    val errorMessage: String? get() = message

    override fun toString(): String = "ApiResponse(isSuccess=$isSuccess, data=$data, message=$message)"

    companion object {
        fun <T> success(data: T): ApiResponse<T> = ApiResponse(true, data, null)

        fun <T> failure(message: String?): ApiResponse<T> = ApiResponse(false, null, message)
    }
}
