/*
 * Provides the SharePanelProvider service, bound through @ServiceBinding, mostly by forwarding to
 * share helpers: panel setting creation, panel display and image download all delegate. Both pick
 * methods make the same download-and-save-to-album call and return a Deferred list of Uris. Only
 * loadShareText builds a result itself, choosing between a link built locally and one built from a
 * fetched record.
 */
package share

import android.net.Uri
import androidx.fragment.app.FragmentManager
import app.paging.LoadFragment
import app.settings.AppSettingService
import service.ServiceBinding
import service.ServiceLocator
import coroutine.AppDispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import network.result.isSuccess
import network.result.requireData
import share.panel.SharePanelDialogFragment
import share.repository.AiVideoRepository
import share.video.ShareVideoHelper
import share.video.ShareVideoUtil
import share2.ImmutableShareEventParamsModel
import share2.ShareContentGenerator
import share2.SharePanelProvider
import share2.SharePanelSetting
import ui.dialog.LoadDialogFragment

@ServiceBinding(SharePanelProvider::class)
class ShareImpl : SharePanelProvider {


    override fun createSharePanelSetting(
        showTitle: Boolean,
        contentGenerator: ShareContentGenerator,
        eventPramsModel: ImmutableShareEventParamsModel,
        shareContentType: String
    ) = ShareVideoHelper.createSharePanelSetting(
        showTitle,
        contentGenerator,
        eventPramsModel,
        shareContentType
    )

    override fun showSharePanel(
        sharePanelSetting: SharePanelSetting,
        fragmentManager: FragmentManager,
        eventParamsModel: ImmutableShareEventParamsModel
    ) = SharePanelDialogFragment.show(
        sharePanelSetting,
        fragmentManager,
        eventParamsModel
    )

    override fun pickImagesFromHost(
        fragment: LoadDialogFragment,
        urls: List<String>
    ): Deferred<List<Uri>> = ShareVideoUtil
        .downloadContentAndSaveToAlbum(
            fragment = fragment,
            urls = urls,
        )

    /**
     * Identical to pickImagesFromHost except for the fragment type passed in.
     */
    override fun pickImagesFromRoute(
        fragment: LoadFragment,
        urls: List<String>
    ): Deferred<List<Uri>> = ShareVideoUtil
        .downloadContentAndSaveToAlbum(
            fragment = fragment,
            urls = urls,
        )

    override suspend fun loadShareText(id: String, type: String?): String? {
        val sharePathPrefix = ServiceLocator.get(AppSettingService::class.java).setting.sharePathPrefix
        // Example: type "featured" with id "42" returns domain + sharePathPrefix + "/42" without
        // any network call; a null type fails this check and takes the fetch path.
        if (type in listOf("featured", "search")) {
            return "${NetworkManager.domain}$sharePathPrefix/$id"
        } else {
            // The fetch runs on the IO dispatcher, and the link uses the id from the returned data
            // rather than the passed id. A failed fetch yields an empty string, not null.
            return withContext(AppDispatchers.io()) {
                val result = AiVideoRepository.fetch(id)
                if (result.isSuccess) {
                    val data = result.requireData()
                    "${NetworkManager.domain}/share/ai-video/${data.id}"
                } else {
                    ""
                }
            }
        }
    }
}
