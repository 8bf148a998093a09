package com.pelneren.moss.common.ui.view

import android.content.Context
import android.view.TextureView

/** The texture a player draws into, filling [RoundedCornerTextureView]. */
open class CenterCropTextureView(context: Context) : TextureView(context)
