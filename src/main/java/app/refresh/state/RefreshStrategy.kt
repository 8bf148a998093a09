/*
 * Two flags: autoRefresh defaults on, refreshOnFirstResume defaults off.
 */
package app.refresh.state

data class RefreshStrategy(
    val refreshOnFirstResume: Boolean = false,
    val autoRefresh: Boolean = true,
)
