/*
 * Base binding for the detail_item layout: it keeps the contentLayout view and a bindable
 * VideoTag, and leaves setViewModel to DetailItemBindingImpl, which marks the binding dirty and
 * schedules a rebind. All inflate overloads resolve to inflateInternal with detail_item, and bind
 * goes through the base-class lookup by the same layout id.
 */
package detail.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import annotations.Nullable;

import com.pelneren.moss.business.detail.impl.R;

import app.video.actionbutton.VideoTag;

public abstract class DetailItemBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout contentLayout;
    @Bindable
    public VideoTag viewModel;

    /**
     * contentLayout arrives already cast by the concrete class, which takes it from slot 3 of its
     * bindings array.
     */
    public DetailItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout contentLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
    }

    public abstract void setViewModel(@Nullable VideoTag viewModel);

    @Nullable
    public VideoTag getViewModel() {
        return viewModel;
    }

    @NonNull
    public static DetailItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with the default component, no parent and no attachment.
        return DetailItemBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return DetailItemBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DetailItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DetailItemBinding>inflateInternal(inflater, R.layout.detail_item, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DetailItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<DetailItemBinding>inflateInternal(inflater, R.layout.detail_item, null, false, component);
    }

    public static DetailItemBinding bind(@NonNull View view) {
        return DetailItemBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DetailItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from detail_item; the lookup uses that layout id
        // to pick the binding class.
        return (DetailItemBinding)bind(component, view, R.layout.detail_item);
    }
}
