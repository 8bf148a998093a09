package app.favorite

import app.ui.LoginFlow
import app.ui.ViewModelHost

/**
 * What to do with a video's favourite (bookmark): [FetchRequest] adds it, [RefreshRequest] removes
 * it. [context] gates the action on login; [pageInfo] is the page the tracking goes to.
 */
sealed class FavoriteRequest(val context: LoginFlow, val pageInfo: ViewModelHost<*>) {

    class FetchRequest(loginContext: LoginFlow, eventHost: ViewModelHost<*>) : FavoriteRequest(loginContext, eventHost)

    class RefreshRequest(loginContext: LoginFlow, eventHost: ViewModelHost<*>) : FavoriteRequest(loginContext, eventHost)
}
