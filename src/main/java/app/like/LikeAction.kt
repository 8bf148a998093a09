/*
 * Defines the Like and Unlike commands, each carrying the login flow and the view-model host used
 * later for event tracking.
 */
package app.like

import app.ui.LoginFlow
import app.ui.ViewModelHost
import action.UserAction

sealed class LikeAction(
    override val context: LoginFlow,
    override val eventHost: ViewModelHost<*>
) :
    UserAction {

    class Like(context: LoginFlow, eventHost: ViewModelHost<*>) : LikeAction(context, eventHost)

    class Unlike(context: LoginFlow, eventHost: ViewModelHost<*>) : LikeAction(context, eventHost)

}
