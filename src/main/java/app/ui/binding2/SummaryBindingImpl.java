/*
 * Connects a double-button info dialog fragment, used as the view model, to its layout through the
 * data binding runtime. Setting the view model, or a change in its checkedState LiveData, sets a
 * bit in dirtyFlags and requests a rebind. executeBindings then takes and clears the flags. It
 * rewrites the texts only when the view model changed or on the first pass, but refreshes the
 * check box's selected state on every pass. Taps reach handleBindingClick, which routes them by
 * source id to the current view model.
 */
package app.ui.binding2;

import ui.dialog.CommonInfoDoubleButtonDialogFragment;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import callback.BindingClickCallback;

import generated.BR;
import visibility.VisibilityAdapter;

/**
 * Binds a CommonInfoDoubleButtonDialogFragment to summary: title, subtitle, the optional check
 * row (box and text, both toggling checkedState) and the left and right buttons.
 */
public class SummaryBindingImpl extends SummaryBinding implements BindingClickCallback.Listener {

  /**
   * The scroll view is the only view looked up by id. mapBindings puts it at index 7 of the
   * eight-slot bindings array.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.content_scroll, 7);
  }

  /**
   * The ids 1, 2 and 3 given to these callbacks are the source ids that handleBindingClick
   * switches on.
   */
  @NonNull
  private final View.OnClickListener toggleCallback = new BindingClickCallback(this, 1);

  @NonNull
  private final View.OnClickListener leftCallback = new BindingClickCallback(this, 2);

  @NonNull
  private final View.OnClickListener rightCallback = new BindingClickCallback(this, 3);

  // 0x1: checkedState changed, 0x2: view model changed, 0x4: initial binding
  private long dirtyFlags = -1L;

  public SummaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private SummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the number of observable slots. Slot 0 is the checkedState LiveData registered in
    // executeBindings.
    super(bindingComponent, root, 1
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (ScrollView) bindings[7]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        );
    ((View) bindings[0]).setTag(null);
    this.iconImage.setTag(null);
    this.titleText.setTag(null);
    this.descriptionText.setTag(null);
    this.footerText.setTag(null);
    this.statusText.setTag(null);
    this.actionText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((CommonInfoDoubleButtonDialogFragment) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable CommonInfoDoubleButtonDialogFragment viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0, the checkedState LiveData, reports here. Setting 0x1 alone means the next pass
    // leaves the texts untouched and only re-reads checked.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    CommonInfoDoubleButtonDialogFragment viewModel = this.viewModel;
    MutableLiveData<Boolean> checkedState = viewModel != null ? viewModel.getCheckedState() : null;
    // Registering on each pass moves the observer to the current view model's checkedState, or
    // drops it when the view model is null.
    updateLiveDataRegistration(0, checkedState);
    // safeUnbox turns a null or unset value into false, so the box shows unselected until
    // checkedState holds true.
    boolean checked = ViewDataBinding.safeUnbox(checkedState != null ? checkedState.getValue() : null);
    // Mask 0x6 means the view model changed or this is the first pass; a checkedState change (0x1)
    // alone skips this block. With a null view model the texts keep what they last showed.
    if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
      TextViewBindingAdapter.setText(this.titleText, viewModel.getTitle());
      this.footerText.setGravity(viewModel.getSubTitleGravity());
      TextViewBindingAdapter.setText(this.footerText, viewModel.getSubTitle());
      // The check row shows only when there is a check text.
      this.iconImage.setVisibility(VisibilityAdapter.toVisibility(viewModel.getHasCheckedText()));
      this.descriptionText.setVisibility(VisibilityAdapter.toVisibility(viewModel.getHasCheckedText()));
      TextViewBindingAdapter.setText(this.descriptionText, viewModel.getCheckedText());
      TextViewBindingAdapter.setText(this.statusText, viewModel.getLeftBtn());
      TextViewBindingAdapter.setText(this.actionText, viewModel.getRightBtn());
      this.actionText.setTextColor(viewModel.getRightColor());
    }
    // Listeners are attached once. The callbacks look up the current view model at tap time, so
    // swapping the view model needs no rebinding of clicks.
    if ((dirtyFlags & 0x4L) != 0) {
      this.iconImage.setOnClickListener(toggleCallback);
      this.descriptionText.setOnClickListener(toggleCallback);
      this.statusText.setOnClickListener(leftCallback);
      this.actionText.setOnClickListener(rightCallback);
    }
    this.iconImage.setSelected(checked);
  }

  @Override
  public final void handleBindingClick(int sourceId, View callbackArg_0) {
    CommonInfoDoubleButtonDialogFragment viewModel = this.viewModel;
    if (viewModel == null) {
      return;
    }
    switch (sourceId) {
      case 1:
        viewModel.toggleCheckedState();
        break;
      case 2:
        // The left button is the one that holds back: the listener hears false.
        viewModel.notifyResultAndDismiss(true);
        break;
      case 3:
        viewModel.notifyResultAndDismiss(false);
        break;
    }
  }
}
