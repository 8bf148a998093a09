package app.ui

import androidx.lifecycle.MutableLiveData

interface LoginState {
    /**
     * The result is exposed as MutableLiveData, so observers receive later updates and the keyboard
     * listener can set it.
     */
    val loginResult: MutableLiveData<Boolean>
}
