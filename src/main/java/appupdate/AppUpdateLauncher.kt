package appupdate

import androidx.appcompat.app.AppCompatActivity
import update.CheckVersionResp

/**
 * AppUpdateDialog looks this up via ServiceLocator when the user taps update.
 */
interface AppUpdateLauncher {

	/**
	 * Starts the update described by [task], requested from [dialog].
	 */
	fun launchUpdate(task: CheckVersionResp, dialog: AppUpdateDialog)

	/**
	 * Binds the launcher to [activity]; does nothing by default.
	 */
	fun bindActivity(activity: AppCompatActivity) {}

}
