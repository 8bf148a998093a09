/*
 * Abstract base for bindings of the feedList layout: it holds the title TextView, the RecyclerView
 * and the bindable TemplateCateItem, and leaves setViewModel to the concrete binding. Each static
 * inflate and bind overload without a component passes DataBindingUtil.getDefaultComponent() to
 * its component-taking counterpart. The component-taking overloads ask ViewDataBinding for the
 * feedList layout and cast the result to this type.
 */
package feed.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.moss.business.feed.impl.FeedR;
import feed.home.TemplateCateAdapter;
import androidx.annotation.Nullable;

//*************************************************************************************************
// FeedListBinding
//-------------------------------------------------------------------------------------------------
public abstract class FeedListBinding extends ViewDataBinding
{
    //*********************************************************************************************
    // 成员
    //*********************************************************************************************

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Written by the subclass's setViewModel and read back through getViewModel.
     */
    @Bindable
    protected TemplateCateAdapter.TemplateCateItem viewModel;

    //*********************************************************************************************
    // 构造
    //*********************************************************************************************

    public FeedListBinding(Object obj, View view, int index, TextView titleText, RecyclerView recyclerView)
    {
        // index is the observer slot count handed to ViewDataBinding; FeedHeaderBinding passes 0.
        super(obj, view, index);

        this.titleText = titleText;
        this.recyclerView = recyclerView;
    }

    //*********************************************************************************************
    // 方法 - public
    //*********************************************************************************************

    public abstract void setViewModel(@Nullable TemplateCateAdapter.TemplateCateItem viewModel);

    @Nullable
    public TemplateCateAdapter.TemplateCateItem getViewModel()
    {
        return viewModel;
    }

    //*********************************************************************************************
    // 方法 - public static
    //*********************************************************************************************

    @NonNull()
    public static FeedListBinding inflate(@NonNull LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    public static FeedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach)
    {
        return inflate(inflater, parent, attach, DataBindingUtil.getDefaultComponent());
    }

    @NonNull()
    @Deprecated()
    public static FeedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach, @Nullable Object component)
    {
        // The cast relies on the library returning a FeedListBinding subclass for feedList. When
        // attach is true, the inflated root is added to parent.
        FeedListBinding binding = (FeedListBinding) ViewDataBinding.inflateInternal(inflater, FeedR.LayoutRes.feedList, parent, attach, component);
        return binding;
    }

    @NonNull()
    @Deprecated()
    public static FeedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component)
    {
        // With no parent and attach false, the root is inflated detached.
        FeedListBinding binding = (FeedListBinding) ViewDataBinding.inflateInternal(inflater, FeedR.LayoutRes.feedList, null, false, component);
        return binding;
    }

    public static FeedListBinding bind(@NonNull View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated()
    public static FeedListBinding bind(@NonNull View view, @Nullable Object component)
    {
        // Binds an already inflated feedList view instead of inflating a new one.
        FeedListBinding binding = (FeedListBinding) ViewDataBinding.bind(component, view, FeedR.LayoutRes.feedList);
        return binding;
    }
}
