/*
 * Builds the right action button's LiveData state from a video-state LiveData supplied by the
 * caller. Each derived stream is created lazily by a companion helper on first access. Several
 * outputs are nested: each video emission maps to a new inner LiveData over that item's like or
 * post state. Observers must therefore subscribe to the inner value and switch whenever the outer
 * one emits. enabled compares the video's agent with the current user and feeds both selected and
 * the nested visibility.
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

class VideoRightActionButtonModelDelegate(
    videoStateItem: MutableLiveData<DetailItemData>
) : VideoBottomActionButtonContract.ActionButtonModel {

    override val videoState: MutableLiveData<DetailItemData> = videoStateItem

    override var buttonText: String? = null

    /**
     * Starts at false, and a no-op observeForever keeps it active, so priorityFlow's reads of its
     * value follow the sources even without UI observers.
     */
    override val enabled: MediatorLiveData<Boolean> by lazy { isEnabled(this) }

    override val visibleState: LiveData<Boolean> by lazy { stateFlow(this) }
    override val titles: LiveData<LiveData<String>> by lazy { titleFlow(this) }
    override val nestedVisibility: LiveData<LiveData<Boolean>> by lazy { priorityFlow(this) }
    override val selected: LiveData<Boolean> by lazy { selectedFlow(this) }
    override val visibleState2: LiveData<LiveData<Boolean>> by lazy { visibleState2Flow(this) }

    private companion object {

        // true while the current user is the agent of the shown video
        fun isEnabled(delegate: VideoRightActionButtonModelDelegate): MediatorLiveData<Boolean> = MediatorLiveData(false).combineTwo(
            delegate.videoState, AccountManager.getBeanLiveData()) { item, user ->
            return@combineTwo item?.video?.agent?.agentId == user?.getRealUserIdValue()
        }.apply { observeForever(::onChanged) }

        fun onChanged(value: Boolean) {}

        fun titleFlow(delegate: VideoRightActionButtonModelDelegate): LiveData<LiveData<String>> = delegate.videoState.map { item ->
            item.likeState.map {
                // An empty key falls back to the noTitle string; a non-empty key is shown as it
                // is.
                it.key.takeIf(String::isNotEmpty) ?: ColorUtils.getString(DetailResIds.Strings.noTitle)
            }
        }

        fun priorityFlow(delegate: VideoRightActionButtonModelDelegate): LiveData<LiveData<Boolean>> = delegate.videoState.map { item ->
            item.postState.map {
                // Reads enabled's current value only when the post state emits, not when enabled
                // changes. It is false for image videos or whenever enabled is not true.
                return@map delegate.enabled.value == true && item.video.type != ContentType.IMAGE
            }
        }

        /**
         * Mirrors enabled unchanged; reading selected first forces enabled's lazy creation.
         */
        fun selectedFlow(delegate: VideoRightActionButtonModelDelegate): LiveData<Boolean> = delegate.enabled.map { it }

        /**
         * Visible whenever the video has any non-null cover.
         */
        fun stateFlow(delegate: VideoRightActionButtonModelDelegate): LiveData<Boolean> = delegate.videoState.map { item -> item.video.cover != null }

        fun visibleState2Flow(delegate: VideoRightActionButtonModelDelegate): LiveData<LiveData<Boolean>> = delegate.videoState.map { item ->
            item.postState.map {
                // The inner value is true while the post state does not report isPost.
                return@map !it.isPost
            }
        }
    }
}
