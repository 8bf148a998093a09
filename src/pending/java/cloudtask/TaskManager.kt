/*
 * Talks to a remote task service over HTTP POST. It creates tasks, fetches this device's task
 * list, runs tasks of type "log" and reports each task's status back. fetchTaskList starts a
 * coroutine on the config dispatcher, parses the reply and passes a non-empty list to
 * executeTasks. executeTasks marks each handled task DISPATCHED, then lets the executor report
 * each final result through updateTaskStatus. Every request address starts with the host chosen by
 * url(), and an empty or unparsable reply ends the call with null or no action.
 */
package cloudtask

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import core.Alignment
import core.SdkEnv
import executor.LogTaskHandler
import executor.TaskExecutor
import executor.TaskHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogUtil
import model.BaseResponse
import model.CreateTaskRequest
import model.CreateTaskResponse
import model.FetchTaskRequest
import model.FetchTaskResponse
import model.Task
import model.TaskStatus
import model.TaskStatusUpdate
import util.gson
import util.toJsonObject

internal class TaskManager(private val context: Context, private val initConfig: Alignment) {

    /**
     * One executor is shared by every executeTasks call, so batches from separate fetches reach
     * the same instance.
     */
    private val executor: TaskExecutor = TaskExecutor(2, initConfig.dispatcher)

    /**
     * These TypeToken subclasses keep the full type at runtime, so gson can build the right
     * response class from the JSON text.
     */
    private class TaskResponseTypeToken : TypeToken<CreateTaskResponse>()
    
    private class TaskListResponseTypeToken : TypeToken<FetchTaskResponse>()
    
    private class TaskStatusResponseTypeToken : TypeToken<BaseResponse>()

    /**
     * Runs on the IO dispatcher and returns the created task only when base is present, its code
     * is 0 and data is present; every other outcome, including an empty reply or a parse
     * exception, gives null.
     */
    suspend fun createTaskList(params: CreateTaskRequest): Task? = withContext(SdkEnv.ioDispatcher) {
        LogUtil.debug(SdkEnv.logger, TAG, "createTaskList param:" + params, null)

        val url = url() + "/cloud/api/v1/task/add"
        val body = gson.toJsonTree(params) as JsonObject
        val resp = initConfig.httpPost(url, emptyMap(), body)
        LogUtil.debug(SdkEnv.logger, TAG, "createTaskList resp:" + resp, null)

        if (resp.isEmpty()) {
            return@withContext null
        }

        // A malformed reply throws inside gson; catching it here turns it into the same null as a
        // failed request.
        val response = try {
            gson.fromJson<CreateTaskResponse?>(resp, TaskResponseTypeToken().type)
        } catch (e: Exception) {
            null
        }
        if (response != null) {
            val status = response.base
            val task = response.data
            if (status != null && status.code == 0 && task != null) {
                LogUtil.debug(SdkEnv.logger, TAG, "createTaskList success:" + task.id, null)
                return@withContext task
            }
        }
        return@withContext null
    }

    /**
     * Only handlers built by createLogTasks are reported or run, so a list with no "log" tasks
     * returns before any status is sent.
     */
    suspend fun executeTasks(tasks: List<Task>) {
        withContext(SdkEnv.ioDispatcher) {
            LogUtil.debug(SdkEnv.logger, TAG, "executeTask param:" + tasks, null)

            val logTasks = createLogTasks(tasks)
            if (logTasks.isEmpty()) {
                return@withContext
            }

            // 批量更新任务状态为已分发
            logTasks.forEach { task ->
                LogUtil.debug(SdkEnv.logger, TAG, "task id:" + task.task.id + " is dispatched", null)
                // Each update is a blocking POST made in list order before executor.execute, so
                // the server gets every DISPATCHED status before any final one from this batch.
                updateTaskStatus(TaskStatusUpdate(task.task, TaskStatus.DISPATCHED))
            }

            // 执行任务并更新最终状态
            executor.execute(logTasks) { result ->
                updateTaskStatus(result)
            }
        }
    }

    /**
     * Returns at once; the work runs in a new CoroutineScope that the caller neither holds nor
     * awaits, so it cannot cancel it or see a failure.
     */
    fun fetchTaskList(req: FetchTaskRequest) {
        LogUtil.debug(SdkEnv.logger, TAG, "fetchTaskList param:" + req, null)

        CoroutineScope(initConfig.dispatcher).launch {
            val url = url() + "/cloud/api/v1/task/fetch"
            val body = JsonObject().also {
                it.addProperty("client_app_id", initConfig.appId)
                it.addProperty("device_id", req.deviceId)
                it.addProperty("os", "Android")
            }
            val resp = initConfig.httpPost(url, emptyMap(), body)
            LogUtil.debug(SdkEnv.logger, TAG, "fetchTaskList resp:" + resp, null)

            if (resp.isEmpty()) {
                return@launch
            }

            val response = try {
                gson.fromJson<FetchTaskResponse?>(resp, TaskListResponseTypeToken().type)
            } catch (e: Exception) {
                null
            }
            if (response == null) {
                return@launch
            }

            val status = response.base
            if (status == null || status.code != 0) {
                return@launch
            }

            val taskList = response.data
            // A present but empty list stops here. A null tasks field goes on, becomes emptyList()
            // below and is then stopped by the isNotEmpty check.
            if (taskList != null && taskList.tasks?.isEmpty() == true) {
                return@launch
            }

            val tasks = response.data?.tasks ?: emptyList()

            if (tasks.isNotEmpty()) {
                executeTasks(tasks)
            }
        }
    }

    /**
     * Two flags pick one of four hosts: isDebug picks the test or live host, and isUsRegion picks
     * the US or default host within that pair.
     */
    private fun url(): String {
        val domain = if (initConfig.isDebug) {
            // debug模式，使用测试域名
            if (initConfig.isUsRegion) "https://resource-us-test.service.example" else "https://resource-test.service.example"
        } else {
            // release模式，使用正式域名
            if (initConfig.isUsRegion) "https://resource-us.service.example" else "https://resource.service.example"
        }
        return domain
    }

    /**
     * Tasks of any type other than "log" are dropped here without a log line, so they are never
     * marked dispatched or reported.
     */
    private fun createLogTasks(tasks: List<Task>): List<TaskHandler> {
        val res = mutableListOf<TaskHandler>()
        tasks.forEach { task ->
            when (task.type) {
                "log" -> {
                    val logTask = LogTaskHandler(initConfig, task, context)
                    if (logTask != null) {
                        res.add(logTask)
                    }
                }
            }
        }
        return res
    }

    private fun updateTaskStatus(task: TaskStatusUpdate) {
        val url = url() + "/cloud/api/v1/task/update"
        val resp = initConfig.httpPost(url, emptyMap(), toJsonObject(task)) as String
        if (resp.isEmpty()) {
            return
        }
        
        val r = try {
            gson.fromJson<BaseResponse?>(resp, TaskStatusResponseTypeToken().type)
        } catch (e: Exception) {
            null
        }

        // Success is read from code on the top-level BaseResponse, while the create and fetch
        // replies keep their code inside base.
        if (r != null && r.code == 0) {
            LogUtil.debug(SdkEnv.logger, TAG, "updateTaskStatus success: " + task.task.id + " status: " + task.status, null)
            return
        }
        LogUtil.error(SdkEnv.logger, TAG, "updateTaskStatus failed: " + r, null)
    }

    companion object {
        const val TAG = "TaskManager"
    }

}
