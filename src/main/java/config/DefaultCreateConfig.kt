package config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import creator.config.ProcessingSummaryItem

/**
 * The create config of a build without the creation business: nothing is ever processing, so the
 * count stays 0, the summary stays empty and the calls do nothing.
 */
class DefaultCreateConfig : CreateConfig {
    private val unreadCount = MutableLiveData(0)
    private val taskProgress = MutableLiveData<List<ProcessingSummaryItem>>(emptyList())

    override fun unreadCount(): LiveData<Int> = unreadCount

    override fun taskProgress(): LiveData<List<ProcessingSummaryItem>> = taskProgress

    override fun prepare() = Unit

    override fun start() = Unit

    override fun open() = Unit

    override fun markRead() = Unit
}
