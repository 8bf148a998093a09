package creator.image.vm

import app.creator.request.CameraOption
import app.generation.SettingOption
import com.google.gson.annotations.SerializedName

/** Told to the page when a bottom panel opens: its [type] and [height] (dp). */
data class CreatePanelShowData(
    @SerializedName("type") val type: String,
    @SerializedName("height") val height: Int = 0,
)

/** Told to the page when the camera panel changes the camera setting. */
data class CameraChangedData(
    @SerializedName("camera_option") val cameraOption: CameraOption? = null,
    @SerializedName("setting_option") val settingOption: SettingOption? = null,
)
