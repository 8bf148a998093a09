package sharepanel

import android.app.Activity
import android.content.Intent
import share2.ShareModel
import share2.ShareType

/** Shares a model to the targets of [supportedTypes] from the share proxy page. */
interface SharePanelHandler {
    fun supportedTypes(): List<ShareType>

    /** False when it cannot share the model. */
    fun handleShare(activity: Activity, model: ShareModel, listener: SharePanelListener): Boolean

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}

interface SharePanelListener {
    fun onComplete(dark: Boolean)
}
