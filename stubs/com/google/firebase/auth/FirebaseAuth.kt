/*
 * Stand-in for Firebase Auth (a sign-in service; firebase-auth is not served): the members the
 * Google login calls. Signing in with a Google credential succeeds when it carries an ID token,
 * and the signed-in user's id is derived from that token, so the same Google account is the same
 * user every time; the user's email is the Google ID token's "email" claim (a JSON Web Token's, read
 * without checking its signature), and the user's ID token is an unsigned JSON Web Token with the
 * claims "user_id" and "email". The tasks are real Play services tasks.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Base64

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

open class AuthCredential internal constructor(val provider: String, internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com", idToken)
}

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val claims = JsonObject().apply { addProperty("user_id", uid); addProperty("email", email) }
        return Tasks.forResult(GetTokenResult("e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().toByteArray()) + "."))
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val idToken = credential.idToken
        if (idToken.isNullOrEmpty()) return Tasks.forException(IllegalArgumentException("The credential has no ID token"))
        val digest = MessageDigest.getInstance("SHA-256").digest(idToken.toByteArray(Charsets.UTF_8))
        val email = runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(idToken.split('.')[1]))).asJsonObject.get("email")?.asString }.getOrNull()
        val user = FirebaseUser(digest.take(10).joinToString("") { "%02x".format(it) }, email)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
