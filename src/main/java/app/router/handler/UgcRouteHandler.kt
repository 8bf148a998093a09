/*
 * Turns create and agent deep links into a launch of the creation page. handle picks a branch by
 * host, and each branch resolves a FragmentActivity and builds a CreateParam2 from query
 * parameters. launchUgcFlow then runs a login check on the RouteActivity, opens the page through
 * the CreateFlow service and finishes that activity. A true result means the link was accepted,
 * not that the page opened, because login and opening happen later in a callback.
 */
package app.router.handler

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.common.util.AppFrontBackHelper
import app.creation.CreateFlow
import app.generation.CreateParam2
import app.generation.CreateType
import app.generation.CreationExtras
import com.pelneren.moss.business.router.impl.route.RouteActivity
import com.pelneren.moss.common.util.asFragmentActivity
import service.ServiceLocator
import event.EventModel

/**
 * UGC 创建路由处理
 *
 * 处理 host 包含 create 或 agent 的路由.
 */
class UgcRouteHandler : RouteHandler {
    override fun handle(context: Context, uri: Uri): Boolean {
        return when {
            // The create test runs first, so a host containing both words, such as agentcreate,
            // goes to handleCreate.
            uri.host?.contains("create") == true -> handleCreate(context, uri)
            uri.host?.contains("agent") == true -> handleAgent(context, uri)
            else -> false
        }
    }

    fun handleCreate(context: Context, uri: Uri): Boolean {
        // Falls back to the foreground activity when the given context is not a FragmentActivity;
        // launchUgcFlow later casts this to RouteActivity, so it must be one.
        val fragmentActivity = context.asFragmentActivity() ?: AppFrontBackHelper.currentActivity as? FragmentActivity
        if (fragmentActivity == null) {
            return false
        }
        // page 对应的创作类型, 未识别或缺失则不处理.
        val targetType = CreateType.fromPageKey(uri.getQueryParameter("page")) ?: return false
        val activityTag = uri.getQueryParameter("activityTag")
        val groupId = uri.getQueryParameter("modelId")  // 目标模型 ID
        // Null activityTag or modelId values are passed on as null extras instead of rejecting the
        // link.
        launchUgcFlow(
            fragmentActivity,
            CreateParam2(
                createType = targetType,
                extras = CreationExtras(
                    activityTag = activityTag,
                    groupId = groupId
                )
            ),
            null
        )
        return true
    }

    fun handleAgent(context: Context, uri: Uri): Boolean {
        val fragmentActivity = context.asFragmentActivity() ?: AppFrontBackHelper.currentActivity as? FragmentActivity
        if (fragmentActivity == null) {
            return false
        }

        val page = uri.getQueryParameter("page")
        if (page == null) {
            return false
        }
        return when {
            // template 对应 AGENT_TEMPLATE 类型, 需要 templateID 参数
            page.equals("template", ignoreCase = true) -> {
                val templateID = uri.getQueryParameter("templateID")
                if (templateID == null) {
                    // This return leaves handleAgent itself, not just the when branch.
                    return false
                }
                val activityTag = uri.getQueryParameter("activityTag")
                launchUgcFlow(
                    fragmentActivity,
                    CreateParam2(
                        createType = CreateType.AGENT_TEMPLATE,
                        templateID = templateID,
                        extras = CreationExtras(activityTag = activityTag)
                    ),
                    null
                )
                true
            }

            else -> false
        }
    }

    /**
     * 跳转到 UGC 创作页
     *
     * 回调结果为 true 时打开创作页, 之后关闭 RouteActivity.
     *
     * @param context 启动 activity
     * @param param 创作参数
     * @param eventModel 事件模型
     */
    fun launchUgcFlow(context: Context, param: CreateParam2, eventModel: EventModel?) {
        // Throws ClassCastException if the context is not a RouteActivity.
        val routeActivity = context as RouteActivity
        routeActivity.deferFinish()
        // deferFinish runs before the login check, and the activity is finished only later in the
        // callback through finishAfterCreate.
        routeActivity.checkLogin { isLoggedIn ->
            finishAfterCreate(context, param, eventModel, routeActivity, isLoggedIn)
        }
    }

    private fun finishAfterCreate(
        context: Context,
        param: CreateParam2,
        eventModel: EventModel?,
        activity: RouteActivity,
        isLoggedIn: Boolean
    ) {
        if (isLoggedIn) {
            ServiceLocator.getService(CreateFlow::class.java)
                .openCreatePage(context as FragmentActivity, param, eventModel)
        }
        // Runs whether or not the user is logged in, so a failed login still closes the route
        // activity without opening anything.
        activity.finish()
    }
}
