/*
 * Declares the Retrofit calls that NetworkManager.httpService builds against its base address. Its
 * scalars converter turns each reply body into the Call<String> text, which NetworkManager then
 * parses or hands back. The @Tag RequestConfig travels on the OkHttp request, where
 * RequestConfigInterceptor reads it.
 */
package network.manager

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import network.request.RequestConfig
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * The app's requests to its server, each answered with the reply text. [url] is a path resolved
 * against the server's base address (or a full URL); [params] become the query string.
 */
interface HttpService {

    /**
     * A null config leaves the client's 15-second timeouts in force.
     */
    @GET
    fun get(
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @HeaderMap headers: Map<String, String>,
        @Tag config: RequestConfig?,
    ): Call<String>

    @PUT
    fun put(
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @HeaderMap headers: Map<String, String>,
        @Tag config: RequestConfig?,
    ): Call<String>

    @POST
    fun postJson(
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @Body body: JsonObject,
        @HeaderMap headers: Map<String, String>,
        @Tag config: RequestConfig?,
    ): Call<String>

    @POST
    fun postJsonElement(
        @Url url: String,
        @QueryMap params: Map<String, String>,
        @Body body: JsonElement,
        @HeaderMap headers: Map<String, String>,
    ): Call<String>

    /**
     * Each map key names one form part, and the parts list is appended as built.
     */
    @Multipart
    @POST
    fun postMultiPart(
        @Url url: String,
        @PartMap body: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part parts: List<MultipartBody.Part>,
    ): Call<String>
}
