/*
 * Binds a card_detail view tree to a ConfirmDialogFragment view model and keeps one boolean in
 * two-way sync with it. Setting the view model, or a change in its confirmEnabled LiveData, ORs a
 * bit into dirtyFlags and requests a rebind. executeBindings then snapshots and clears the flags
 * and writes only the groups of values whose bits are set. Toggling selectImage writes the new
 * state back through selectedCallback into the same LiveData, and that change returns through
 * onFieldChange as bit 0x1. Clicks on titleText3 and thumbImage both reach handleBindingClick,
 * which calls the view model's handleAction.
 */
package app.ui.binding2;

import ui.dialog.ConfirmDialogFragment;

import adapter.BindingAdapterUtils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callback.BindingClickCallback;

import com.pelneren.moss.common.uikit.UiKitUtils;
import com.pelneren.moss.common.uikit.widget.SelectableImageView;

import generated.BR;
import selectable.SelectableBindingAdapters;
import uikit.ViewUtils;
import visibility.VisibilityAdapter;

import androidx.annotation.Nullable;

public class CardDetailBindingImpl extends CardDetailBinding implements BindingClickCallback.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Gives the views that have plain ids fixed slots 7 to 10 in the array that mapBindings fills,
   * and the constructor reads them back at those indices.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.content_scroll, 7);
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.divider_view, 8);
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.action_layout, 9);
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.body_layout, 10);
  }

  // views
  @NonNull
  public final ConstraintLayout mboundView0;

  @NonNull
  public final SelectableImageView selectImage;

  @NonNull
  public final TextView titleText3;

  @NonNull
  public final ImageView thumbImage;

  @Nullable
  public final View.OnClickListener mCallback6;

  @Nullable
  public final View.OnClickListener mCallback7;

  /**
   * Runs when selectImage reports a change of selection; when there is no view model or no
   * confirmEnabled LiveData, the new state is dropped.
   */
  public InverseBindingListener selectedCallback = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Writes the selection state of the view back into the view model
      boolean viewModelSelectedGet = SelectableBindingAdapters.getSelected(selectImage);
      ConfirmDialogFragment viewModel = CardDetailBindingImpl.this.viewModel;
      if (viewModel != null) {
        MutableLiveData<Boolean> viewModelSelected = viewModel.getConfirmEnabled();
        if (viewModelSelected != null) {
          viewModelSelected.setValue(viewModelSelectedGet);
        }
      }
    }
  };
  // 0x1: confirmEnabled LiveData changed, 0x2: view model changed, 0x4: initial binding
  public long dirtyFlags = -1L;

  public CardDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Eleven slots cover indices 0 to 10, the highest index the next constructor reads.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  public CardDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field is passed because exactly one observable source is tracked: the LiveData
    // registered in slot 0.
    super(bindingComponent, root, 1
        , (LinearLayout) bindings[3]
        , (ScrollView) bindings[7]
        , (TextView) bindings[2]
        , (View) bindings[8]
        , (LinearLayout) bindings[10]
        , (TextView) bindings[1]
        , (LinearLayout) bindings[9]
        );
    // Empties the tags of every view that receives values or listeners; setRootTag below links the
    // root view back to this binding.
    this.headerLayout.setTag(null);
    this.titleText.setTag(null);
    this.footerText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.selectImage = (SelectableImageView) bindings[4];
    this.selectImage.setTag(null);
    this.titleText3 = (TextView) bindings[5];
    this.titleText3.setTag(null);
    this.thumbImage = (ImageView) bindings[6];
    this.thumbImage.setTag(null);
    setRootTag(root);
    // listeners
    mCallback6 = new BindingClickCallback(this, 1);
    mCallback7 = new BindingClickCallback(this, 2);
    // Schedules the first pass with bit 0x4, which installs the listeners and applies every value
    // once.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x4 alone still reaches every block in executeBindings, because
        // each mask tested there (0x7, 0x6 and 0x4) includes it.
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any non-zero bit means executeBindings still has work to do.
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((ConfirmDialogFragment) variable);
    }
    else {
      // Any variable id other than BR.viewModel returns false and leaves the binding unchanged.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable ConfirmDialogFragment viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      // Bit 0x2 makes the next pass read every view-model getter again and register the LiveData
      // again.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the confirmEnabled LiveData registered in executeBindings; returning true tells
    // the base class to schedule a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeSelected((MutableLiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSelected(MutableLiveData<Boolean> Selected, int fieldId) {
    // A LiveData change arrives with BR._all; any other field id is ignored and returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Snapshots and zeroes the flags under the lock, so a change raised while the views update
    // sets new bits and causes another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    ConfirmDialogFragment viewModel = this.viewModel;
    // Example: a LiveData change alone gives 0x1, so confirmFlags is non-zero but the 0x6 test
    // fails. The text and visibility writes are then skipped, and only the selection is applied
    // again.
    long confirmFlags = dirtyFlags & 0x7L;
    String mainText;
    CharSequence desc;
    int descAlign;
    String actionStr;
    boolean actionTextOnly;
    boolean headerVisible;
    boolean actionUrlVisible;
    boolean confirmEnabled;

    if (confirmFlags != 0) {
        LiveData<Boolean> viewModelSelected;
        if (viewModel != null) {
            viewModelSelected = viewModel.getConfirmEnabled();
        } else {
            viewModelSelected = null;
        }
        // Registers the current LiveData in slot 0, replacing the registration an earlier view
        // model made in that slot.
        updateLiveDataRegistration(0, viewModelSelected);
        // safeUnbox turns a null LiveData or a null value into false.
        confirmEnabled = ViewDataBinding.safeUnbox(viewModelSelected != null ? viewModelSelected.getValue() : null);

        if ((dirtyFlags & 0x6L) != 0) {
            String actionUrl;
            if (viewModel != null) {
                mainText = viewModel.getTitle();
                desc = viewModel.getDesc();
                descAlign = viewModel.getDescAlign();
                actionUrl = viewModel.getActionUrl();
                actionStr = viewModel.getActionStr();
                actionTextOnly = viewModel.getActionTextOnly();
            } else {
                mainText = null;
                desc = null;
                actionUrl = null;
                actionStr = null;
                actionTextOnly = false;
                descAlign = 0;
            }
            // Only an empty string hides the header, and a null actionStr leaves it visible.
            // Example: null makes the ternary false, so headerVisible is true; an empty string
            // makes it true, so headerVisible is false. actionUrlVisible follows the same rule.
            headerVisible = !((actionStr != null) ? actionStr.isEmpty() : false);
            actionUrlVisible = !((actionUrl != null) ? actionUrl.isEmpty() : false);
        }
        else {
            mainText = null;
            desc = null;
            actionStr = null;
            descAlign = 0;
            actionTextOnly = false;
            headerVisible = false;
            actionUrlVisible = false;
        }
    }
    else {
        mainText = null;
        desc = null;
        actionStr = null;
        descAlign = 0;
        actionTextOnly = false;
        headerVisible = false;
        actionUrlVisible = false;
        confirmEnabled = false;
    }
    // Runs on a view-model change or on the first pass. headerLayout's visibility follows
    // actionStr, titleText shows desc with descAlign as its gravity, and footerText shows the
    // title.
    if ((dirtyFlags & 0x6L) != 0) {
        this.headerLayout.setVisibility(VisibilityAdapter.toVisibility(headerVisible));
        this.titleText.setGravity(descAlign);
        TextViewBindingAdapter.setText(this.titleText, desc);
        TextViewBindingAdapter.setText(this.footerText, mainText);
        this.selectImage.setVisibility(VisibilityAdapter.toVisibility(actionTextOnly));
        TextViewBindingAdapter.setText(this.titleText3, actionStr);
        this.thumbImage.setVisibility(VisibilityAdapter.toVisibility(actionUrlVisible));
    }
    // Runs once, on the first pass, to apply the text limit on footerText, the inverse selection
    // listener, the link style and both click listeners.
    if ((dirtyFlags & 0x4L) != 0) {
        UiKitUtils.applyTextLimit(this.footerText, 500);
        SelectableBindingAdapters.setSelectedListener(this.selectImage, selectedCallback);
        BindingAdapterUtils.setBindingClickListener(this.titleText3, mCallback6);
        ViewUtils.applyLinkStyle(this.titleText3, true);
        BindingAdapterUtils.setBindingClickListener(this.thumbImage, mCallback7);
    }
    // A value written back by selectedCallback returns to selectImage here on the next pass,
    // through bit 0x1.
    if (confirmFlags != 0) {
        SelectableBindingAdapters.setSelected(this.selectImage, confirmEnabled);
    }
  }
    // listener callbacks
    @Override
    public final void handleBindingClick(int sourceId , android.view.View callbackArg_0) {
        // When no view model is set, a click on either view does nothing.
        switch(sourceId) {
            case 1: {
                ConfirmDialogFragment viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.handleAction();
                }
                break;
            }
            case 2: {
                ConfirmDialogFragment viewModel1 = this.viewModel;
                if (viewModel1 != null) {
                    viewModel1.handleAction();
                }
                break;
            }
        }
    }
}
