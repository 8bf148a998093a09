/*
 * Hosts a child crop fragment and, once the crop is done, uploads the cropped image, optionally
 * runs subject detection on it, and hands the outcome back to the host activity through setResult
 * before closing itself. onViewCreated2 reads the parcelable param and adds the crop fragment
 * under the tag "UCropFragment". cropImage asks that child to crop and save, which ends in
 * onCropFinish. cancelCrop and back interception call onCropFinish(null) instead. Analytics events
 * take their page context from the delegate, which is attached to this fragment before the child
 * is added.
 */
package creator.crop

import app.analytics.Event
import app.paging.LoadFragment
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.resString
import com.pelneren.moss.common.util.showToast
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import coroutine.mainDispatcher as appDispatcher
import cropper.CropFragmentFactory
import creator.image.vm.CropViewModel
import databinding.CropBinding
import event.EventModel
import app.creator.facedetect.FaceDetectFailDialog
import app.creator.facedetect.PageArgs
import app.generation.CreateType
import app.generation.ImageData
import app.generation.UgcCropParam
import app.generation.UgcCropResult
import log.Logger
import app.common.util.ImageTypeResolver
import fragment.params.FragmentEventParams
import app.ui.ViewModelHost
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class UgcCropImageFragment :
    LoadFragment(),
    UCropFragmentCallback,
    ViewModelHost<EventModel> {

    companion object {
        private const val TAG = "UgcCropImageFragment"
    }

    /**
     * Shared holder for event params and event model; the ViewModelHost overrides below only
     * forward to it.
     */
    private val mixinDelegate = FragmentEventParams<EventModel>()

    /**
     * The extension and the override below would both compile to attachFragment(Fragment) on the
     * JVM, so the JvmName gives the extension a distinct name.
     */
    @JvmName("attachSelf")
    fun Fragment.attachFragment() {
        mixinDelegate.attachFragment(this)
    }

    override fun eventParams(): Map<String, Any> = mixinDelegate.eventParams()

    override fun eventModel(): EventModel? = mixinDelegate.eventModel()

    override fun attachFragment(fragment: Fragment) = mixinDelegate.attachFragment(fragment)

    /**
     * Returns the property declared on the next line, so both forms give "edit_image_page".
     */
    override fun pageName(): String = pageName

    override val pageName: String = "edit_image_page"

    override fun getLayoutId(): Int = CreatorRes.LayoutIds.creator_image_crop_fragment

    /**
     * Read once, on first access; null when there are no arguments or the key is absent.
     */
    private val cropParam by lazy {
        arguments?.getParcelable<UgcCropParam>("_key_crop_param")
    }

    // Falls back to an empty I2V param so the view model can still be created without arguments
    override val viewModel: CropViewModel by viewModels {
        // A missing param never reaches cropping, because onViewCreated2 closes the page before
        // adding the child.
        cropParam?.let { CropViewModel.CropViewModelFactory(it) }
            ?: CropViewModel.CropViewModelFactory(
                UgcCropParam(
                    type = CreateType.I2V,
                    srcUri = Uri.EMPTY,
                    destUri = Uri.EMPTY
                )
            )
    }

    /**
     * The 1.0 by 1.0 aspect ratio makes the crop square. The cropped image is written as JPEG to
     * outputUri.
     */
    private fun createCropFragment(inputUri: Uri, outputUri: Uri): Fragment {
        val options = Bundle().apply {
            putParcelable(UCrop.EXTRA_INPUT_URI, inputUri)
            putParcelable(UCrop.EXTRA_OUTPUT_URI, outputUri)
            putBoolean(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false)
            putIntArray(UCrop.Options.EXTRA_ALLOWED_GESTURES, intArrayOf(1, 0, 0))
            putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 1.0F)
            putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 1.0F)
            putString(
                UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME,
                "JPEG"
            )
        }
        return CropFragmentFactory.newInstance(options)
    }

    fun cancelCrop() {
        onCropFinish(null)
    }

    /**
     * Looks up the child by the same tag used in onViewCreated2; if the child isn't there, the
     * safe cast makes this a no-op.
     */
    fun cropImage() {
        (childFragmentManager.findFragmentByTag("UCropFragment") as? UCropFragment)?.cropAndSaveImage()
    }

    /**
     * Always consumes the back action and finishes with the same cancelled result as cancelCrop.
     */
    override fun shouldIntercept(): Boolean {
        onCropFinish(null)
        return true
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // Without a param the page closes before any child fragment is created.
        val param = cropParam
        if (param == null) {
            FragmentUtils.closeFragment(this)
            return
        }
        // Called with this fragment as receiver, so the delegate is attached before any event is
        // tracked.
        attachFragment()
        childFragmentManager.beginTransaction()
            .add(
                CreatorRes.ViewIds.crop_container,
                createCropFragment(param.srcUriValue, param.destUriValue),
                "UCropFragment"
            )
            .commit()
    }

    override fun createBinding(view: View): ViewBinding {
        return CropBinding.bind(view).apply {
            // The view lifecycle owner lets bindings observe data only while the view exists;
            // executePendingBindings applies them at once rather than on the next frame.
            this.lifecycleOwner = viewLifecycleOwner
            this.listener = this@UgcCropImageFragment
            this.executePendingBindings()
        }
    }

    /**
     * The base loading hook is left empty here.
     */
    override fun loadingProgress(loading: Boolean) = Unit

    /**
     * Relies on createBinding having returned a CropBinding.
     */
    override val binding: CropBinding
        get() = super.binding as CropBinding

    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        Logger.debug(TAG) { "onCropFinish result: $result" }
        // A null result (cancel or back) and a non-OK code both report RESULT_CANCELED with an
        // empty output URI, then close.
        if (result == null || result.mResultCode != Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_CANCELED, Intent().apply {
                putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.EMPTY)
            })
            FragmentUtils.closeFragment(this)
            return
        }

        // A successful crop that yields no usable output URI is treated like a cancel.
        val resultUri = UCrop.getOutput(result.mResultData)
        if (resultUri == null || resultUri == Uri.EMPTY) {
            activity?.setResult(Activity.RESULT_CANCELED, Intent().apply {
                putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.EMPTY)
            })
            FragmentUtils.closeFragment(this)
            return
        }

        // Runs on the main dispatcher inside lifecycleScope, so the work is cancelled when the
        // fragment's lifecycle ends.
        lifecycleScope.launch(appDispatcher) {
            runWithLoading(resString(CreatorRes.StringIds.loading_image)) {
                // Called by the detection failure dialog; closes the page with an empty result when asked to
                fun finish(closePage: Boolean) {
                    // finish(false) sets no result and leaves the page open. finish(true) reports
                    // RESULT_OK but with an empty URI and no remote image extra.
                    if (closePage) {
                        activity?.setResult(
                            Activity.RESULT_OK,
                            Intent().apply { putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.EMPTY) }
                        )
                        FragmentUtils.closeFragment(this@UgcCropImageFragment)
                    }
                }

                // Upload duration is measured from here to when the event below is built.
                val uploadStartTime = SystemClock.elapsedRealtime()
                // fileScene is the param type's code, or null when the param is missing.
                val uploadResult = viewModel.uploadImage(
                    context = requireContext(),
                    uri = resultUri,
                    func = null,
                    category = 1088,
                    extraParams = mapOf("fileScene" to cropParam?.type?.code)
                )
                // result_type is 1 on success and 2 on failure. Missing strings are sent as "".
                Event(
                    "upload_image_result",
                    mapOf(
                        "function" to viewModel.getCropParam().type.value,
                        "result_type" to if (uploadResult.isSuccess) 1 else 2,
                        "error_message" to (uploadResult.errorMessage ?: ""),
                        "image_url" to (uploadResult.data?.url ?: ""),
                        "duration" to (SystemClock.elapsedRealtime() - uploadStartTime),
                        "image_type" to ImageTypeResolver.resolve(resultUri)
                    )
                ).trackFragment(this@UgcCropImageFragment)

                // On upload failure only a toast is shown; no result is set and the page stays
                // open.
                if (!uploadResult.isSuccess) {
                    showToast(uploadResult.errorMessage ?: resString(CreatorRes.StringIds.upload_failed))
                    return@runWithLoading
                }

                // Relies on a successful result always carrying data.
                val remoteImage = uploadResult.data!!

                // text serves as the image id below and as the detection input, so an empty value
                // is treated as an upload failure.
                if (remoteImage.text.isNullOrEmpty()) {
                    showToast(resString(CreatorRes.StringIds.upload_failed))
                    return@runWithLoading
                }

                Event(
                    "character_crop_confirm_click",
                    mapOf("image_url" to (remoteImage.url ?: ""))
                ).trackFragment(this@UgcCropImageFragment)

                // Without face detection the result carries an empty faceUrl and a null
                // subfaceUrl, and the page closes.
                if (!viewModel.getCropParam().isFaceDetect()) {
                    activity?.setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(
                            "_key_remote_image", UgcCropResult(
                                outLocalUri = resultUri,
                                ossImage = ImageData(
                                    id = remoteImage.text ?: "",
                                    url = remoteImage.url ?: "",
                                    faceUrl = "",
                                    subfaceUrl = null
                                )
                            )
                        )
                    })
                    FragmentUtils.closeFragment(this@UgcCropImageFragment)
                    return@runWithLoading
                }

                // The timer starts before awaitCompletion, so the reported detection duration
                // includes that wait.
                val detectStartTime = SystemClock.elapsedRealtime()
                awaitCompletion(resString(CreatorRes.StringIds.detecting_subject))

                // The non-null assertion holds because the empty check above already returned on
                // null or empty text.
                val detectResult = viewModel.detectSubject(
                    requireContext(),
                    remoteImage.text!!
                )
                // Unlike the upload event, failure here is 0, not 2. function is always S2V, and
                // subject_count simply mirrors success.
                Event(
                    "character_detection_result",
                    mapOf(
                        "function" to CreateType.S2V.value,
                        "result_type" to if (detectResult.isSuccess) 1 else 0,
                        "error_message" to (detectResult.errorMessage ?: ""),
                        "duration" to (SystemClock.elapsedRealtime() - detectStartTime),
                        "image_type" to ImageTypeResolver.resolve(resultUri),
                        "subject_count" to if (detectResult.isSuccess) 1 else 0
                    )
                ).trackFragment(this@UgcCropImageFragment)

                // On failure the dialog is shown in the child fragment manager, and its choice is
                // passed to finish. No result is set until then.
                if (!detectResult.isSuccess) {
                    this@UgcCropImageFragment.apply {
                        FaceDetectFailDialog.show(
                            fragment = childFragmentManager,
                            showChangePic = true,
                            pageArgs = PageArgs(cropParam?.type, pageName)
                        ) { finish(it) }
                    }
                    return@runWithLoading
                }
                // Detection data becomes subfaceUrl. It is the only difference from the result
                // built on the non-detection path.
                val subfaceUrl = detectResult.data

                activity?.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(
                        "_key_remote_image", UgcCropResult(
                            resultUri,
                            ossImage = ImageData(
                                id = remoteImage.text ?: "",
                                url = remoteImage.url ?: "",
                                faceUrl = "",
                                subfaceUrl = subfaceUrl
                            )
                        )
                    )
                })
                FragmentUtils.closeFragment(this@UgcCropImageFragment)
            }
        }
    }
}
