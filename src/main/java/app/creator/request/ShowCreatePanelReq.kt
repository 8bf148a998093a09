package app.creator.request

import app.generation.SettingOption
import com.google.gson.annotations.SerializedName

/**
 * 打开创作面板请求
 */
data class ShowCreatePanelReq(
    @SerializedName("type")
    val type: String? = null,

    @SerializedName("camera_option")
    val cameraOption: CameraOption? = null,

    @SerializedName("model_id")
    val modelId: String? = null,

    @SerializedName("setting_option")
    val settingOption: SettingOption? = null
)
