/*
 * Container activity that hosts BrariTorFragment and provides an ActivityResultContract for
 * launching it. A caller launches the contract with a BrariTorParam. newIntent stores that param
 * under KEY_DETECT_IMAGE along with any event model, and the fragment is built from this intent.
 * The fragment later returns a DetectedSubject under the same key, and parseResult reads it only
 * on RESULT_OK.
 */
package com.pelneren.moss.business.creator.impl.detect.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.pelneren.moss.common.ui.activity.ContainerActivity
import app.generation.BrariTorParam
import subject.DetectedSubject
import app.ui.setEventParams

class BrariTorActivity : ContainerActivity<BrariTorFragment>() {

    /**
     * Immersive mode follows this constant, so the screen is always immersive.
     */
    private val allowEdgeBack = true
    override fun isImmersive(): Boolean
        = allowEdgeBack

    override fun createFragment(): BrariTorFragment {
        return BrariTorFragment.fromIntent(intent)
    }


    companion object {
        /**
         * The same key carries the input BrariTorParam and the returned DetectedSubject.
         */
        const val KEY_DETECT_IMAGE = "key_detect_image"

        fun newIntent(context: Context, param: BrariTorParam): Intent {
            return Intent(context, BrariTorActivity::class.java).also {
                it.putExtra(KEY_DETECT_IMAGE, param)
                // Event parameters are copied only when the param carries an event model.
                param.eventModel?.let { eventModel -> it.setEventParams(eventModel) }
            }
        }


        /**
         * Returns the same contract as getResultContract; each call builds a new contract object.
         */
        fun createContract() = getResultContract()

        fun getResultContract(): ActivityResultContract<BrariTorParam, DetectedSubject?> =
            object : ActivityResultContract<BrariTorParam, DetectedSubject?>() {
                override fun createIntent(context: Context, input: BrariTorParam): Intent {
                    return newIntent(context, input)
                }

                override fun parseResult(resultCode: Int, intent: Intent?): DetectedSubject? {
                    return if (resultCode == Activity.RESULT_OK && intent != null) {
                        // Reads the DetectedSubject that the fragment stored under the input key.
                        // Any other result code, or a missing intent such as the canceled result
                        // after a back press, gives null.
                        intent.getParcelableExtra(KEY_DETECT_IMAGE)
                    } else {
                        null
                    }
                }

            }
    }
}
