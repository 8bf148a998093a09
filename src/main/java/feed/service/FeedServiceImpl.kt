/*
 * Implements VideoFeedHost, registered through ServiceBinding. Each call is handed straight to a
 * feed fragment, an activity, a dialog or AssetRepository. The class holds no state of its own.
 */
package feed.service

import network.result.ApiResult
import feed.util.RatioCalculator
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.bean.FolderInfo
import app.feed.agent.VideoFeedFragment
import app.feed.asset.AssetContainerFragment
import app.feed.asset.AssetRepository
import com.pelneren.moss.business.feed.impl.asset.AssetContainerActivity
import feed.asset.folder.FolderListDialog
import feed.home.HomeFeedFragment
import service.ServiceBinding
import videofeed.FeedParams
import videofeed.VideoFeedConfig
import videofeed.VideoFeedHost
import videofeed.VideoListArgs

@ServiceBinding(VideoFeedHost::class)
class FeedServiceImpl : VideoFeedHost {

    override fun createFragment(): Fragment {
        return AssetContainerFragment()
    }

    override fun createEmptyFragment(): Fragment {
        return HomeFeedFragment.create()
    }

    override fun configure(context: Context, feedParams: FeedParams) {
        // Starts AssetContainerActivity with the given context and params; nothing is stored here.
        AssetContainerActivity.start(context, feedParams)
    }

    override fun createFragmentFor(videoFeedConfig: VideoFeedConfig): Fragment {
        return VideoFeedFragment.newInstance(videoFeedConfig)
    }

    /**
     * The ratio comes entirely from RatioCalculator.aspectRatio.
     */
    override fun calcAspectRatio(width: Int, height: Int): Float {
        return RatioCalculator.aspectRatio(width, height)
    }

    override fun showFeed(fm: FragmentManager, args: VideoListArgs, cb: ((FolderInfo) -> Unit)?) {
        // Passes the fragment manager, args and the optional FolderInfo callback to
        // FolderListDialog.show unchanged.
        FolderListDialog.show(fm, args, cb)
    }

    override suspend fun loadVideos(videoId: List<String>): ApiResult<Any> {
        // The suspend call must run in a coroutine. AssetRepository's ApiResult is returned as is,
        // with no mapping or error handling here.
        return AssetRepository.fetchVideos(videoId)
    }

    override suspend fun loadPageVideos(folderId: String, videoId: List<String>): ApiResult<Any> {
        return AssetRepository.fetchFolderVideos(folderId, videoId)
    }

    /** The folder-removal request the asset grid's batch removal sends (folder entries' asset ids). */
    override suspend fun removeFromFolder(ids: List<String>): ApiResult<Any> {
        // The ids go to AssetRepository.deleteFolder unchanged.
        return AssetRepository.deleteFolder(ids)
    }

}
