package app.paging

/**
 * One way of verifying a login on the login verification screen. [verify] runs while the screen's
 * fragment is created (it may register result launchers there); it sets the activity's result
 * (a LoginVerifyResult under "LOGIN_VERIFY_RESULT") and finishes the screen when done.
 */
interface LoginVerifyDelegate {
    fun LoadFragment.verify()
}
