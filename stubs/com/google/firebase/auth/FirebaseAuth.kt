/*
 * Stand-in for Firebase Auth (a sign-in service; firebase-auth is not served): the members the
 * Google login calls. Signing in with a Google credential succeeds when it carries an ID token,
 * and the signed-in user's id is derived from that token, so the same Google account is the same
 * user every time; the user's ID token is "firebase:<uid>". The tasks are real Play services tasks.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.security.MessageDigest

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

open class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken)
}

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(val uid: String) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult("firebase:$uid"))
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val idToken = credential.idToken
        if (idToken.isNullOrEmpty()) return Tasks.forException(IllegalArgumentException("The credential has no ID token"))
        val digest = MessageDigest.getInstance("SHA-256").digest(idToken.toByteArray(Charsets.UTF_8))
        val user = FirebaseUser(digest.take(10).joinToString("") { "%02x".format(it) })
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
