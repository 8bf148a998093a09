package app.home.floatview

import com.drakeet.multitype.MultiTypeAdapter
import feed.home.HomeFeedFragment

/** Registers the home feed's template rows (SampleTemplate) on a list adapter. */
interface FloatAttach {
    fun HomeFeedFragment.bindAdapter(adapter: MultiTypeAdapter)
}
