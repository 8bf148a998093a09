/*
 * Declares panel creation, panel display, image picking and share-text loading, each with a
 * fallback body. The fallbacks are a default SharePanelSetting, a no-op, an already completed
 * empty list and an empty string. pickImages routes by fragment kind, so overriding one picking
 * variant changes the result only for that kind of fragment.
 */
package share2

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CompletableDeferred
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.paging.LoadFragment
import ui.dialog.LoadDialogFragment

interface SharePanelProvider {
    fun createSharePanelSetting(
        enabled: Boolean,
        contentGenerator: ShareContentGenerator,
        eventParamsModel: ImmutableShareEventParamsModel,
        shareContentType: String
    ): SharePanelSetting = SharePanelSetting()

    fun showSharePanel(
        sharePanelSetting: SharePanelSetting,
        fragmentManager: FragmentManager,
        eventParamsModel: ImmutableShareEventParamsModel
    ) {
        // No-op by default.
    }

    // Dispatches to the variant matching the fragment kind; other fragments get an empty result.
    fun pickImages(fragment: Fragment, urls: List<String>): Deferred<List<Uri>> {
        return when (fragment) {
            is LoadFragment -> pickImagesFromRoute(fragment, urls)
            is LoadDialogFragment -> pickImagesFromHost(fragment, urls)
            else -> CompletableDeferred<List<Uri>>().apply { complete(arrayListOf()) }
        }
    }

    /**
     * The deferred is completed as it is created, so awaiting it resumes at once with an empty
     * list.
     */
    fun pickImagesFromRoute(fragment: LoadFragment, urls: List<String>): Deferred<List<Uri>> =
        CompletableDeferred<List<Uri>>().apply { complete(arrayListOf()) }

    fun pickImagesFromHost(fragment: LoadDialogFragment, urls: List<String>): Deferred<List<Uri>> {
        return CompletableDeferred<List<Uri>>().apply { complete(arrayListOf()) }
    }

    /**
     * By default this returns an empty string rather than null, so callers get no text even though
     * the return type allows null.
     */
    suspend fun loadShareText(shareText: String, shareTitle: String?): String? {
        return ""
    }
}
