package share.repository

import app.bean.VideoItem
import business.detail.repo.DetailRepo
import network.result.ApiResult

/** The AI videos that share links point at. */
object AiVideoRepository {
    /** The video of [id], with its details as the detail page fetches them; a failed fetch carries its error and no video. */
    suspend fun fetch(id: String): ApiResult<VideoItem> {
        val detail = DetailRepo.fetchVideoDetailById(id, "share")
        return ApiResult(detail?.error, detail?.data?.video)
    }
}
