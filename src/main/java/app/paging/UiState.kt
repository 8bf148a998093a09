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
     *
     * The page-state views wait loadingDelay (loading) or contentDelay (empty, error) before they
     * show; 0 shows them at once. A topMargin of -1 centres them in the visible container.
     */
    class Config(
        val type: Int = 0,
        val color: Int = ColorUtils.getColor(Anims.ColorRes.loadingColor),
        val size: Int = -1,
        val loadingDelay: Long = 500L,
        val contentDelay: Long = 500L,
        val topMargin: Int = -1,
        val backgroundColor: Int = ColorUtils.getColor(Anims.ColorRes.stateBackground),
        val bottomOffset: Int = 0
    )
}
