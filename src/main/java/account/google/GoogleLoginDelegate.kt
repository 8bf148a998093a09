/*
 * Runs Google sign-in for a login fragment and turns it into a server login. The outcome is
 * written as a LoginVerifyResult extra on the host activity, and then the fragment finishes.
 * verify registers two result launchers and starts One Tap through the Identity SignInClient. If
 * One Tap cannot start, or returns no ID token, the flow falls back to the classic GoogleSignIn
 * screen held in oneTapLauncher. Any path that yields a Google ID token hands it to
 * loginToServerByGoogleToken, which trades it for a Firebase ID token and then calls AccountApi.
 * The Firebase auth field and oneTapLauncher are both set inside verify, so verify must run before
 * any other step.
 */
package account.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.account.AccountManager
import app.account.login.LoginType
import app.account.login.LoginVerifyParams
import app.account.login.LoginVerifyResult
import app.common.util.addActivityResumedListener
import app.paging.LoadFragment
import app.paging.LoadingState
import app.paging.LoginVerifyDelegate
import account.event.LoginFrom
import network.result.ApiResult
import network.result.isSuccess
import network.result.requireData
import account.model.UserBean
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import com.pelneren.moss.account.AccountApi
import com.pelneren.moss.account.verify.loginParams
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ErrorHandler
import com.pelneren.moss.common.util.FragmentUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import service.ServiceBinding
import errors.LoginError
import resources.R

@ServiceBinding(LoginVerifyDelegate::class)
class GoogleLoginDelegate: LoginVerifyDelegate {

    /**
     * Log tag shared by the Logger and android.util.Log calls in this class, including those
     * inside oneTapContract.
     */
    val tag = "AccountMgr"
    /**
     * Assigned in verify and read by requestFirebaseToken; reading it before verify runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var auth:FirebaseAuth
    /**
     * Launcher for the classic GoogleSignIn screen, stored so the fallback paths can reach it. It
     * stays null until verify registers it, and every caller uses a safe call, so a fallback
     * attempted earlier does nothing.
     */
    private var oneTapLauncher:ActivityResultLauncher<LoginVerifyParams>? = null

    /**
     * Wraps the classic GoogleSignIn flow as an Activity Result contract. The input params are not
     * read, and ApiException failures come back as a GoogleLoginVerifyResult with success false
     * instead of being thrown.
     */
    private val oneTapContract = object : ActivityResultContract<LoginVerifyParams, GoogleLoginVerifyResult>() {
        // The options ask for an ID token for the server client id from resources, the same id the
        // One Tap request in verify uses, so both paths yield an ID token for one audience.
        override fun createIntent(context: Context, input: LoginVerifyParams): Intent {
            // Configure sign-in to request the user's ID, email address, //and basic profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken(ColorUtils.getString(R.string.google_server_client_id))
              .requestEmail()
              .build()
            // Build a GoogleSignInClient with the options specified by gso.
            val mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
            return mGoogleSignInClient.signInIntent
        }

        // resultCode is not consulted; success or failure is read only from the intent through
        // GoogleSignIn.
        override fun parseResult(resultCode: Int, intent: Intent?): GoogleLoginVerifyResult {
            try {
                Logger.log(tag) {
                    "login success"
                }
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
                // getResult with ApiException::class rethrows a failed sign-in as ApiException,
                // which lands in the catch below; a successful task gives the signed-in account.
                val account = task.getResult(ApiException::class.java)

                Logger.log(tag) {
                    "login google success\n" +
                            "account.displayName:${account.displayName}\n" +
                            "+account.id:${account.id}\n"
                }
                return GoogleLoginVerifyResult(success = true,account)
            } catch (e: ApiException) {
                // Each failure keeps the Play services status code. For example, a user closing
                // the dialog gives LoginError(CommonStatusCodes.CANCELED, ...), and onOneTapResult
                // later copies that code into the activity result.
                return when (e.statusCode) {
                    CommonStatusCodes.NETWORK_ERROR ->{
                        Log.d(tag, "One-tap encountered a network error.")
                        GoogleLoginVerifyResult(success = false, null, LoginError(
                            e.statusCode, "network error"))
                    }
                    CommonStatusCodes.CANCELED -> {
                        Log.d(tag, "One-tap dialog was closed.")
                        GoogleLoginVerifyResult(success = false, null, LoginError(
                            e.statusCode, "cancle"))
                    }
                    else -> {
                        Log.d(tag, "Couldn't get credential from result."
                                + " (${e.localizedMessage})")
                        GoogleLoginVerifyResult(success = false, null, LoginError(
                            e.statusCode, "Couldn't get credential from result."
                                + " (${e.localizedMessage})"))
                    }
                }
            }
        }
    }

    /**
     * Entry point, run with the fragment as receiver. Both registerForActivityResult calls must
     * happen before the fragment moves past CREATED, so this has to be invoked early in the
     * fragment's lifecycle.
     */
    override fun LoadFragment.verify() {
        val context = requireActivity()
        // Google Sign In
        // Initialize the SDK
        val oneTapClient = Identity.getSignInClient(context)

        // Stored in the field because requestFirebaseToken needs it, and requestFirebaseToken is
        // only reached later from result callbacks.
        auth = Firebase.auth

        oneTapLauncher = registerForActivityResult(oneTapContract) {
            onOneTapResult(this, it)
        }

        // Receives the One Tap UI result. It is launched from onBeginSignInSuccess with the
        // pending intent that beginSignIn returns.
        val signUpRequestLauncher =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()
            ) {
                handleLegacyOneTapResult(oneTapClient, this, it)
            }

        // setFilterByAuthorizedAccounts(true) limits One Tap to accounts that already authorized
        // this app. When beginSignIn then fails, onBeginSignInFailure falls back to the classic
        // screen.
        val signUpRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId(ColorUtils.getString(R.string.google_server_client_id))
                    .setFilterByAuthorizedAccounts(true)
                    .build()
            )
            .build()

        // Only starts the request; every outcome arrives later through the listeners in
        // startOneTap and through the two launchers.
        startOneTap(this, oneTapClient, signUpRequest, signUpRequestLauncher)
    }

    private fun startOneTap(
        fragment: LoadFragment,
        oneTapClient: SignInClient,
        signUpRequest: BeginSignInRequest,
        signUpRequestLauncher: ActivityResultLauncher<IntentSenderRequest>,
    ) {
        // Exactly one of the three listeners decides what happens next: success shows One Tap,
        // failure tries the classic screen, and cancellation ends the flow. The success listener
        // is bound to the activity, so it is removed if the activity stops before the task
        // completes.
        oneTapClient.beginSignIn(signUpRequest)
            .addOnSuccessListener(
                fragment.requireActivity(),
                { result ->
                    onBeginSignInSuccess(
                        signUpRequestLauncher,
                        fragment,
                        result
                    )
                })
            .addOnFailureListener { e ->
                onBeginSignInFailure(fragment, e)
            }.addOnCanceledListener {
                onBeginSignInCanceled(fragment)
            }
    }

    /**
     * Ends the flow with a failure LoginVerifyResult (code -1, empty message). The outcome is
     * carried in that extra's flag, not in the result code, which is RESULT_OK on every path in
     * this class.
     */
    private fun onBeginSignInCanceled(fragment: LoadFragment) {
        fragment.activity?.apply {
            val res = Intent().also {
                it.putExtra("LOGIN_VERIFY_RESULT", LoginVerifyResult(false, LoginType.GOOGLE, null, -1, ""))
                setResult(Activity.RESULT_OK, it)
            }
        }
        FragmentUtils.finish(fragment)
    }

    /**
     * Any beginSignIn failure falls back to the classic sign-in screen; the exception e is not
     * inspected. Only if launching that screen throws does the fragment finish, with the same
     * failure result as a cancellation.
     */
    private fun onBeginSignInFailure(fragment: LoadFragment, e:Exception) {
        try {
            oneTapLauncher?.launch(fragment.loginParams)
        }catch (e:Exception) {
            fragment.activity?.apply {
                val res = Intent().also {
                    it.putExtra("LOGIN_VERIFY_RESULT", LoginVerifyResult(false, LoginType.GOOGLE, null, -1, ""))
                    setResult(Activity.RESULT_OK, it)
                }
            }
            FragmentUtils.finish(fragment)
        }

    }

    /**
     * The pending intent from beginSignIn is wrapped in an IntentSenderRequest so the One Tap UI
     * reports back through signUpRequestLauncher.
     */
    private fun onBeginSignInSuccess(
        signUpRequestLauncher: ActivityResultLauncher<IntentSenderRequest>,
        fragment: LoadFragment,
        result: BeginSignInResult,
    ) {
        try {
            val intentSenderRequest =
                IntentSenderRequest.Builder(
                    result.pendingIntent.intentSender
                ).build()
            signUpRequestLauncher.launch(intentSenderRequest)
        } catch (e: Throwable) {
            Logger.error(tag) {
                "Couldn't start One Tap UI: " +
                        e.localizedMessage
            }

            // If the One Tap UI cannot be launched, the error is logged and the classic screen is
            // tried instead, so the flow does not stop here.
            oneTapLauncher?.launch(fragment.loginParams)
        }
    }

    /**
     * Handles what the One Tap UI returned. A credential with an ID token goes straight to the
     * server login; one without a token falls back to the classic screen; an ApiException ends the
     * flow with a failure result.
     */
    private fun handleLegacyOneTapResult(
        oneTapClient: SignInClient,
        fragment: LoadFragment,
        result: ActivityResult,
    ) {
        try {
            val credential = oneTapClient.getSignInCredentialFromIntent(result.data)
            val idToken = credential.googleIdToken
            if (idToken != null) {

                Logger.log(tag) {
                    "one tap login success"
                }
                loginToServerByGoogleToken(fragment, idToken)
            } else {
                Logger.log(tag) {
                    "one tap login failed"
                }
                oneTapLauncher?.launch(fragment.loginParams)
            }
        } catch (e: ApiException) {
            // Every branch sets error, which is why the non-null assertions below hold. Example: a
            // network failure gives code CommonStatusCodes.NETWORK_ERROR with message "network
            // error", and that pair is what the activity result carries.
            val retData = when (e.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> {
                    Log.d(tag, "One-tap encountered a network error.")
                    GoogleLoginVerifyResult(
                        success = false,
                        null,
                        LoginError(
                            e.statusCode,
                            "network error"
                        )
                    )
                }

                CommonStatusCodes.CANCELED -> {
                    Log.d(tag, "One-tap dialog was closed.")
                    GoogleLoginVerifyResult(success = false, null, LoginError(
                        e.statusCode, "cancle"))
                }

                else -> {
                    Log.d(
                        tag, "Couldn't get credential from result."
                                + " (${e.localizedMessage})"
                    )
                    GoogleLoginVerifyResult(
                        success = false,
                        null,
                        LoginError(
                            e.statusCode, "Couldn't get credential from result."
                                    + " (${e.localizedMessage})"
                        )
                    )
                }
            }
            fragment.activity?.apply {
                val res = Intent().also {
                    it.putExtra("LOGIN_VERIFY_RESULT", LoginVerifyResult(false,
                        LoginType.GOOGLE, null, retData.error!!.errorCode, retData.error!!.message))
                    setResult(Activity.RESULT_OK, it)
                }
            }
            FragmentUtils.finish(fragment)
        }
    }

    /**
     * Receives the classic screen's result through oneTapContract. A null result or missing
     * account finishes the fragment with the error's code and message, falling back to -1 and the
     * login_failed string when no error is present. An account whose idToken is null is still
     * passed on, as an empty string.
     */
    private fun onOneTapResult(fragment: LoadFragment, result: GoogleLoginVerifyResult?) {
        val account = result?.account
        if (account == null) {
            fragment.activity?.apply {
                val res = Intent().also {
                    it.putExtra("LOGIN_VERIFY_RESULT", LoginVerifyResult(false,
                        LoginType.GOOGLE, null, result?.error?.code ?: -1,
                        result?.error?.message ?: ColorUtils.getString(R.string.login_failed)))
                    setResult(Activity.RESULT_OK, it)
                }
            }
            FragmentUtils.finish(fragment)
            // Returning here keeps a finished fragment from also starting the server login.
            return
        }

        Logger.log(tag) {
            "get google account success\n" +
                    "account.displayName:${account.displayName}\n" +
                    "+account.id:${account.id}\n"
        }
        // 跟后台交互登陆

        loginToServerByGoogleToken(fragment, account.idToken ?: "")
    }

    /**
     * Runs the server login inside the fragment's lifecycleScope, so the coroutine is cancelled if
     * the fragment is destroyed first. Every path sets a LoginVerifyResult and then hides loading
     * and finishes the fragment.
     */
    private fun loginToServerByGoogleToken(fragment: LoadFragment, idToken: String) {
        fragment.showLoading(fragment, LoadingState())
        fragment.lifecycleScope.launch {
            Logger.log(tag) {
                "start loginToServerByGoogleToken"
            }
            // requestFirebaseToken returns at once with a Deferred; the await below suspends until
            // the Firebase callbacks complete it. An empty string means failure, and awaiting
            // again later returns the same stored value.
            val firebaseToken = requestFirebaseToken(fragment, idToken)
            if (firebaseToken.await().isNotEmpty()) {
                // Only the network call runs on Dispatchers.IO; the rest of the coroutine resumes
                // on the lifecycleScope's main-thread dispatcher.
                val res = withContext(Dispatchers.IO) {
                    AccountApi.loginByAuthToken(LoginType.GOOGLE.code, firebaseToken.await())
                }
                // On success the user from requireData is handed to AccountManager first, then
                // packed into a success LoginVerifyResult.
                if (res.isSuccess()) {
                    AccountManager.onUserLogin(res!!.requireData(), LoginFrom.Google);
                    fragment.activity?.apply {
                        val resIntent = Intent().also {
                            it.putExtra("LOGIN_VERIFY_RESULT", LoginVerifyResult(true,
                                LoginType.GOOGLE, res!!.requireData()))
                            setResult(Activity.RESULT_OK, it)
                        }
                    }
                } else {
                    // Error handling is not run now but deferred to a listener that fires when an
                    // activity resumes, since this fragment finishes a few lines later.
                    addActivityResumedListener { activity ->
                        releaseResultOnError(res, activity)

                        return@addActivityResumedListener true
                    }

                    // Server failures report code -1002, together with the server's error message
                    // and any data the response carried.
                    fragment.activity?.apply {
                        val resIntent = Intent().also {
                            it.putExtra(
                                "LOGIN_VERIFY_RESULT", LoginVerifyResult(
                                    false,
                                    LoginType.GOOGLE, res?.data, -1002, res?.error?.message
                                )
                            )
                            setResult(Activity.RESULT_OK, it)
                        }
                    }
                }
            } else {
                // An empty Firebase token ends here without any server call, also with code -1002
                // but with the generic login_failed message.
                fragment.activity?.apply {
                    val res = Intent().also {
                        it.putExtra(
                            "LOGIN_VERIFY_RESULT", LoginVerifyResult(
                                false,
                                LoginType.GOOGLE, null, -1002, ColorUtils.getString(R.string.login_failed)
                            )
                        )
                        setResult(Activity.RESULT_OK, it)
                    }
                }
            }
            // Both calls sit after the branches, so the loading state is cleared and the fragment
            // finishes on every path.
            fragment.hideLoading(fragment)
            FragmentUtils.finish(fragment)
        }

    }

    /**
     * Passes a non-null API result to ErrorHandler and skips a null one; always returns true.
     */
    private fun releaseResultOnError(result: ApiResult<UserBean>?, activity: Activity): Boolean {
        result?.run {
            ErrorHandler.handle(this)
        }
        return true
    }

    /**
     * Exchanges the Google ID token for a Firebase ID token through Firebase Auth. The Deferred is
     * returned before any callback runs. Each branch completes it: with the token on success, or
     * with an empty string when sign-in fails, there is no user, or fetching the token fails.
     */
    private suspend fun requestFirebaseToken(fragment: LoadFragment, idToken: String): Deferred<String> {

        Logger.log(tag) {
            "getFirebaseTokeByGoogleToken"
        }
        val deferred = CompletableDeferred<String>()

        // The null second argument means only the ID token is supplied, with no access token.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        credential.provider
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Logger.log(tag) {
                        "firebase sign in success:$task"
                    }
                    val user = task.result.user

                    if (user != null) {
                        // Passing true forces a fresh token from Firebase instead of a cached one.
                        val token = user.getIdToken(true)
                        token?.addOnCompleteListener { taskToken ->
                            if (taskToken.isSuccessful) {
                                Logger.log(tag) {
                                    "firebase token success"
                                }

                                // A successful task with a null result or null token still
                                // completes with the empty string, which the caller treats as
                                // failure.
                                deferred.complete(
                                    taskToken?.result?.token ?: ""
                                )
                            } else {
                                Logger.log(tag) {
                                    "firebase token failed"
                                }
                                deferred.complete("")
                            }
                        } ?: deferred.complete("")
                    } else {
                        deferred.complete("")
                    }
                } else {
                    Logger.log(tag) {
                        "firebase sign in failed"
                    }
                    deferred.complete("")
                }
            }
        return deferred
    }
}
