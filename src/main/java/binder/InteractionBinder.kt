package binder

import app.paging.BaseFragment
import detail.DetailItem
import panel.ActionPanel

/** The detail page's interactions with its video: like, download and the action panel. */
interface InteractionBinder {
    /** The video interacted with, and its like state. */
    interface Model : DetailItem

    interface Host {
        fun BaseFragment.bindInteraction(model: Model)

        fun actionPanel(): ActionPanel?

        fun like()

        fun download()

        fun share()

        fun comment()
    }
}
