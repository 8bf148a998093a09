package network.result

import api.ApiError
import com.google.gson.annotations.SerializedName

/**
 * The envelope every server reply comes in: `{"statusInfo": {"code": 0, "message": ""}, "data": ...}`.
 * [error] is the `statusInfo` object (present on success too, with code 0); [data] is the payload.
 */
open class ApiResult<T>(
    @SerializedName("statusInfo") val error: ApiError? = null,
    @SerializedName("data") val data: T? = null,
) {
    /** The exception a failed request threw; set by the caller, never read from or written to JSON. */
    @Transient
    var exception: Exception? = null

    /** Only statusInfo code 0 is success; a reply without statusInfo is a failure. */
    val isSuccess: Boolean
        get() = error?.code == 0

    override fun toString(): String = "ApiResult(error=$error, data=$data, exception=$exception)"
}

/** False for a null result, so callers can test a result that may be missing. */
fun ApiResult<*>?.isSuccess(): Boolean = this?.isSuccess == true

/** The same as [isSuccess] (the name some callers use). */
fun ApiResult<*>?.isSuccessful(): Boolean = isSuccess()

/** The server's message of a reply (or the local failure's). */
fun ApiResult<*>.errorMessage(): String? = error?.message

/** The payload of a successful result, or null. */
fun <T> ApiResult<T>.getOrNull(): T? = data.takeIf { isSuccess }

/** The payload of a successful result; throws when it is missing. */
fun <T> ApiResult<T>.requireData(): T =
    data ?: throw IllegalStateException("ApiResult has no data: $error")
