/*
 * Shows a square, circle-masked uCrop fragment for the image described by CropParams from the
 * intent, and returns the crop result to the caller. onCreate reuses a fragment already in the
 * container after recreation, or builds one from the params, and closes at once if neither is
 * possible. The confirm button asks the fragment to crop and save. uCrop then calls onCropFinish,
 * which sets the result, finishes the page, and deletes the input file on a background dispatcher.
 */
package com.pelneren.moss.business.user.impl.ui.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.commit
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.business.user.impl.ui.crop.ImageCropLauncher.CropParams
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.pelneren.moss.common.util.ColorUtils
import coroutine.AppDispatchers
import files.toFileOrNull
import app.common.util.clearLightStatusBar
import databinding.ActivityImageCropBinding

class ImageCropActivity : BaseActivity(), UCropFragmentCallback {

    companion object {
        const val ARGS = "ARGS"

        private fun readCropParams(activity: ImageCropActivity): CropParams? {
            // The as? cast gives null when the extra is missing or is another Parcelable type, and
            // then createCropFragment returns null.
            return activity.intent.getParcelableExtra<Parcelable>(ARGS) as? CropParams
        }

        fun createIntent(context: Context?, cropParams: CropParams): Intent {
            return Intent(context, ImageCropActivity::class.java).also {
                it.putExtra(ARGS, cropParams)
            }
        }
    }

    private var cropFragment: UCropFragment? = null
    override fun isImmersive(): Boolean = true
    override val transitionConfig: TransitionConfig = TransitionConfig()

    /**
     * cropParams delegates to this Lazy, so the intent is parsed only once, on first use.
     */
    private val cropParamsLazy = lazy {
        readCropParams(this)
    }

    val cropParams: CropParams? by cropParamsLazy

    private fun createCropFragment(): UCropFragment? {
        val params = cropParams ?: return null
        val uCrop = UCrop.of(params.uri, params.outputUri)
        // The options give a dimmed circle over a 1:1 frame with no grid, frame lines or bottom
        // controls, and quality 100 keeps compression as light as possible.
        val options = UCrop.Options().apply {
            setAllowedGestures(1, 0, 0) // UCropActivity.SCALE, NONE, NONE (UCropActivity is a support-library class)
            setCircleDimmedLayer(true)
            setShowCropGrid(false)
            setHideBottomControls(true)
            setShowCropFrame(false)
            withAspectRatio(1F, 1F)
            setCompressionQuality(100)
        }
        uCrop.withOptions(options)
        // Output is capped at 1024 by 1024 pixels, and the fragment bundle below repeats the same
        // cap.
        uCrop.withMaxResultSize(1024, 1024)
        // uCrop 2.2.0's getIntent names its support-library activity, which cannot load: the
        // fragment gets the same extras (the options, both addresses and the size cap) directly.
        return UCropFragment.newInstance(options.optionBundle.apply {
            putParcelable(UCrop.EXTRA_INPUT_URI, params.uri)
            putParcelable(UCrop.EXTRA_OUTPUT_URI, params.outputUri)
            putInt(UCrop.EXTRA_MAX_SIZE_X, 1024)
            putInt(UCrop.EXTRA_MAX_SIZE_Y, 1024)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(Color.BLACK)
        window.navigationBarColor = Color.BLACK
        window.clearLightStatusBar()
        val binding = ActivityImageCropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener(this::onBackClicked)
        binding.confirmButton.setOnClickListener(this::onConfirmClicked)
        val fragmentTag = "UCropFragment"
        // The container is checked first so that, after recreation, the restored fragment is
        // reused instead of a second one being added.
        cropFragment = supportFragmentManager.findFragmentById(R.id.crop_container) as? UCropFragment
            ?: createCropFragment()?.apply {
                supportFragmentManager.commit {
                    add(R.id.crop_container, this@apply, fragmentTag)
                }
            }
        if (cropFragment == null) {
            finish()
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onConfirmClicked(v: View) {
        cropFragment?.let { fragment ->
            fragment.cropAndSaveImage()
        }
    }

    override fun loadingProgress(showLoader: Boolean) = Unit

    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        // A null result is reported as RESULT_CANCELED with no data.
        setResult(result?.mResultCode ?: Activity.RESULT_CANCELED, result?.mResultData)
        finish()
        // The input image is deleted after the result is set, so callers cannot reuse
        // CropParams.uri afterwards. A uri that toFileOrNull cannot map to a file is left alone.
        CoroutineScope(AppDispatchers.background()).launch {
            ColorUtils.runInBackground {
                cropParams?.uri?.toFileOrNull()?.delete()
            }
        }
    }
}
