/*
 * Defines the creation flow's contract: a prepare, initialize and release lifecycle around entry
 * points that select images, start a creation, open the create or recreate page, preview images
 * and build step handlers for a fragment or an activity. Only prepare, initialize and createConfig
 * have default bodies, so an implementation must supply every other member. Callbacks default to
 * null, so callers may omit them, and previewImage starts at index 0 unless given another index.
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
import config.CreateConfig
import config.DefaultCreateConfig
import event.EventModel

/**
 * 创作流程接口
 */
interface CreateFlow {

    /**
     * The default body is empty, so an implementation that does not override it does nothing here.
     */
    fun prepare() {

    }

    /** 初始化 */
    fun initialize(context: Context, eventModel: EventModel?) {

    }

    /** 创建配置 */
    fun createConfig(): CreateConfig = DefaultCreateConfig()

    /** 释放 */
    fun release()

    /** 选图 **/
    fun selectImage(
        param: SelectImageParam,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: ((ApiResponse<ImageData>) -> Unit)? = null
    )

    /** 开始创建图片 */
    fun startNewCreateProcess(
        param: CreateParam2,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: (() -> Unit)? = null
    )

    /** 打开创建页面 */
    fun openCreatePage(
        activity: FragmentActivity,
        param: CreateParam2,
        eventModel: EventModel?,
        callback: (() -> Unit)? = null
    )

    /** 创建StepHandler */
    fun createFragmentStepHandler(fragment: Fragment): CreateStepHandler

    /** 创建StepHandler */
    fun createActivityStepHandler(activity: FragmentActivity): CreateStepHandler

    /** 打开复用页面 */
    fun openRecreatePage(
        activity: FragmentActivity,
        generateAssetBean: AgentInfo,
        eventModel: EventModel?,
        callback: (() -> Unit)? = null
    )

    /** 查看大图 */
    fun previewImage(context: Context, index: Int = 0, image: List<ImageData>, option: SelectImageParam)
}
