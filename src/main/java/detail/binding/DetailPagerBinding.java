/*
 * Binds the fragment_detail_list layout to a refresh layout, a SafeViewPager2 and two bindable
 * variables, a DetailListViewModel and a RefreshState. Every static inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, which chooses the concrete binding class
 * from the layout. bind, by contrast, constructs DetailPagerBindingImpl directly over an existing
 * view. The setters are abstract so the concrete class can mark its dirty state and request a
 * rebind, while the getters only return the last value stored in the fields.
 */
package detail.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.pelneren.moss.business.detail.impl.R;
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2;

import detail.list.DetailListViewModel;
import detail.list.RefreshState;

public abstract class DetailPagerBinding extends ViewDataBinding {
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final SafeViewPager2 viewPager;
    @Bindable
    public DetailListViewModel pageState;

    @Bindable
    public RefreshState refreshState;

    /**
     * Receives view references the concrete class has already located; _localFieldCount tells the
     * base class how many observable slots to reserve.
     */
    public DetailPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        SmartRefreshLayout refreshLayout, SafeViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.refreshLayout = refreshLayout;
        this.viewPager = viewPager;
    }

    public abstract void setPageState(@Nullable DetailListViewModel pageState);

    @Nullable
    public DetailListViewModel getPageState() {
        return pageState;
    }

    public abstract void setRefreshState(@Nullable RefreshState refreshState);

    @Nullable
    public RefreshState getRefreshState() {
        return refreshState;
    }

    @NonNull
    public static DetailPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and, through the two-argument overload, inflates with no
        // parent and attachToRoot false.
        return DetailPagerBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailPagerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return DetailPagerBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DetailPagerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DetailPagerBinding>inflateInternal(inflater, R.layout.fragment_detail_list, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DetailPagerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<DetailPagerBinding>inflateInternal(inflater, R.layout.fragment_detail_list, null, false, component);
    }

    public static DetailPagerBinding bind(@NonNull View view) {
        return DetailPagerBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DetailPagerBinding bind(@NonNull View view, @Nullable Object component) {
        // The component is cast to DataBindingComponent, so passing any other non-null object here
        // fails with ClassCastException.
        return new DetailPagerBindingImpl((androidx.databinding.DataBindingComponent) component, view);
    }
}
