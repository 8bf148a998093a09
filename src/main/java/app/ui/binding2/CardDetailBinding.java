/*
 * Declares the typed view handles for the card_detail layout, a slot for a ConfirmDialogFragment
 * view model, and the static entry points that produce a binding for that layout. The bind
 * overloads attach to a view tree that already exists, and the inflate overloads build the tree
 * first. Each overload without a component argument passes DataBindingUtil's default component to
 * the overload that takes one. That overload calls the base-class bind or inflateInternal with the
 * card_detail layout and casts the result. setViewModel is abstract; the subclass stores the value
 * in viewModel, which getViewModel returns.
 */
package app.ui.binding2;

import ui.dialog.ConfirmDialogFragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public abstract class CardDetailBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final LinearLayout actionLayout;

  @androidx.databinding.Bindable
  protected ConfirmDialogFragment viewModel;

  public CardDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout headerLayout, ScrollView contentScroll, TextView titleText, View dividerView,
      LinearLayout bodyLayout, TextView footerText, LinearLayout actionLayout) {
    // The local field count tells the base class how many observable sources this binding can
    // register for change tracking.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.contentScroll = contentScroll;
    this.titleText = titleText;
    this.dividerView = dividerView;
    this.bodyLayout = bodyLayout;
    this.footerText = footerText;
    this.actionLayout = actionLayout;
  }

  public abstract void setViewModel(@Nullable ConfirmDialogFragment viewModel);

  @Nullable
  public ConfirmDialogFragment getViewModel() {
    return viewModel;
  }

  public static CardDetailBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CardDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a card_detail layout.
    return (CardDetailBinding)bind(component, view, com.pelneren.moss.common.util.R.layout.card_detail);
  }

  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CardDetailBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.card_detail, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root gets no layout params from a
    // container and is not attached anywhere.
    return (CardDetailBinding)inflateInternal(inflater, com.pelneren.moss.common.util.R.layout.card_detail, null, false, component);
  }
}
