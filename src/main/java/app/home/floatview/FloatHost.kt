package app.home.floatview

import feed.home.HomeFeedFragment

/** Shows the floating task-progress bubble over the home feed (HomeFloatViewDelegate). */
interface FloatHost {
    fun bindFragment(fragment: HomeFeedFragment)
}
