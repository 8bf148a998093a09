/*
 * Implements the SmartRefreshLayout multi-listener callbacks with empty bodies, so a subclass can
 * override only the events it needs and still be registered as a full OnMultiListener. The header
 * and footer callbacks cover dragging, release, animation start and finish, and the rest cover
 * state changes, refresh and load-more.
 */
package gesture;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Refresh 事件处理器
 */
public class RefreshEventAdapter implements OnMultiListener {
    /**
     * percent and offset report how far the header is pulled, and they are ignored here.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {

    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {

    }

    /**
     * Receives both the old and the new RefreshState, so an override can react to particular
     * transitions.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    /**
     * No action is taken, so any refresh work must come from a subclass.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {

    }
}
