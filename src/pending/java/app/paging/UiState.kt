package app.paging

import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils

/**
 * Sealed, so every subclass is known here and a when over UiState can be exhaustive.
 */
sealed class UiState{

    fun isEmpty() = this is EmptyState

    fun isError() = this is ErrorState

    fun isLoading() = this is LoadingState

    fun isContent() = this is ContentState

    /**
     * 加载配置
     */
    class LoadingConfig(
        val type: Int = 0,
        val color: Int = ColorUtils.getColor(Anims.ColorRes.loadingColor),
        val size: Int = -1,
        val showDelay: Long = 500L,
        val hideDelay: Long = 500L
    )
}
