/*
 * Parcelable argument pair: a video item plus an optional, nullable entrance scene.
 */
package app.detail

import android.os.Parcelable
import app.bean.VideoItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class DetailInfoDialogArgs(
    val itemBean: VideoItem,
    val entranceScene: String?,
) : Parcelable
