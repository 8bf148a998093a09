package gesture;

import refresh.RefreshFooter;
import refresh.RefreshHeader;
import refresh.RefreshLayout;

import androidx.annotation.NonNull;

import listener.RefreshEventListener;

import state.RefreshState;

/**
 * Refresh 事件处理器
 */
public class RefreshEventAdapter implements RefreshEventListener {
    /**
     * Every callback here is an empty no-op, so a subclass overrides only the events it needs and
     * all others are ignored.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderStart(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderChanged(RefreshHeader header, boolean success) {

    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterStart(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterChanged(RefreshFooter footer, boolean success) {

    }

    /**
     * Receives both the previous and the new state on each transition; this adapter ignores them,
     * as it does attach and detach.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    @Override
    public void onRefreshLayoutAttached(@NonNull RefreshLayout layout) {

    }

    @Override
    public void onRefreshLayoutDetached(@NonNull RefreshLayout layout) {

    }
}
