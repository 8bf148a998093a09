package creator.processing

import androidx.lifecycle.MutableLiveData
import app.account.AccountManager
import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean
import app.bean.AgentInfo
import app.bean.ProcessingResult
import app.bean.ProcessingStatus
import app.bean.TaskType
import app.common.util.orDefault
import app.common.util.postOrSetValue
import app.subscribe.WalletFeature
import app.dispatcher.Dispatchers
import app.event.EventBus
import app.network.CResponse
import app.network.toResult
import app.service.service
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
    private var processingJob: Job? = null

    override val processingCount: MutableLiveData<Int> =
        MutableLiveData<Int>(0) //number of items in the processing list
    override val processingStatus: MutableLiveData<ProcessingStatus> =
        MutableLiveData(ProcessingStatus.NONE)
    override val processingSummary: MutableLiveData<List<ProcessingSummaryItem>> =
        MutableLiveData(emptyList())

    private var processingItems: List<AgentInfo> = arrayListOf()

    init {
        AccountManager.addListener(object : AccountListener {
            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                super.onLogin(loginFrom, user)
                fetchProcessingData()
            }

            override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                super.onLogout(logoutFrom, user)
                // Stop polling before clearing so the loop does not refill the list after logout.
                processingJob?.cancel()
                clear()
            }
        })
        // Points above 100 reset the status to NONE, letting the next successful poll set it
        // again.
        service<WalletFeature>().walletStatusLiveData().observeForever {
            if (it.points > 100) {
                resetProcessingStatus()
            }
        }
    }

    override fun fetchProcessingData() {
        if (!AccountManager.isLoggedIn()) {
            return
        }
        // Cancel any earlier loop first so only one polling job ever runs; each call restarts
        // polling.
        processingJob?.cancel()
        processingJob = CoroutineScope(Dispatchers.io()).launch {
            while (true) {
                if (!isActive) {
                    break
                }
                val result: CResponse<ProcessingResult>? = UgcRepo.submitVideoProcessing()
                EventBus.getDefault().post(ProcessingEvent(result.toResult(), result?.data))
                val data = result?.data
                if (result != null && result.isSuccess && data != null) {
                    // LiveData values and processingItems are only written on the main dispatcher
                    // here.
                    withContext(Dispatchers.main()) {
                        // Display tracks the server's task list.
                        processingItems = data.taskList?.pages ?: arrayListOf()
                        processingCount.value = processingItems.size
                        // Only a NONE status is overwritten, so a reported status sticks until
                        // resetProcessingStatus; an unknown status code maps to NONE.
                        if (processingStatus.value == ProcessingStatus.NONE) {
                            processingStatus.value =
                                ProcessingStatus.entries.find { it.code == data.status } ?: ProcessingStatus.NONE
                        }
                        updateSummary(data)
                    }
                    // A pollSeconds of 0 or less falls back to orDefault(10); a value of 3 waits
                    // 3000 ms.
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

    override fun resetProcessingStatus() {
        processingStatus.value = ProcessingStatus.NONE
    }

    override fun markProcessedAssetsAsRead() {
        CoroutineScope(Dispatchers.main()).launch {
            withContext(Dispatchers.io()) {
                // Mark every listed task as read, and clear only after the call returns; if it
                // throws, clear is skipped.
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

    private fun updateSummary(data: ProcessingResult) {
        // taskList pages come before batch assets, so on a duplicate taskId the taskList entry is
        // kept and counted once.
        val all = arrayListOf<AgentInfo>().apply {
            data.taskList?.pages?.let { addAll(it) }
            addAll(data.batches.flatMap { it.assetList })
        }.distinctBy { it.taskId }

        var videoCount = 0
        var videoProcessedCount = 0
        var imageCount = 0
        var imageProcessedCount = 0

        all.forEach {
            when (it.taskType) {
                // Template tasks are counted as video; task types other than video, template and
                // image are left out of both totals.
                TaskType.VIDEO, TaskType.TEMPLATE -> {
                    videoCount++
                    if (it.isFinished()) {
                        videoProcessedCount++
                    }
                }

                TaskType.IMAGE -> {
                    imageCount++
                    if (it.isFinished()) {
                        imageProcessedCount++
                    }

                }

                else -> {}
            }
        }
        processingSummary.postOrSetValue(listOf(
            ProcessingSummaryItem(ProcessingType.Video, videoCount, videoProcessedCount),
            ProcessingSummaryItem(ProcessingType.Image, imageCount, imageProcessedCount),
        ))

    }
}
