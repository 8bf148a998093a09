/*
 * Stand-in for Firebase's `Firebase` entry object (firebase-common 20.2.0 in the build predates it);
 * the Firebase Auth stand-in hangs its `auth` extension on it.
 */
package com.google.firebase

object Firebase
