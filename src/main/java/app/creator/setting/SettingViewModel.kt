/*
 * Turns one model's control options into setting rows and a map of the chosen value for each
 * setting type. loadModel finds the model by id, builds one row per option group present, seeds
 * the values from the earlier selection or from defaults, and then sets the screen state.
 * updateSetting copies the current map, replaces one entry and posts the map back, which also
 * redraws the rows.
 */
package app.creator.setting

import androidx.lifecycle.MutableLiveData
import com.drakeet.multitype.MultiTypeAdapter
import app.common.util.orDefault
import app.common.util.postOrSetValue
import app.generation.SettingOption
import app.paging.ContentState
import app.paging.EmptyState
import app.paging.StateViewModel
import app.transactions.model.ItemSet
import app.transactions.model.ModelControl
import app.transactions.model.ModelOption
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.ColorUtils
import generate.setting.GenerateSettingAdapter
import generate.setting.SettingType
import log.Logger

class SettingViewModel : StateViewModel() {

    /**
     * 设置项列表
     */
    val settingItems: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * 设置值
     */
    val settingValues: MutableLiveData<Map<SettingType, Long>> = MutableLiveData()

    companion object {
        @JvmStatic
        @JvmName("describeTargetSelect")
        inline fun describeTargetSelect(modelControl: ModelControl, targetSelectSetting: SettingOption?): String {
            return "computeTargetSelect modelControl: $modelControl targetSelectSetting:$targetSelectSetting"
        }
    }

    /**
     * Resolution, duration and speed are each resolved on their own. A group that is null, or has
     * neither a match nor a default, is left out, so the map may be empty. Example: resolutions
     * 480 and 720 with 720 as default give RESOLUTION 480 when 480 was selected before, and 720
     * when the earlier selection is null or 1080.
     */
    fun buildSettingValues(modelControl: ModelControl, targetSelectSetting: SettingOption?): Map<SettingType, Long> {
        Logger.i("SettingTabFragment") { describeTargetSelect(modelControl, targetSelectSetting) }
        val results = linkedMapOf<SettingType, Long>()
        // The previously selected value wins; otherwise fall back to the option marked as default.
        val resolution = modelControl.resolutions?.firstOrNull { it.value == targetSelectSetting?.resolutions }?.value
            ?: modelControl.resolutions?.firstOrNull { it.isDefault == true }?.value
        if (resolution != null) {
            results.put(SettingType.RESOLUTION, resolution)
        }
        val duration = modelControl.durations?.firstOrNull { it.value == targetSelectSetting?.durations }?.value
            ?: modelControl.durations?.firstOrNull { it.isDefault == true }?.value
        if (duration != null) {
            results.put(SettingType.DURATION, duration)
        }
        val speed = modelControl.modes?.firstOrNull { it.value == targetSelectSetting?.modes }?.value
            ?: modelControl.modes?.firstOrNull { it.isDefault == true }?.value
        if (speed != null) {
            results.put(SettingType.SPEED, speed)
        }
        return results
    }

    /**
     * Works on a copy so the LiveData never sees an in-place change. The entry is written when it
     * is missing or differs from setting.value, with a null value replaced by orDefault(). The map
     * is posted in every case.
     */
    fun updateSetting(type: SettingType, setting: ModelOption) {
        val newSettingValues = settingValues.value?.toMutableMap() ?: mutableMapOf()
        val value = newSettingValues[type]
        if (value == null) {
            newSettingValues[type] = setting.value.orDefault()
        } else if (value != setting.value) {
            newSettingValues[type] = setting.value.orDefault()
        }
        postSettingValues(newSettingValues)
    }

    fun loadModel(data: ItemSet, modelId: String, settingOption: SettingOption?) {
        // When the model id has no match, or modelControls is null, the state becomes EmptyState
        // and the rows and values are left as they were.
        val modelControl = data.modelControls.orEmpty().firstOrNull { it.modelId == modelId }
        if (null == modelControl) {
            state.postOrSetValue(EmptyState())
            return
        }
        // A null group produces no row, so the list holds zero to three rows in the order
        // resolution, duration, speed.
        val settingItems = listOfNotNull(
            modelControl.resolutions?.let {
                GenerateSettingAdapter.SettingItem(ColorUtils.getString(CreatorRes.StringIds.resolutionTitle), SettingType.RESOLUTION, it)
            },
            modelControl.durations?.let {
                GenerateSettingAdapter.SettingItem(ColorUtils.getString(CreatorRes.StringIds.durationTitle), SettingType.DURATION, it)
            },
            modelControl.modes?.let {
                GenerateSettingAdapter.SettingItem(ColorUtils.getString(CreatorRes.StringIds.speedTitle), SettingType.SPEED, it)
            },
        )
        val settingValueMap = buildSettingValues(modelControl, settingOption)
        // An empty map is not posted, so the earlier values stay.
        if (settingValueMap.isNotEmpty()) {
            postSettingValues(settingValueMap, false)
        }
        this.settingItems.items = settingItems
        this.settingItems.notifyDataSetChanged()
        state.postOrSetValue(if (settingItems.isNotEmpty()) ContentState() else EmptyState())
    }

    /**
     * notifyDataSetChanged defaults to true so that rows showing the chosen value refresh.
     * loadModel passes false because it redraws right after replacing the items.
     */
    fun postSettingValues(settingValues: Map<SettingType, Long>, notifyDataSetChanged: Boolean = true) {
        this.settingValues.postOrSetValue(settingValues)
        if (notifyDataSetChanged) {
            this.settingItems.notifyDataSetChanged()
        }
    }
}
