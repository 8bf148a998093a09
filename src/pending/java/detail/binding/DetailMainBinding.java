/*
 * Holds final references to the views of the detail_main layout, one nested BottomActionBinding,
 * and two bindable variables: a DetailItemViewModel and a VideoDetailItemFragment. A concrete
 * subclass locates the views, hands them to the constructor in its parameter order, and implements
 * the two setters. The getters return whatever was last stored in the fields. The inflate
 * overloads all reach inflateInternal with detail_main, and bind resolves the binding for an
 * existing view through the base-class lookup by that layout id.
 */
package detail.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import annotations.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.litao.slider.NiftySlider;
import com.pelneren.moss.business.detail.impl.R;
import com.pelneren.moss.common.ui.roundcorner.RoundCornerImageView;
import com.pelneren.moss.common.ui.view.AutoFoldTextView;
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2;
import com.pelneren.moss.common.uikit.widget.SliderTouchAreaView;

import app.detail.item.DetailItemViewModel;
import app.detail.item.VideoDetailItemFragment;

import eightbitlab.com.blurview.BlurView;

public abstract class DetailMainBinding extends ViewDataBinding {
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final BlurView blurView;
    @NonNull
    public final View dividerView;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final RoundCornerImageView thumbnailImage;
    /**
     * This is the binding of an included layout, not a view; its own views are reached through its
     * fields, and it binds separately from this one.
     */
    @NonNull
    public final BottomActionBinding bottomActionLayout;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final SafeViewPager2 pager;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final LinearLayout topLayout;
    @NonNull
    public final LinearLayout middleLayout;
    @NonNull
    public final LinearLayout tagLayout;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final SliderTouchAreaView touchArea;
    @NonNull
    public final LinearLayout priceLayout;
    @NonNull
    public final AutoFoldTextView titleText;
    @NonNull
    public final ConstraintLayout infoLayout;
    @NonNull
    public final NiftySlider slider;
    @NonNull
    public final FlexboxLayout tagFlexbox;
    @NonNull
    public final TextView countText;
    @NonNull
    public final ImageView playIcon;
    @NonNull
    public final TextureView videoTexture;
    @NonNull
    public final FrameLayout videoContainer;
    @NonNull
    public final View overlayView;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final ImageView closeIcon;
    /**
     * Meant to be set through setViewData; because the field is public, assigning it directly
     * bypasses whatever the subclass setter does to schedule a rebind.
     */
    @Bindable
    public DetailItemViewModel viewData;

    /**
     * Likewise meant to be set through setViewModel rather than by writing the field.
     */
    @Bindable
    public VideoDetailItemFragment viewModel;

    /**
     * Arguments are matched only by position, and many share a type (several LinearLayout,
     * ImageView and ConstraintLayout parameters). A subclass that swaps two of the same type still
     * compiles but wires fields to the wrong views.
     */
    public DetailMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView coverImage, BlurView blurView, View dividerView, ImageView avatarImage,
        RoundCornerImageView thumbnailImage, BottomActionBinding bottomActionLayout,
        LinearLayout contentLayout, SafeViewPager2 pager, RecyclerView recyclerView,
        LinearLayout topLayout, LinearLayout middleLayout, LinearLayout tagLayout,
        LinearLayout footerLayout, LinearLayout headerLayout, ConstraintLayout rootLayout,
        SliderTouchAreaView touchArea, LinearLayout priceLayout, AutoFoldTextView titleText,
        ConstraintLayout infoLayout, NiftySlider slider, FlexboxLayout tagFlexbox,
        TextView countText, ImageView playIcon, TextureView videoTexture, FrameLayout videoContainer,
        View overlayView, ProgressBar loadingProgress, ImageView closeIcon) {
        // The base constructor must run first; _localFieldCount reserves the observable slots the
        // subclass will register later.
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.blurView = blurView;
        this.dividerView = dividerView;
        this.avatarImage = avatarImage;
        this.thumbnailImage = thumbnailImage;
        this.bottomActionLayout = bottomActionLayout;
        this.contentLayout = contentLayout;
        this.pager = pager;
        this.recyclerView = recyclerView;
        this.topLayout = topLayout;
        this.middleLayout = middleLayout;
        this.tagLayout = tagLayout;
        this.footerLayout = footerLayout;
        this.headerLayout = headerLayout;
        this.rootLayout = rootLayout;
        this.touchArea = touchArea;
        this.priceLayout = priceLayout;
        this.titleText = titleText;
        this.infoLayout = infoLayout;
        this.slider = slider;
        this.tagFlexbox = tagFlexbox;
        this.countText = countText;
        this.playIcon = playIcon;
        this.videoTexture = videoTexture;
        this.videoContainer = videoContainer;
        this.overlayView = overlayView;
        this.loadingProgress = loadingProgress;
        this.closeIcon = closeIcon;
    }

    /**
     * Abstract so the implementing binding decides how a new DetailItemViewModel is stored and
     * when views refresh; getViewData only reads the field.
     */
    public abstract void setViewData(@Nullable DetailItemViewModel viewData);

    @Nullable
    public DetailItemViewModel getViewData() {
        return viewData;
    }

    /**
     * Same contract as setViewData, for the VideoDetailItemFragment variable.
     */
    public abstract void setViewModel(@Nullable VideoDetailItemFragment viewModel);

    @Nullable
    public VideoDetailItemFragment getViewModel() {
        return viewModel;
    }

    @NonNull
    public static DetailMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with the default component, no parent and no attachment.
        return DetailMainBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DetailMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return DetailMainBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DetailMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates detail_main and returns the binding mapped to it, attaching to
        // root only when attachToRoot is true.
        return ViewDataBinding.<DetailMainBinding>inflateInternal(inflater, R.layout.detail_main, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DetailMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<DetailMainBinding>inflateInternal(inflater, R.layout.detail_main, null, false, component);
    }

    public static DetailMainBinding bind(@NonNull View view) {
        // Delegates to the component overload using the default component.
        return DetailMainBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DetailMainBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from detail_main.
        return (DetailMainBinding)bind(component, view, R.layout.detail_main);
    }
}
