/*
 * Screen that runs subject detection on an image passed in through its arguments, lists the
 * subjects found and hands the confirmed one back to the launching activity. On view creation it
 * closes if the parameter is missing; otherwise it registers LiveData observers on
 * BrariTorViewModel and launches detection in lifecycleScope. A tap in the subject layout goes to
 * the view model, and its selectedSubject LiveData then drives highlighting and tracking.
 * confirmSelection saves the subject, sets the activity result under KEY_DETECT_IMAGE and pops
 * back. An error state opens a fail dialog whose positive choice can post an image event before
 * leaving.
 */
package com.pelneren.moss.business.creator.impl.detect.ui

import app.analytics.Event
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.gone
import com.pelneren.moss.common.util.isAlive
import com.pelneren.moss.common.util.popBack
import com.pelneren.moss.common.util.resString
import com.pelneren.moss.common.util.safeCall
import com.pelneren.moss.common.util.toast
import com.pelneren.moss.common.util.visible
import databinding.CreatorSubjectDetectFragmentBinding
import databinding.CreatorSubjectDetectRootBinding
import coroutine.AppDispatchers.main as mainDispatcher
import org.greenrobot.eventbus.EventBus
import app.creator.facedetect.FaceDetectFailDialog
import app.creator.facedetect.PageArgs
import app.generation.CreateType
import app.generation.BrariTorParam
import image.ImageSelectEvent as ImageFrameEvent
import kotlinx.coroutines.launch
import app.paging.ErrorState
import app.paging.LoadFragment
import app.paging.LoadingState
import app.paging.UiState
import fragment.params.FragmentEventParams
import subject.DetectedSubject
import app.braritor.BrariTorViewModel
import event.EventModel
import app.ui.ViewModelHost

class BrariTorFragment : LoadFragment() {

    /**
     * Holds the page's event parameters; it is attached in onCreate through bindEventParams and
     * read through getEventParams and getEventModel.
     */
    private val pageDelegate = FragmentEventParams<EventModel>()

    override fun getLayoutId() = R.layout.creator_subject_detect_fragment

    override val pageName: String
        get() = "character_detection_page"

    /**
     * Read from the arguments on first use; onViewCreated2 checks it for null before detection can
     * use it.
     */
    private val detectParam by lazy {
        initDetectParam()
    }

    private fun initDetectParam(): BrariTorParam? {
        return safeCall {
            readDetectParam()
        }
    }

    private fun readDetectParam(): BrariTorParam? {
        return requireArguments().getParcelable(BrariTorActivity.KEY_DETECT_IMAGE)
    }

    /**
     * Built lazily on the first emptyView access, inflated with the host context and bound back to
     * this fragment.
     */
    private val rootView: View by lazy {
        inflateRoot()
    }

    private fun inflateRoot(): View {
        val binding = CreatorSubjectDetectRootBinding.inflate(LayoutInflater.from(getHostContext()))
        binding.fragment = this
        return binding.root
    }

    /**
     * Constructed as a field, so each fragment instance owns its own view model.
     */
    override val viewModel: BrariTorViewModel = BrariTorViewModel()

    override val binding: CreatorSubjectDetectFragmentBinding
        get() = super.binding as CreatorSubjectDetectFragmentBinding

    override val emptyView
        get() = rootView

    companion object {
        const val TAG: String = "BrariTorFragment"

        /**
         * Copies the param from the activity intent into the arguments under the same key, where
         * readDetectParam looks for it. A missing extra stores null, and onViewCreated2 then
         * closes the page.
         */
        fun fromIntent(intent: Intent): BrariTorFragment {
            return BrariTorFragment().also { fragment ->
                fragment.arguments = bundleOf(
                    BrariTorActivity.KEY_DETECT_IMAGE to intent.getParcelableExtra<BrariTorParam>(
                        BrariTorActivity.KEY_DETECT_IMAGE
                    )
                )
            }
        }
    }

    private fun onUiStateChanged(uiState: UiState?) {
        // ErrorState and LoadingState both keep the state view and bottom bar visible, but only an
        // error also opens the fail dialog; any other state, including null, hides both.
        if (uiState is ErrorState) {
            showDetectFailDialog()
            binding.stateView.visible()
            binding.bottomBar.visible()
        } else if (uiState is LoadingState) {
            binding.stateView.visible()
            binding.bottomBar.visible()
        } else {
            binding.stateView.gone()
            binding.bottomBar.gone()
        }
    }

    private fun onCharacterIdSelected(characterId: String) {
        viewModel.selectSubjectByCharacterId(characterId)
    }

    private fun onSubjectsLoaded(subjects: List<DetectedSubject>?) {
        binding.subjectLayout.setSubjects(subjects!!)
    }

    private fun onSubjectChosen(subject: DetectedSubject) {
        // Tracked with the selected image URL; the function value falls back to S2V's when the
        // param or its type is null.
        Event(
            "character_choose_click", mapOf(
                "image_url" to subject.imageUrl,
                "function" to (detectParam?.type?.value ?: CreateType.S2V.value)
            )
        ).trackFragment(this)

        binding.subjectLayout.setSelectedSubject(subject.subject)
    }

    private fun onImageUrlLoaded(imageUrl: String?) {
        var mImageUrl: String
        // Drop the query part of the url
        if (imageUrl!!.contains("?")) {
            // Cuts at the first question mark, so a.jpg?w=100 becomes a.jpg; a URL without one is
            // passed through unchanged.
            mImageUrl = imageUrl.substring(0, imageUrl.indexOf("?"))
        } else {
            mImageUrl = imageUrl
        }
        binding.subjectLayout.setImageUrl(mImageUrl)
    }

    fun confirmSelection() {
        // Reads the current LiveData value, so a tap before any selection only shows the tip
        // toast.
        val subject = viewModel.selectedSubject.value
        if (subject == null) toast(resString(R.string.creator_subject_detect_select_tip))
        else {
            Event(
                "character_choose_confirm_click", mapOf(
                    "image_url" to viewModel.selectedSubject.value?.imageUrl.orEmpty(),
                    "function" to (detectParam?.type?.value ?: CreateType.S2V.value)
                )
            ).trackFragment(this)
            // Saved before the result is set and the page is popped.
            viewModel.saveToCharacterLib(listOf(subject.subject))

            activity?.apply {
                setResult(Activity.RESULT_OK, Intent().also {
                    // Returns a copy whose characterId is replaced with
                    // viewModel.detectedCharacterId, under the same key that BrariTorActivity's
                    // contract reads.
                    it.putExtra(BrariTorActivity.KEY_DETECT_IMAGE, subject.copy(characterId = viewModel.detectedCharacterId))
                })
            }
            popBack()
        }
    }

    private fun detectSubject() {
        lifecycleScope.launch {
            // Only reached after onViewCreated2 found detectParam non-null; passes this fragment
            // along with the image and the type.
            viewModel.detectSubject(detectParam!!.image, this@BrariTorFragment, detectParam!!.type)
        }
    }

    fun dismissPage() {
        popBack()
    }

    private fun observeViewModel() {
        viewModel.subjectList.observe(viewLifecycleOwner) {
            onSubjectsLoaded(it)
        }
        viewModel.selectedSubject.observe(viewLifecycleOwner) {
            onSubjectChosen(it)
        }
        viewModel.imageUrl.observe(viewLifecycleOwner) {
            onImageUrlLoaded(it)
        }
        viewModel.state.observe(viewLifecycleOwner) {
            onUiStateChanged(it)
        }
        binding.subjectLayout.setOnSubjectSelectedListener {
            onCharacterIdSelected(it)
        }
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // With no parameter there is nothing to detect, so the page closes before any observers
        // are registered or detection starts.
        if (detectParam == null) {
            popBack()
            return
        }

        // Observers are registered first, and detection is launched after them.
        observeViewModel()
        detectSubject()
    }

    private fun showDetectFailDialog() {
        // Runs on the main dispatcher and returns early when isAlive() reports false, so no dialog
        // is attached in that case.
        lifecycleScope.launch(mainDispatcher()) {
            if (!isAlive()) return@launch

            FaceDetectFailDialog.show(
                childFragmentManager,
                true,
                PageArgs(detectParam?.type, pageName)
            ) {
                // A true callback flag takes the change-character path; false leaves the page
                // open.
                if (it) onChangeCharacter()
            }
        }
    }

    private fun onChangeCharacter() {
        Event(
            "change_character_click", mapOf(
                "function" to (detectParam?.type?.value ?: CreateType.S2V.value)
            )
        ).trackFragment(this)

        // Posts to the default EventBus only when the param asks for it; the page closes either
        // way.
        if (detectParam?.postChangeEvent == true) {
            EventBus.getDefault().post(ImageFrameEvent())
        }

        popBack()
    }

    /**
     * An extension on Fragment declared inside this class, so onCreate can call it with this
     * fragment as the receiver.
     */
    fun Fragment.bindEventParams() = pageDelegate.attachFragment(this)

    fun getEventParams() = pageDelegate.eventParams()

    fun getEventModel() = pageDelegate.eventModel()

    /**
     * Sets this fragment and the view lifecycle owner on the binding, then runs pending bindings
     * at once so the layout starts with them applied.
     */
    override fun createBinding(view: View): CreatorSubjectDetectFragmentBinding =
        CreatorSubjectDetectFragmentBinding.bind(view).also {
            it.fragment = this
            it.lifecycleOwner = viewLifecycleOwner
            it.executePendingBindings()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the event-parameter delegate once per creation, after the base onCreate has
        // run.
        bindEventParams()
    }
}
