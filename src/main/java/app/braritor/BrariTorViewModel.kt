/*
 * Runs subject detection on an image and exposes the outcome as LiveData for the UI. detectSubject
 * shows a loading state, calls UgcRepo, records an analytics event, then drops boxes smaller than
 * a density-scaled threshold. It ends in either a content state with a list and a chosen subject,
 * or an error state. selectSubjectByCharacterId reads the list stored by detectSubject, so it only
 * has an effect after a successful detection.
 */
package app.braritor

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.analytics.Event
import app.common.util.postOrSetValue
import app.AppContext
import coroutine.AppDispatchers
import subject.DetectedSubject
import app.detect.model.SubjectBox
import app.generation.CreateType
import app.generation.ImageData
import network.result.isSuccess as isSucceeded
import network.result.requireData
import app.paging.ContentState
import app.paging.ErrorState
import app.paging.LoadingState
import app.paging.StateViewModel
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.getDensity
import com.pelneren.moss.common.util.getDrawable
import com.pelneren.moss.common.util.getString
import creator.repo.UgcRepo
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import log.Logger

class BrariTorViewModel : StateViewModel() {
    val imageUrl = MutableLiveData<String>()
    val selectedSubject = MutableLiveData<DetectedSubject>()
    val subjectList = MutableLiveData<List<DetectedSubject>>()

    // Minimum width and height a detected subject box must reach
    val threshold = 30 * min(
        getDensity(AppContext.application),
        3f
    )

    /**
     * Set only after a successful detection with at least one subject kept; on error it keeps the
     * value from the previous run.
     */
    var detectedCharacterId : String? = null

    suspend fun detectSubject(image: ImageData, from: Fragment, createType: CreateType) {
        imageUrl.postOrSetValue(image.url)
        state.postOrSetValue(
            LoadingState(
                content = getString(R.string.subject_detect_loading),
                dismissible = false,
                icon = getDrawable(R.drawable.subject_detect_loading),
            )
        )

        // Elapsed realtime is taken just before the repository call, so the tracked duration
        // covers only the detection request.
        val startTime = SystemClock.elapsedRealtime()
        val result = UgcRepo.detectSubject(image.id)

        // Tracked for both outcomes before any state change. On failure, a missing result or error
        // message falls back to "no subject detected", and the subject count falls back to 0.
        Event(
            "character_detection_result",
            mapOf(
                "function" to createType.value,
                "result_type" to if (result.isSucceeded()) 1 else 0,
                "error_message" to if (result.isSucceeded()) "" else result?.error?.message ?: "no subject detected",
                "duration" to SystemClock.elapsedRealtime() - startTime,
                "image_type" to image.imageType.toString(),
                "subject_count" to (result?.data?.subjects?.size ?: 0),
            )
        ).trackFragment(from)

        // A null result or a failed result both lead to ErrorState.
        if (result != null && result.isSuccess) {
            val detectData = result.requireData()
            val subjects = detectData.subjects
            // A null subjects list becomes empty, so a response without subjects is handled the
            // same way as one where every box is too small.
            val filterList = subjects?.filter { isLargeEnough(it.box) } ?: emptyList()

            // Returns early without touching subjectList or selectedSubject, so observers keep the
            // previous detection's values.
            if (filterList.isNullOrEmpty()) {
                // error
                state.postOrSetValue(ErrorState())
                return
            }

            state.postOrSetValue(ContentState())
            Logger.d("BrariTorViewModel") { "detectSubjectList: $filterList" }
            subjectList.postOrSetValue(filterList)
            // Prefers the subject whose characterId equals the image id; otherwise it takes the
            // first kept subject. first() cannot throw because the list is non-empty here.
            selectedSubject.postOrSetValue(filterList.firstOrNull { it.characterId == image.id }
                ?: filterList.first())
            detectedCharacterId = detectData.characterId
        } else {
            state.postOrSetValue(ErrorState())
        }
    }

    fun saveToCharacterLib(characterIds: List<String>) {
        // Uses a new background scope, so this call returns at once and the save's result is not
        // observed.
        CoroutineScope(AppDispatchers.background()).launch {
            UgcRepo.saveToCharacterLib(characterIds = characterIds)
        }
    }

    fun selectSubjectByCharacterId(characterId: String) {
        // Does nothing if no list has been loaded yet or no subject has that id.
        val subject = subjectList.value?.firstOrNull { it.characterId == characterId } ?: return
        selectedSubject.postOrSetValue(subject)
    }

    /**
     * A null box is rejected. Both sides must reach the threshold: with a threshold of 60, an
     * 80x50 box fails. The density is capped at 3, so the threshold never exceeds 90.
     */
    fun isLargeEnough(box: SubjectBox?): Boolean {
        if (box == null) {
            return false
        }
        return box.width >= threshold && box.height >= threshold
    }
}
