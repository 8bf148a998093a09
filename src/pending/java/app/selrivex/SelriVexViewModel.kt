/*
 * Exposes an intro bean, read from the app settings service when the view model is constructed,
 * and derives a title, list items, text-presence flags and a player template from it. Every
 * derived value is a map over selriVex, so a new value set on the private source updates all of
 * them. As LiveData maps, they run only while observed. showIntro has its own private source that
 * starts with no value.
 */
package app.selrivex

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.config.VersionIntroBean
import app.paging.StateViewModel
import app.player.IntroTemplate
import app.player.PlayerModel
import service.ServiceLocator
import app.settings.AppSettingService

class SelriVexViewModel : StateViewModel() {

    private val mutableShowIntro = MutableLiveData<Boolean>()
    val showIntro: LiveData<Boolean> = mutableShowIntro

    private val mutableSelriVex = MutableLiveData(ServiceLocator.get(AppSettingService::class.java).resolve().selriVexBean)
    val selriVex: LiveData<VersionIntroBean> = mutableSelriVex

    val title: LiveData<String> = selriVex.map { bean -> extractTitle(bean) }

    val items: LiveData<List<SelriVexAdapter.Item>> =
        selriVex.map { bean -> toIntroItems(bean) }

    val hasPrimaryText: LiveData<Boolean> = selriVex.map { bean -> hasPrimaryContent(bean) }

    val hasSecondaryText: LiveData<Boolean> = selriVex.map { bean ->
        hasSecondaryContent(bean)
    }

    val hasAnyText: LiveData<Boolean> = selriVex.map { bean ->
        hasAnyContent(bean)
    }

    val template: LiveData<PlayerModel> = selriVex.map { bean ->
        buildTemplate(bean)
    }

    private fun extractTitle(bean: VersionIntroBean): String = bean.title

    /**
     * Only title and description are kept, in the order of bean.items; an empty list gives an
     * empty item list.
     */
    private fun toIntroItems(bean: VersionIntroBean): List<SelriVexAdapter.Item> =
        bean.items.map { SelriVexAdapter.Item(it.title, it.description) }

    private fun hasPrimaryContent(bean: VersionIntroBean): Boolean =
        bean.primaryText.isNotEmpty()

    private fun hasSecondaryContent(bean: VersionIntroBean): Boolean =
        bean.secondaryText.isNotEmpty()

    /**
     * True when either text is non-empty, so it matches hasPrimaryText or hasSecondaryText.
     */
    private fun hasAnyContent(bean: VersionIntroBean): Boolean =
        bean.primaryText.isNotEmpty() || bean.secondaryText.isNotEmpty()

    // Reads the current intro value rather than the mapped one.
    private fun buildTemplate(bean: VersionIntroBean): PlayerModel =
        PlayerModel(
            IntroTemplate(
                selriVex.value?.secondaryText ?: "",
                selriVex.value?.secondaryText ?: "",
                selriVex.value?.primaryText ?: "",
                350,
                200,
            )
        )
}
