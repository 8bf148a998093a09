package app.privacy

/**
 * Every callback defaults to a no-op, so implementers override only what they need.
 */
interface ActionListener {

    fun onCancel() {
        // do nothing
    }

    fun onInput(reason: String?) {
        // do nothing
    }

    fun onItemChosen(did: String, which: Int) {
        // do nothing
    }

    fun setEnabledState(mayShow: Boolean) {
        // do nothing
    }
}
