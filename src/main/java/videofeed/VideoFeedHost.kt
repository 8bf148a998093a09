package videofeed

import network.result.ApiResult
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.bean.FolderInfo

/**
 * Feed 相关契约，所有方法均带默认实现。
 */
interface VideoFeedHost {
    
    /** 按配置创建视频流页面 Fragment，默认返回空 Fragment */
    fun createFragmentFor(videoFeedConfig: VideoFeedConfig): Fragment {
        return Fragment()
    }
    
    /** 计算视频子项宽高比 */
    fun calcAspectRatio(width: Int, height: Int): Float {
        return 1f
    }
    
    /**
     * The default does nothing, so onResolveFolder is never invoked unless an implementation
     * overrides this.
     */
    fun showFeed(fm: FragmentManager, args: VideoListArgs, onResolveFolder: ((FolderInfo) -> Unit)?) { }
    
    /** 批量加载视频信息，默认返回 null */
    suspend fun loadVideos(videoIds: List<String>): ApiResult<Any>? {
        // Callers must handle null as well as a failed ApiResult.
        return null
    }
    
    /** 创建 Feed 页面 Fragment */
    fun createFragment(): Fragment {
        return Fragment()
    }
    
    fun createEmptyFragment(): Fragment {
        return Fragment()
    }
    
    fun configure(context: Context, feedParams: FeedParams) {
    }
    
    /** 按 pageName 加载视频列表，默认返回 null */
    suspend fun loadPageVideos(pageName: String, videoIds: List<String>): ApiResult<Any>? {
        // Same null default as loadVideos; pageName is ignored here.
        return null
    }

    /** Takes the folder entries [ids] (asset ids) out of their folders; the default does nothing (null). */
    suspend fun removeFromFolder(ids: List<String>): ApiResult<Any>? {
        return null
    }
}
