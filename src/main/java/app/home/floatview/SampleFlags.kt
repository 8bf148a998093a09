/*
 * Implements FloatCallback with two loading flags that both start false and a nullable fragment
 * reference; its attach extension does nothing.
 */
package app.home.floatview

import androidx.lifecycle.MutableLiveData
import feed.home.HomeFeedFragment

class SampleFlags : FloatCallback {
    val isLoading = MutableLiveData<Boolean>(false)
    val isLoadingState = MutableLiveData<Boolean>(false)
    var fragment: HomeFeedFragment? = null

    override fun HomeFeedFragment.attach() {
        // Nothing to set up for this fragment.
    }
}
