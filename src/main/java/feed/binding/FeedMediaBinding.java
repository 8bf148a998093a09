/*
 * Abstract base for bindings of the feedMedia layout, holding two ImageViews, a title TextView and
 * two bindable values: a TemplateItem and a ViewHolder used as event handler. Concrete bindings
 * implement both setters, and the getters return whatever those setters stored. Each static
 * inflate and bind overload without a component uses DataBindingUtil.getDefaultComponent(). The
 * component-taking overloads cast the library's binding for feedMedia to this type.
 */
package feed.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelneren.moss.business.feed.impl.FeedR;
import feed.home.TemplateItemBinder;
import androidx.annotation.Nullable;

public abstract class FeedMediaBinding extends ViewDataBinding
{
    @NonNull
    public final ImageView leftImage;
    @NonNull
    public final ImageView rightImage;
    @NonNull
    public final TextView titleText;
    @Bindable
    protected TemplateItemBinder.TemplateItem viewModel;
    @Bindable
    protected TemplateItemBinder.ViewHolder eventHandler;

    /**
     * i goes to ViewDataBinding as the observer slot count.
     */
    public FeedMediaBinding(Object obj, View view, int i, ImageView imageView, ImageView imageView2, TextView textView) {
        super(obj, view, i);
        this.leftImage = imageView;
        this.rightImage = imageView2;
        this.titleText = textView;
    }

    @NonNull
    public static FeedMediaBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FeedMediaBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FeedMediaBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // When z is true, the inflated root is attached to viewGroup.
        return (FeedMediaBinding) ViewDataBinding.inflateInternal(layoutInflater, FeedR.LayoutRes.feedMedia, viewGroup, z, obj);
    }

    @Deprecated
    @NonNull
    public static FeedMediaBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        // The root is inflated with no parent and left detached.
        return (FeedMediaBinding) ViewDataBinding.inflateInternal(layoutInflater, FeedR.LayoutRes.feedMedia, null, false, obj);
    }

    public static FeedMediaBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FeedMediaBinding bind(@NonNull View view, @Nullable Object obj) {
        // Binds an already inflated feedMedia view rather than inflating one.
        return (FeedMediaBinding) ViewDataBinding.bind(obj, view, FeedR.LayoutRes.feedMedia);
    }

    public abstract void setEventHandler(@Nullable TemplateItemBinder.ViewHolder viewHolder);

    public abstract void setViewModel(@Nullable TemplateItemBinder.TemplateItem templateItem);

    @Nullable
    public TemplateItemBinder.ViewHolder getEventHandler() {
        return this.eventHandler;
    }

    @Nullable
    public TemplateItemBinder.TemplateItem getViewModel() {
        return this.viewModel;
    }
}
