package app.common.util

import android.app.Activity

/** Opens the app's main page from an entry page (splash, route) that holds nothing else beneath it. */
fun Activity.install() = ApkInstaller.launchMain(this) {}
