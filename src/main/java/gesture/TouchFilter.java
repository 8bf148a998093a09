/*
 * Decides whether a pull layout may refresh or load more: a non-null delegate answers outright,
 * and otherwise SmartUtil checks the target view at the stored touch point.
 */
package gesture;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 根据触摸点判定是否可以滚动，设置了 delegate 时交给 delegate 判定
 */
public class TouchFilter implements ScrollBoundaryDecider {
    /**
     * When set, it fully replaces the built-in checks, so touchPoint and allowNested are then
     * ignored.
     */
    public ScrollBoundaryDecider delegate;

    /**
     * 触摸点
     */
    public PointF touchPoint;

    /**
     * 允许嵌套
     */
    public boolean allowNested = true;

    public TouchFilter() {

    }

    /**
     * 判断是否可以往上滚动
     * @param target the target
     */
    @Override
    public boolean canRefresh(View target) {
        if (delegate != null) {
            return delegate.canRefresh(target);
        }
        return SmartUtil.canRefresh(target, touchPoint);
    }

    /**
     * 判断是否可以向下滚动
     * @param target the target
     */
    @Override
    public boolean canLoadMore(View target) {
        if (delegate != null) {
            return delegate.canLoadMore(target);
        }
        // allowNested affects only this load-more check, because canRefresh never passes it.
        return SmartUtil.canLoadMore(target, touchPoint, allowNested);
    }
}
