/*
 * Wraps the asset library's HTTP endpoints for folders, video paging, batch bookmark and delete,
 * and processing status behind one singleton, each returning an ApiResult. Every request follows
 * the same path: build a JSON body or a string-valued parameter map, hand it to
 * NetworkManager.httpService, run the call synchronously with execute(), parse the body or error
 * body through NetworkManager.responseParser, and report a non-success reply through
 * NetworkManager.config. An exception inside the try block is printed, passed to
 * NetworkManager.handleError with the endpoint path, and replaced by an ApiResult with code -9528,
 * no data and the exception attached. Most methods are suspend and move the blocking execute()
 * onto AppDispatchers.io() through CoroutineLauncher.runOn. queryBatchProcessing and
 * getMyVideoCursor block the calling thread instead; fetchVideos reaches getMyVideoCursor inside
 * runOn, while fetchFolderVideos relies on getFolderList switching dispatcher itself.
 */
package app.feed.asset

import api.ApiError
import network.result.ApiResult
import network.result.isSuccess
import app.bean.BatchProcessingData
import app.bean.CreateFolderResp
import app.bean.FolderPageData
import app.bean.MyVideoCursorData
import app.common.util.JsonUtils
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import coroutine.AppDispatchers
import launch.CoroutineLauncher
import network.manager.NetworkManager

object AssetRepository {

    var cache: ApiResult<FolderPageData>? = null

    /**
     * Adds the given videos to the folder parentDirID in one request, returning the server's
     * parsed reply or the -9528 fallback result.
     */
    suspend fun addVideoToFolder(
        parentDirID: String,
        videoIDs: List<String>
    ): ApiResult<Any> {
        // runOn runs the whole block, request and parsing included, on the IO dispatcher, so the
        // suspend caller's thread is never blocked by execute().
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // The body is {parentDirID, data}, where data has one object per id: for videoIDs
            // ["a","b"], data holds {videoID:"a"} and {videoID:"b"}; an empty list gives an empty
            // list for data.
            val json = JsonUtils.jsonObjectOf(
                "parentDirID" to parentDirID,
                "data" to videoIDs.map {
                    JsonUtils.jsonObjectOf("videoID" to it)
                }
            )

            // No query parameters or extra headers are sent; the empty maps still go through the
            // same postJson shape as every other method here.
            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                // Arguments are path, string-valued parameters, JSON body, headers and a last
                // argument left null; the returned call object is only run by execute() below.
                val apiCall = NetworkManager.httpService.postJson(
                    "/v1/api/multimodal/folder/add/file",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                // The call is executed once; the error body is read only when there is no body
                val response = apiCall.execute()
                // The anonymous TypeToken subclass keeps the generic argument at runtime so the
                // parser can build ApiResult<Any>; if the parser yields null, this non-null cast
                // throws and the catch below turns it into the fallback result.
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<Any>>() {}.type
                ) as ApiResult<Any>

                // Comparing with false reports only a definite failure; the reply is returned in
                // either case, so callers still check the result themselves.
                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v1/api/multimodal/folder/add/file",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                // return@runOn ends the lambda, and its value becomes runOn's result, which
                // addVideoToFolder then returns.
                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                // handleError receives the exception and the endpoint path, after the stack trace
                // is printed.
                NetworkManager.handleError(e, "/v1/api/multimodal/folder/add/file", null)
                // The fallback carries the fixed code -9528 and null data, the same shape every
                // method in this object returns on an exception.
                return@runOn ApiResult<Any>(ApiError(-9528), null).apply {
                    // Attaching the exception lets callers inspect the actual cause behind the
                    // fixed error code.
                    this.exception = e
                }
            }
        }
    }

    /**
     * Creates a folder named name and returns the parsed CreateFolderResp reply or the -9528
     * fallback.
     */
    suspend fun createFolder(name: String): ApiResult<CreateFolderResp> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // parentDirID is always sent as "0", so the caller cannot choose the parent; name is
            // passed through unchanged.
            val json = JsonUtils.jsonObjectOf("name" to name, "parentDirID" to "0")

            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                val apiCall = NetworkManager.httpService.postJson(
                    "/v1/api/multimodal/folder/create",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<CreateFolderResp>>() {}.type
                ) as ApiResult<CreateFolderResp>

                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v1/api/multimodal/folder/create",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v1/api/multimodal/folder/create", null)
                return@runOn ApiResult<CreateFolderResp>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }

    /**
     * Deletes the folders in folderIds in one request; isDeleteFile defaults to false and is sent
     * as a JSON boolean, not a string.
     */
    suspend fun deleteFolder(folderIds: List<String>, isDeleteFile: Boolean = false): ApiResult<Any> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // Unlike the parameter-map methods, these values go in the JSON body, so the list and
            // boolean are not turned into strings by mapValues.
            val json = JsonUtils.jsonObjectOf(
                "folderIDs" to folderIds,
                "isDeleteFile" to isDeleteFile
            )

            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                val apiCall = NetworkManager.httpService.postJson(
                    "/v1/api/multimodal/folder/delete",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<Any>>() {}.type
                ) as ApiResult<Any>

                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v1/api/multimodal/folder/delete",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v1/api/multimodal/folder/delete", null)
                return@runOn ApiResult<Any>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }

    /**
     * Not a suspend function: execute() blocks the calling thread, so callers must already be off
     * any thread that cannot block.
     */
    fun queryBatchProcessing(
        batchIDList: String
    ): ApiResult<BatchProcessingData>? {
        // Sent as request parameters beside an empty JSON body; mapValues turns limit 100 into
        // "100", batchIDList passes through as the caller's single string, and lastBatchID is
        // always an empty string.
        val params = mapOf(
            "batchIDList" to batchIDList,
            "limit" to 100,
            "lastBatchID" to ""
        )
        // The body stays an empty JsonObject; all request data travels in the parameter map above.
        val json = JsonObject()
        val headers = emptyMap<String, String>()

        try {
            val apiCall = NetworkManager.httpService.postJson(
                "/v4/api/multimodal/video/processing",
                params.mapValues { it.value.toString() },
                json,
                headers,
                null
            )
            val responseParser = NetworkManager.responseParser
            val response = apiCall.execute()
            val apiResponse = responseParser.getObject(
                response.body() ?: response.errorBody()?.string(),
                object : TypeToken<ApiResult<BatchProcessingData>>() {}.type
            ) as ApiResult<BatchProcessingData>

            if (apiResponse.isSuccess() == false) {
                NetworkManager.config.reportError(
                    "/v4/api/multimodal/video/processing",
                    apiResponse.error?.message ?: "",
                    null
                )
            }

            // A plain return is used here because this method runs outside any runOn lambda.
            return apiResponse
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, "/v4/api/multimodal/video/processing", null)
            // Every path ends in a returned ApiResult: the parsed reply, or this fallback with the
            // exception attached.
            return ApiResult<BatchProcessingData>(ApiError(-9528), null).apply {
                this.exception = e
            }
        }
    }

    /**
     * Pages a folder's contents by cursor; only filterType has no default, so a call with just
     * filterType asks folder "0" starting from cursor "0", 30 items, sortType 4, direction "next".
     */
    suspend fun getFolderList(
        folderId: String = "0",
        currentId: String = "0",
        limit: Int = 30,
        isOnlyPing: Boolean = false,
        sortType: Int = 4,
        type: String = "next",
        isBookmarked: Boolean = false,
        filterType: FolderScope
    ): ApiResult<FolderPageData> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // Each value is stringified by mapValues below: with the defaults the request carries
            // folderID "0", currentID "0", limit "30", isOnlyPing "false", sortType "4", type
            // "next", isBookmarked "false", and filterType as the text of filterType.code.
            val params = mapOf(
                "folderID" to folderId,
                "currentID" to currentId,
                "limit" to limit,
                "isOnlyPing" to isOnlyPing,
                "sortType" to sortType,
                "type" to type,
                "filterType" to filterType.code,
                "isBookmarked" to isBookmarked
            )
            val headers = emptyMap<String, String>()

            try {
                // A GET call, so there is no JSON body; all inputs travel in the parameter map.
                val apiCall = NetworkManager.httpService.get(
                    "/v1/api/multimodal/video/folder/cursor",
                    params.mapValues { it.value.toString() },
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<FolderPageData>>() {}.type
                ) as ApiResult<FolderPageData>

                // This endpoint and getMyVideoCursor call reportError with two arguments, while
                // the POST methods pass an explicit third null.
                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v1/api/multimodal/video/folder/cursor",
                        apiResponse.error?.message ?: ""
                    )
                }

                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v1/api/multimodal/video/folder/cursor", null)
                // Same fallback shape as the other methods; the folder page data is null, so
                // callers must check before reading it.
                return@runOn ApiResult<FolderPageData>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }

    /**
     * Blocking like queryBatchProcessing; cursorDirection is sent under the key "type", and
     * isBookmarked and filterType must always be supplied.
     */
    fun getMyVideoCursor(
        currentID: String = "0",
        cursorDirection: String = "next",
        limit: Int = 30,
        scene: String = "create",
        isBookmarked: Boolean,
        filterType: FolderScope,
    ): ApiResult<MyVideoCursorData>? {
        // For currentID "v9" with other defaults, the parameters become currentID "v9", type
        // "next", limit "30", scene "create", isBookmarked and filterType as text.
        val params = mapOf(
            "currentID" to currentID,
            "type" to cursorDirection,
            "limit" to limit,
            "scene" to scene,
            "filterType" to filterType.code,
            "isBookmarked" to isBookmarked
        )
        val headers = emptyMap<String, String>()

        try {
            val apiCall = NetworkManager.httpService.get(
                "/v3/api/multimodal/video/my/cursor",
                params.mapValues { it.value.toString() },
                headers,
                null
            )
            val responseParser = NetworkManager.responseParser
            val response = apiCall.execute()
            // The error body is parsed only when body() is null, so a server error payload still
            // becomes a typed ApiResult instead of an exception.
            val apiResponse = responseParser.getObject(
                response.body() ?: response.errorBody()?.string(),
                object : TypeToken<ApiResult<MyVideoCursorData>>() {}.type
            ) as ApiResult<MyVideoCursorData>

            if (apiResponse.isSuccess() == false) {
                NetworkManager.config.reportError(
                    "/v3/api/multimodal/video/my/cursor",
                    apiResponse.error?.message ?: ""
                )
            }

            return apiResponse
        } catch (e: Exception) {
            e.printStackTrace()
            NetworkManager.handleError(e, "/v3/api/multimodal/video/my/cursor", null)
            return ApiResult<MyVideoCursorData>(ApiError(-9528), null).apply {
                this.exception = e
            }
        }
    }

    /**
     * Sets a bookmark state for many videos at once; type is sent as a JSON number exactly as
     * given, alongside the videoIDs list.
     */
    suspend fun postBatchBookmark(
        type: Int,
        videoIDs: List<String>
    ): ApiResult<Any> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // Both fields go in the JSON body, so type keeps its numeric form rather than being
            // stringified.
            val json = JsonUtils.jsonObjectOf(
                "type" to type,
                "videoIDs" to videoIDs
            )

            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                val apiCall = NetworkManager.httpService.postJson(
                    "/v2/api/multimodal/video/batch_bookmark",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<Any>>() {}.type
                ) as ApiResult<Any>

                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v2/api/multimodal/video/batch_bookmark",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v2/api/multimodal/video/batch_bookmark", null)
                return@runOn ApiResult<Any>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }

    /**
     * Deletes the listed videos in one request, returning the parsed reply or the -9528 fallback
     * on an exception.
     */
    suspend fun postBatchDelete(videoIDs: List<String>): ApiResult<Any> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            // The body holds only videoIDs; an empty list is still sent rather than skipped.
            val json = JsonUtils.jsonObjectOf("videoIDs" to videoIDs)

            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                val apiCall = NetworkManager.httpService.postJson(
                    "/v2/api/multimodal/video/batch_delete",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<Any>>() {}.type
                ) as ApiResult<Any>

                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v2/api/multimodal/video/batch_delete",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v2/api/multimodal/video/batch_delete", null)
                return@runOn ApiResult<Any>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }

    /**
     * Renames folder folderId to name; both go in the JSON body under folderID and name.
     */
    suspend fun renameFolder(folderId: String, name: String): ApiResult<Any> {
        return CoroutineLauncher.runOn(AppDispatchers.io()) {
            val json = JsonUtils.jsonObjectOf("folderID" to folderId, "name" to name)

            val params = emptyMap<String, Any>()
            val headers = emptyMap<String, String>()

            try {
                val apiCall = NetworkManager.httpService.postJson(
                    "/v1/api/multimodal/folder/update",
                    params.mapValues { it.value.toString() },
                    json,
                    headers,
                    null
                )
                val responseParser = NetworkManager.responseParser
                val response = apiCall.execute()
                val apiResponse = responseParser.getObject(
                    response.body() ?: response.errorBody()?.string(),
                    object : TypeToken<ApiResult<Any>>() {}.type
                ) as ApiResult<Any>

                if (apiResponse.isSuccess() == false) {
                    NetworkManager.config.reportError(
                        "/v1/api/multimodal/folder/update",
                        apiResponse.error?.message ?: "",
                        null
                    )
                }

                // Like every method here, the reply is returned whether or not it succeeded;
                // reportError only records the failure.
                return@runOn apiResponse
            } catch (e: Exception) {
                e.printStackTrace()
                NetworkManager.handleError(e, "/v1/api/multimodal/folder/update", null)
                return@runOn ApiResult<Any>(ApiError(-9528), null).apply {
                    this.exception = e
                }
            }
        }
    }
    /** The library's next page after the last of [videoIds] (the my assets cursor), for a pager's sources. */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchVideos(videoIds: List<String>): ApiResult<Any> = CoroutineLauncher.runOn(AppDispatchers.io()) {
        // The cursor is the last of videoIds, so ["a","b","c"] asks for the page after "c", and an
        // empty list sends "0", the same as the default; isBookmarked false and FolderScope.All
        // are fixed, and runOn moves the blocking getMyVideoCursor onto the IO dispatcher.
        getMyVideoCursor(currentID = videoIds.lastOrNull() ?: "0", isBookmarked = false, filterType = FolderScope.All) as ApiResult<Any>
    }

    /** The folder's next page after the last of [videoIds] (the folder cursor). */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchFolderVideos(folderId: String, videoIds: List<String>): ApiResult<Any> =
        getFolderList(folderId = folderId, currentId = videoIds.lastOrNull() ?: "0", filterType = FolderScope.All) as ApiResult<Any>
}
