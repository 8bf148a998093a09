package action

import app.ui.LoginFlow
import app.ui.ViewModelHost

/** An action a user takes on an item: [context] gates it on login, [eventHost] is the page it is tracked on. */
interface UserAction {
    val context: LoginFlow
    val eventHost: ViewModelHost<*>
}
