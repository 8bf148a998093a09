/*
 * Keeps a singleton poller that repeatedly asks UgcRepo for the user's processing state and
 * publishes it through three LiveData fields, which are exposed through the CreateConfig
 * overrides. prepare starts the loop on the IO dispatcher, and every LiveData write switches to
 * main. Login restarts the loop, and logout cancels it and clears state. Each response is also
 * broadcast as a ProcessingEvent on EventBus. markRead reports the current task ids and then
 * clears state, while open resets the status so the next poll can set it again.
 */
package creator.processing

import androidx.lifecycle.MutableLiveData
import app.account.AccountManager
import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean
import app.bean.AgentInfo
import app.bean.VideoProcessingResult
import app.bean.ProcessingStatus
import app.bean.TaskType
import app.common.util.orDefault
import app.common.util.setValueSafe
import app.subscribe.WalletFeature
import coroutine.AppDispatchers
import org.greenrobot.eventbus.EventBus
import network.result.ApiResult
import network.result.isSuccess
import service.get as service
import config.CreateConfig
import creator.config.ProcessingSummaryItem
import creator.config.ProcessingType
import creator.event.ProcessingEvent
import creator.repo.UgcRepo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ProcessingManager : CreateConfig {
    /**
     * Handle to the single poll loop; prepare and logout cancel it before replacing or clearing
     * state.
     */
    private var processingJob: Job? = null

    val processingCount: MutableLiveData<Int> =
        MutableLiveData<Int>(0) //number of items in the processing list
    /**
     * A poll writes this only while it is NONE, so a status stays until open resets it.
     */
    val processingStatus: MutableLiveData<ProcessingStatus> =
        MutableLiveData(ProcessingStatus.NONE)
    val processingSummary: MutableLiveData<List<ProcessingSummaryItem>> =
        MutableLiveData(emptyList())

    override fun unreadCount() = processingCount

    override fun taskProgress() = processingSummary

    override fun start() = prepare()

    /**
     * Tasks from the last successful poll, replaced wholesale; markRead sends their ids and clear
     * empties it.
     */
    private var processingItems: List<AgentInfo> = arrayListOf()

    /**
     * Runs once, on first access to the object, so the account listener and the forever observer
     * are registered a single time and never removed.
     */
    init {
        AccountManager.addListener(object : AccountListener {
            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                super.onLogin(loginFrom, user)
                prepare()
            }

            override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                super.onLogout(logoutFrom, user)
                processingJob?.cancel()
                clear()
            }
        })
        service<WalletFeature>().walletStatusLiveData().observeForever {
            if (it.points > 100) {
                open()
            }
        }
    }

    override fun prepare() {
        if (!AccountManager.isLoggedIn()) {
            return
        }
        processingJob?.cancel()
        // Cancelling first keeps at most one loop running; the scope is tied to no lifecycle, so
        // this job handle is the only way to stop it.
        processingJob = CoroutineScope(AppDispatchers.io()).launch {
            while (true) {
                if (!isActive) {
                    break
                }
                val result: ApiResult<VideoProcessingResult>? = UgcRepo.submitVideoProcessing()
                // Posted for every response, including failures and null results, before any state
                // changes.
                EventBus.getDefault().post(ProcessingEvent(result.isSuccess(), result?.data))
                val data = result?.data
                if (result != null && result.isSuccess && data != null) {
                    withContext(AppDispatchers.main()) {
                        // Display tracks the server's task list.
                        processingItems = data.taskList?.pages ?: arrayListOf()
                        processingCount.value = processingItems.size
                        if (processingStatus.value == ProcessingStatus.NONE) {
                            processingStatus.value =
                                ProcessingStatus.entries.find { it.code == data.status } ?: ProcessingStatus.NONE
                        }
                        updateSummary(data)
                    }
                    // Waits the server's pollSeconds, or 10 seconds when it is missing or not
                    // positive; for example, pollSeconds 0 gives 10000 ms.
                    delay(
                        TimeUnit.SECONDS.toMillis(
                            data.pollSeconds.takeIf { it > 0 }.orDefault(10)
                        )
                    )
                }
                // Keep polling while the server reports that the data needs refreshing.
                if (data == null || data.needsRefresh.not()) {
                    break
                }
            }
        }
    }

    override fun open() {
        processingStatus.value = ProcessingStatus.NONE
    }

    override fun markRead() {
        // The ids are read when the IO block starts, and clear runs back on main because it sets
        // LiveData values directly.
        CoroutineScope(AppDispatchers.main()).launch {
            withContext(AppDispatchers.io()) {
                UgcRepo.readTaskStatus(processingItems.map { it.taskId })
            }
            clear()
        }
    }

    fun clear() {
        processingItems = arrayListOf()
        processingCount.value = 0
        processingSummary.value = emptyList()
    }

    private fun updateSummary(data: VideoProcessingResult) {
        // Merges the task pages with every batch's assets and keeps the first entry per taskId, so
        // a task listed in both counts once.
        val all = arrayListOf<AgentInfo>().apply {
            data.taskList?.pages?.let { addAll(it) }
            addAll(data.batches.flatMap { it.assets })
        }.distinctBy { it.taskId }

        var videoCount = 0
        var videoProcessedCount = 0
        var imageCount = 0
        var imageProcessedCount = 0

        // Example: task A is a finished video found in both the pages and a batch, and task B is
        // an unfinished image. The result is Video 1 of 1 and Image 0 of 1. Templates count as
        // video, and other types are skipped.
        all.forEach {
            when (it.taskType) {
                TaskType.VIDEO.code, TaskType.TEMPLATE.code -> {
                    videoCount++
                    if (it.isFinished()) {
                        videoProcessedCount++
                    }
                }

                TaskType.IMAGE.code -> {
                    imageCount++
                    if (it.isFinished()) {
                        imageProcessedCount++
                    }

                }

                else -> {}
            }
        }
        processingSummary.setValueSafe(listOf(
            ProcessingSummaryItem(ProcessingType.Video, videoCount, videoProcessedCount),
            ProcessingSummaryItem(ProcessingType.Image, imageCount, imageProcessedCount),
        ))

    }
}
