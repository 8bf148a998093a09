/*
 * Defines the two user actions on a video's post state, each holding its login flow and view-model
 * host; the reducer turns PostEvent into posted and UnpostEvent into unposted.
 */
package videopost

import action.UserAction
import app.ui.LoginFlow
import app.ui.ViewModelHost

sealed class VideoPostEvent : UserAction {
    class UnpostEvent(context: LoginFlow, eventHost: ViewModelHost<*>) :
        VideoPostEvent() {
        override val context: LoginFlow = context
        override val eventHost: ViewModelHost<*> = eventHost
    }

    class PostEvent(context: LoginFlow, eventHost: ViewModelHost<*>) :
        VideoPostEvent() {
        override val context: LoginFlow = context
        override val eventHost: ViewModelHost<*> = eventHost
    }
}
