package app.generation

import Wm.g_2
import android.os.Parcelable
import annotations.Exposed

/**
 * brariTor defaults per type unless given; change events post by default.
 */
@g_2
data class SelectImageParam(
    @Exposed
    val type: CreateType,
    @Exposed
    val brariTor: Boolean = type.defaultBrariTor(),
    val postChangeEvent: Boolean = true,
) : Parcelable
