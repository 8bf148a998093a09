/*
 * Declares the typed view handles for the summary layout, a slot for a
 * CommonInfoDoubleButtonDialogFragment view model, and static bind and inflate entry points.
 * Overloads without a component argument pass DataBindingUtil's default component to the overload
 * that takes one. That overload calls the base-class bind or inflateInternal with the summary
 * layout and casts the result. setViewModel is abstract; the subclass stores the value in
 * viewModel, which getViewModel returns.
 */
package app.ui.binding2;

import ui.dialog.CommonInfoDoubleButtonDialogFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public abstract class SummaryBinding extends ViewDataBinding {

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView actionText;

  @androidx.databinding.Bindable
  protected CommonInfoDoubleButtonDialogFragment viewModel;

  public SummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, TextView titleText, TextView descriptionText, ScrollView contentScroll,
      TextView footerText, TextView statusText, TextView actionText) {
    // The local field count sizes the base class's table of observable sources that can be
    // registered for change tracking.
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.contentScroll = contentScroll;
    this.footerText = footerText;
    this.statusText = statusText;
    this.actionText = actionText;
  }

  public abstract void setViewModel(@Nullable CommonInfoDoubleButtonDialogFragment viewModel);

  @Nullable
  public CommonInfoDoubleButtonDialogFragment getViewModel() {
    return viewModel;
  }

  public static SummaryBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SummaryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a summary layout.
    return (SummaryBinding)bind(component, view, com.pelneren.moss.common.util.R.layout.summary);
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (SummaryBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.summary, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and does not attach, so the returned root has no container layout
    // params.
    return (SummaryBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.summary, null, false, component);
  }
}
