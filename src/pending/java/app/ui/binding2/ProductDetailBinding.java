/*
 * Declares the typed view handles for the product_detail layout, a RowColumnMeasurePolicy
 * view-model slot, and the static bind and inflate entry points for that layout. Overloads without
 * a component argument pass DataBindingUtil's default component to the overload that takes one.
 * That overload calls the base-class bind or inflateInternal and casts the result to this type.
 * setViewModel is abstract and left to the subclass, which stores the value in viewModel for
 * getViewModel to return.
 */
package app.ui.binding2;

import dialog.RowColumnMeasurePolicy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelneren.moss.common.ui.roundcorner.RoundCornerImageView;
import com.pelneren.moss.common.uikit.widget.CommonButton;

import annotation.Nullable;

public abstract class ProductDetailBinding extends ViewDataBinding {

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final CommonButton primaryButton;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final CommonButton secondaryButton;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RoundCornerImageView avatarImage;

  /**
   * Public here, so callers can read or write it directly. Writing it directly does not mark the
   * binding dirty or schedule a rebind; setViewModel does both.
   */
  @androidx.databinding.Bindable
  public RowColumnMeasurePolicy viewModel;

  public ProductDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverImage, LinearLayout buttonContainer, CommonButton primaryButton,
      ScrollView contentScroll, TextView titleText, ImageView iconImage, CommonButton secondaryButton,
      TextView subtitleText, RoundCornerImageView avatarImage) {
    // The local field count sizes the base class's table of observable sources that can be
    // registered for change tracking.
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.buttonContainer = buttonContainer;
    this.primaryButton = primaryButton;
    this.contentScroll = contentScroll;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.secondaryButton = secondaryButton;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
  }

  public abstract void setViewModel(@Nullable RowColumnMeasurePolicy viewModel);

  @Nullable
  public RowColumnMeasurePolicy getViewModel() {
    return viewModel;
  }

  public static ProductDetailBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProductDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a product_detail layout.
    return (ProductDetailBinding)bind(component, view, com.pelneren.moss.common.util.R.layout.product_detail);
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the parent and attach choice unchanged, adding only the default component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ProductDetailBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.product_detail, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the root gets no layout params from a
    // container.
    return (ProductDetailBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.product_detail, null, false, component);
  }
}
