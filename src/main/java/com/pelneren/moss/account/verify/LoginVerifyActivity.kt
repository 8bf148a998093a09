package com.pelneren.moss.account.verify

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.account.login.LoginType
import app.account.login.LoginVerifyParams
import app.account.login.LoginVerifyResult
import app.paging.LoadFragment
import app.paging.LoginVerifyDelegate
import com.pelneren.moss.common.util.R
import service.ServiceLocator

/**
 * The login verification screen. It is started through [contract] with [LoginVerifyParams] under
 * [EXTRA_PARAMS] and hands back a [LoginVerifyResult] under [EXTRA_RESULT].
 */
class LoginVerifyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, LoginVerifyFragment()).commitNow()
        }
    }

    /** Runs the bound [LoginVerifyDelegate]; it sets this screen's result and finishes it. */
    class LoginVerifyFragment : LoadFragment() {
        override fun getLayoutId(): Int = R.layout.fragment_state_page

        override fun createBinding(view: View): ViewBinding = ViewBinding { view }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The delegate registers its result launchers here, before the fragment starts.
            with(ServiceLocator.get(LoginVerifyDelegate::class.java)) { verify() }
        }
    }

    companion object {
        const val EXTRA_PARAMS = "LOGIN_VERIFY_PARAMS"
        const val EXTRA_RESULT = "LOGIN_VERIFY_RESULT"

        /**
         * Starts the screen and reads its result. A screen that ends without a result (closed by
         * the user) gives a failed result for the login type that was asked for (Google, the only one, when
         * the request was made before the process was restarted).
         */
        fun contract(): ActivityResultContract<LoginVerifyParams, LoginVerifyResult> =
            object : ActivityResultContract<LoginVerifyParams, LoginVerifyResult>() {
                private var lastParams: LoginVerifyParams? = null

                override fun createIntent(context: Context, input: LoginVerifyParams): Intent {
                    lastParams = input
                    return Intent(context, LoginVerifyActivity::class.java).putExtra(EXTRA_PARAMS, input)
                }

                override fun parseResult(resultCode: Int, intent: Intent?): LoginVerifyResult {
                    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent?.getParcelableExtra(EXTRA_RESULT, LoginVerifyResult::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent?.getParcelableExtra(EXTRA_RESULT)
                    }
                    return result ?: LoginVerifyResult(
                        success = false,
                        loginType = lastParams?.loginType ?: LoginType.GOOGLE,
                    )
                }
            }
    }
}

/** The parameters the login verification screen was started with (Google when none were given). */
val LoadFragment.loginParams: LoginVerifyParams
    get() {
        val intent = requireActivity().intent
        val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(LoginVerifyActivity.EXTRA_PARAMS, LoginVerifyParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(LoginVerifyActivity.EXTRA_PARAMS)
        }
        return params ?: LoginVerifyParams(LoginType.GOOGLE)
    }
