/*
 * Declares both sides of a video bottom share bar: the view reacts to share, like, collect and
 * download taps and binds to a model exposing observable visibility, enabled, loading, like,
 * collect and count state plus the current detail item.
 */
package app.video.actionbutton

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import detail.DetailItemData

interface VideoBottomShareContract {
    interface ShareView: share2.ShareContentGenerator {
        fun onShareClick()
        fun onLikeClick()
        fun onCollectClick()
        fun bindShare(holder: app.paging.LoadFragment, model: ShareModel)
        fun onDownloadClick()
    }

    interface ShareModel {
        fun visible():LiveData<Boolean>
        /**
         * Like, collect and count are LiveData of LiveData, so an observer must subscribe to each
         * inner LiveData the outer one emits.
         */
        fun likedState():LiveData<LiveData<Boolean>>
        fun enabled():LiveData<Boolean>
        fun source(): String?
        fun collectedState(): LiveData<LiveData<Boolean>>
        fun loading(): LiveData<Boolean>
        fun detailItem(): MutableLiveData<DetailItemData?>
        fun countText(): LiveData<LiveData<String?>>
    }
}
