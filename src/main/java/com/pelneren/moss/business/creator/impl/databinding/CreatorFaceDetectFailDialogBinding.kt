/*
 * Binds the face-detect-fail dialog's views and routes its two buttons to [host]. Setting [host]
 * also starts observing its change-picture state, which shows or hides the confirm button.
 */
package com.pelneren.moss.business.creator.impl.databinding

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import app.creator.facedetect.FaceDetectFailDialog
import com.pelneren.moss.business.creator.impl.R

/** The face-detect-fail dialog: its sample icons, the change-picture button (shown when asked) and close. */
class CreatorFaceDetectFailDialogBinding private constructor(private val root: View) : ViewBinding {
    val iconContainer: LinearLayout = root.findViewById(R.id.icon_container)!!
    private val confirmButton: View = root.findViewById(R.id.face_detect_fail_confirm)!!
    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Set [lifecycleOwner] first: if it is still null when a host is set, the setter returns
     * before observing, and the confirm button keeps the visibility from the layout.
     */
    var host: FaceDetectFailDialog? = null
        set(value) {
            field = value
            value?.changePicState?.observe(lifecycleOwner ?: return) { confirmButton.visibility = if (it) View.VISIBLE else View.GONE }
        }

    init {
        confirmButton.setOnClickListener { host?.confirm() }
        root.findViewById<View>(R.id.face_detect_fail_close)!!.setOnClickListener { host?.close() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorFaceDetectFailDialogBinding(view)
    }
}
