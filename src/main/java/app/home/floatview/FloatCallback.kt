package app.home.floatview

import feed.home.HomeFeedFragment

/** The home feed's load flags (SampleFlags), attached to the fragment. */
interface FloatCallback {
    fun HomeFeedFragment.attach()
}
