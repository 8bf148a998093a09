/*
 * Supplies an inert CreateFlow in which each operation returns at once, ignores its arguments and
 * never invokes its callback. The step handlers it returns behave the same way. The lifecycle and
 * config methods defer to the interface defaults, so createConfig yields a DefaultCreateConfig.
 */
package app.creation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.bean.AgentInfo
import app.common.util.ApiResponse
import app.generation.CreateParam2
import app.generation.CreateStepHandler
import app.generation.ImageData
import app.generation.SelectImageParam
import app.generation.BrariTorParam
import app.generation.UgcCropParam
import app.generation.UgcCropResult
import config.CreateConfig
import event.EventModel
import subject.DetectedSubject
import service.ServiceBinding2

/**
 * 创作业务留空
 */
@ServiceBinding2(CreateFlow::class)
class DefaultCreateFlow : CreateFlow {

    /**
     * The index, image list and option are all ignored.
     */
    override fun previewImage(context: Context, index: Int, image: List<ImageData>, option: SelectImageParam) {
        //NOOP

    }

    /**
     * This delegates to the interface default, whose body is empty.
     */
    override fun initialize(context: Context, eventModel: EventModel?) {
        super.initialize(context, eventModel)
    }

    override fun prepare() {
        super.prepare()
    }

    /**
     * Returns without calling the callback, so a caller waiting on an ApiResponse never receives
     * one.
     */
    override fun selectImage(
        param: SelectImageParam,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: ((ApiResponse<ImageData>) -> Unit)?
    ) = Unit

    override fun startNewCreateProcess(
        param: CreateParam2,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: (() -> Unit)?
    ) = Unit

    override fun openCreatePage(
        activity: FragmentActivity,
        param: CreateParam2,
        eventModel: EventModel?,
        callback: (() -> Unit)?
    ) = Unit

    /**
     * Builds a new handler on every call and does not keep the fragment.
     */
    override fun createFragmentStepHandler(fragment: Fragment): CreateStepHandler {
        return NoOpStepLauncher()
    }

    override fun openRecreatePage(
        activity: FragmentActivity,
        generateAssetBean: AgentInfo,
        eventModel: EventModel?,
        callback: (() -> Unit)?
    ) = Unit

    /**
     * Returns a different no-op class from the fragment variant, but the two behave identically.
     */
    override fun createActivityStepHandler(activity: FragmentActivity): CreateStepHandler {
        return NoOpStepPicker()
    }

    /**
     * Each call produces a fresh DefaultCreateConfig through the interface default.
     */
    override fun createConfig(): CreateConfig {
        return super.createConfig()
    }

    override fun release() = Unit

    class NoOpStepLauncher : CreateStepHandler {
        /**
         * Neither callback is ever invoked, so no crop result or detected subject reaches the
         * caller.
         */
        override fun startCrop(param: UgcCropParam, callback: (UgcCropResult) -> Unit) = Unit
        override fun startBrariTor(param: BrariTorParam, callback: (DetectedSubject?) -> Unit) = Unit
    }

    class NoOpStepPicker : CreateStepHandler {
        override fun startCrop(param: UgcCropParam, callback: (UgcCropResult) -> Unit) = Unit
        override fun startBrariTor(param: BrariTorParam, callback: (DetectedSubject?) -> Unit) =
            Unit
    }
}
