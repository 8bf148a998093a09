/*
 * Derives the player action button's LiveData state from a video-state LiveData that the caller
 * passes in and shares. displayedText and nudityType are mapped when the delegate is constructed.
 * enabled and visibleState are built lazily on first access, by companion helpers that take the
 * delegate itself. enabled combines the shown video with the current account.
 */
package app.video.actionbutton

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.account.AccountManager
import app.bean.ContentType
import app.common.util.combineTwo
import app.detail.data.DetailItemData
import com.pelneren.moss.business.detail.impl.DetailResIds
import com.pelneren.moss.common.util.ColorUtils

class VideoPlayerActionModelDelegate(
    videoStateItem: MutableLiveData<DetailItemData>
) : VideoPlayerActionContract.ActionModel {

    override val videoState: MutableLiveData<DetailItemData> = videoStateItem

    override var buttonText: String? = null

    /**
     * The mediator starts at false, and a no-op observer keeps it observed forever, so it keeps
     * tracking its sources even with no UI observer.
     */
    override val enabled: MediatorLiveData<Boolean> by lazy { isEnabled(this) }
    override val visibleState: LiveData<Boolean> by lazy { imageFlow(this) }

    /**
     * Template videos show the template label; every other content type, images included, shows
     * the image label.
     */
    override val displayedText: LiveData<String> = videoState.map { item -> ColorUtils.getString(if (item.video.type == ContentType.TEMPLATE) DetailResIds.Strings.templateLabel else DetailResIds.Strings.imageLabel) }
    /**
     * True only when an agent exists and its isIgnored is false; a missing agent gives null, which
     * compares unequal to false and yields false.
     */
    override val nudityType: LiveData<Boolean> = videoState.map { item -> item.video.agent?.isIgnored == false }

    private companion object {

        // true while the current user is the agent of the shown video
        fun isEnabled(delegate: VideoPlayerActionModelDelegate): MediatorLiveData<Boolean> = MediatorLiveData(false).combineTwo(
            delegate.videoState, AccountManager.getBeanLiveData()) { item, user ->
            return@combineTwo item?.video?.agent?.agentId == user?.getRealUserIdValue()
        }.apply { observeForever(::onChanged) }

        fun onChanged(value: Boolean) {}

        /**
         * Visible only for IMAGE content.
         */
        fun imageFlow(delegate: VideoPlayerActionModelDelegate): LiveData<Boolean> = delegate.videoState.map {
            return@map it.video.type == ContentType.IMAGE
        }
    }

    init {
        // A no-op forever-observer keeps videoState active for the delegate's lifetime, whether or
        // not the UI observes it.
        videoState.observeForever(::ignoreState)
    }

    private fun ignoreState(item: DetailItemData) {}
}
