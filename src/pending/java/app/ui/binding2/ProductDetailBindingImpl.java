/*
 * Binds a product_detail view tree to a RowColumnMeasurePolicy view model: texts, visibilities,
 * button labels and type, an icon loaded from a URL, and one selected boolean kept in two-way
 * sync. Bits that setViewModel, the selected LiveData and invalidateAll gather in dirtyFlags
 * decide which groups executeBindings writes. Five click listeners of two kinds feed two
 * dispatchers. OnClickCallback ids reach handleClick and BindingClickCallback ids reach
 * handleBindingClick, and each forwards to a view-model method when a view model is set. The
 * selected value both sets selectImage's selection and enables secondaryButton.
 */
package app.ui.binding2;

import dialog.RowColumnMeasurePolicy;

import adapter.BindingAdapterUtils;
import adapter.BindingCallback;
import adapter.ImageBindingAdapters;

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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callback.BindingClickCallback;
import callback.OnClickCallback;

import com.pelneren.moss.common.ui.roundcorner.RoundCornerImageView;
import com.pelneren.moss.common.uikit.widget.ButtonBindingAdapters;
import com.pelneren.moss.common.uikit.widget.CommonButton;
import com.pelneren.moss.common.uikit.widget.CommonButtonStyle;
import com.pelneren.moss.common.uikit.widget.SelectableImageView;

import generated.BR;
import selectable.SelectableBindingAdapters;
import text.TextBindingAdapter;
import uikit.ViewUtils;
import visibility.VisibilityAdapter;

import annotation.Nullable;

public class ProductDetailBindingImpl extends ProductDetailBinding implements BindingClickCallback.Listener, OnClickCallback.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Gives avatarImage and contentScroll slots 11 and 12; neither receives values or listeners,
    // so they are only passed on to the base class.
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.avatar_image, 11);
    sViewsWithIds.put(com.pelneren.moss.common.util.R.id.content_scroll, 12);
  }

  // views
  @NonNull
  public final ConstraintLayout mboundView0;

  @NonNull
  public final SelectableImageView selectImage;

  @NonNull
  public final TextView titleText2;

  @NonNull
  public final ImageView thumbImage;

  /**
   * The numbers in these field names differ from their source ids; the constructor pairs each
   * field with the id its dispatcher switches on.
   */
  @Nullable
  public final BindingCallback mCallback2;

  @Nullable
  public final BindingCallback mCallback3;

  @Nullable
  public final View.OnClickListener mCallback4;

  @Nullable
  public final BindingCallback mCallback5;

  @Nullable
  public final View.OnClickListener mCallback1;

  /**
   * Reads selectImage's state and stores it in the view model's selected LiveData; the state is
   * dropped when the view model or that LiveData is null.
   */
  public InverseBindingListener selectedCallback = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Writes the selection state of the view back into the view model
      boolean viewModelSelectedGet = SelectableBindingAdapters.getSelected(selectImage);
      RowColumnMeasurePolicy viewModel = ProductDetailBindingImpl.this.viewModel;
      if (viewModel != null) {
        MutableLiveData<Boolean> viewModelSelected = viewModel.getSelected();
        if (viewModelSelected != null) {
          viewModelSelected.setValue(viewModelSelectedGet);
        }
      }
    }
  };
  // 0x1: selected LiveData changed, 0x2: view model changed, 0x4: initial binding
  public long dirtyFlags = -1L;

  public ProductDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Thirteen slots cover indices 0 to 12, the highest being contentScroll.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  public ProductDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field is passed for the selected LiveData, which executeBindings registers in slot
    // 0.
    super(bindingComponent, root, 1
        , (ImageView) bindings[1]
        , (LinearLayout) bindings[4]
        , (CommonButton) bindings[10]
        , (ScrollView) bindings[12]
        , (TextView) bindings[3]
        , (ImageView) bindings[8]
        , (CommonButton) bindings[9]
        , (TextView) bindings[2]
        , (RoundCornerImageView) bindings[11]
        );
    // Empties the tags of the views that receive values or listeners; setRootTag below links the
    // root view back to this binding.
    this.coverImage.setTag(null);
    this.buttonContainer.setTag(null);
    this.primaryButton.setTag(null);
    this.titleText.setTag(null);
    this.iconImage.setTag(null);
    this.secondaryButton.setTag(null);
    this.subtitleText.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.selectImage = (SelectableImageView) bindings[5];
    this.selectImage.setTag(null);
    this.titleText2 = (TextView) bindings[6];
    this.titleText2.setTag(null);
    this.thumbImage = (ImageView) bindings[7];
    this.thumbImage.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new BindingClickCallback(this, 4);
    mCallback3 = new BindingClickCallback(this, 2);
    mCallback4 = new OnClickCallback(this, 5);
    mCallback5 = new BindingClickCallback(this, 3);
    mCallback1 = new OnClickCallback(this, 1);
    // Schedules the first pass with bit 0x4, which installs every listener and applies all values.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x4 alone passes every mask tested in executeBindings (0x7, 0x6
        // and 0x4).
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any non-zero bit means a pass is still owed.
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
      setViewModel((RowColumnMeasurePolicy) variable);
    }
    else {
      // Any variable id other than BR.viewModel is refused with false.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable RowColumnMeasurePolicy viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      // Bit 0x2 makes the next pass read every getter again and register the LiveData again.
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 is the selected LiveData; returning true asks the base class to schedule a
        // rebind.
        return onChangeSelected((MutableLiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeSelected(MutableLiveData<Boolean> Selected, int fieldId) {
    // Only BR._all, which a LiveData change reports, sets bit 0x1; any other id returns false.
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
    synchronized(this) {
      // Snapshots and zeroes the flags under the lock, so bits set while the views update lead to
      // a further pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    RowColumnMeasurePolicy viewModel = this.viewModel;
    // Example: a selected change alone gives 0x1. The 0x6 branch is skipped, its locals fall to
    // defaults that are never applied, and only the enabled and selected states at the end are
    // written.
    long selectedFlags = dirtyFlags & 0x7L;
    String primaryButtonText = null;
    boolean coverVisible;
    boolean primaryButtonVisible;
    boolean iconVisible;
    boolean titleVisible;
    CharSequence title;
    int titleGravity;
    String secondaryButtonText;
    String actionText;
    boolean selectVisible;
    boolean subtitleVisible;
    boolean actionVisible;
    CommonButtonStyle.Type secondaryButtonType;
    String iconUrl;
    String subtitle;
    boolean selected;

    if (selectedFlags != 0) {
        if ((dirtyFlags & 0x6L) != 0) {
            if (viewModel != null) {
                secondaryButtonType = viewModel.getSecondaryButtonType();
                iconUrl = viewModel.getIconUrl();
                subtitle = viewModel.getSubtitle();
                primaryButtonText = viewModel.getPrimaryButtonText();
                title = viewModel.getTitle();
                titleGravity = viewModel.getTitleGravity();
                secondaryButtonText = viewModel.getSecondaryButtonText();
                actionText = viewModel.getActionText();
                coverVisible = viewModel.isCoverImageVisible();
                selectVisible = viewModel.isSelectVisible();
                primaryButtonVisible = viewModel.isPrimaryButtonVisible();
            } else {
                secondaryButtonType = null;
                iconUrl = null;
                subtitle = null;
                primaryButtonText = null;
                title = null;
                secondaryButtonText = null;
                actionText = null;
                titleGravity = 0;
                coverVisible = false;
                selectVisible = false;
                primaryButtonVisible = false;
            }
            // A null string counts as non-empty here, so a null iconUrl still shows iconImage and
            // only an empty string hides it. subtitle and actionText follow the same rule.
            iconVisible = !((iconUrl != null) ? iconUrl.isEmpty() : false);
            subtitleVisible = !((subtitle != null) ? subtitle.isEmpty() : false);
            // The title is tested by length instead, so a null or zero-length title hides
            // titleText. Example: null gives 0, so titleVisible is false.
            titleVisible = ((title != null) ? title.length() : 0) != 0;
            actionVisible = !((actionText != null) ? actionText.isEmpty() : false);
        }
        else {
            secondaryButtonType = null;
            iconUrl = null;
            subtitle = null;
            primaryButtonText = null;
            title = null;
            secondaryButtonText = null;
            actionText = null;
            titleGravity = 0;
            coverVisible = false;
            selectVisible = false;
            primaryButtonVisible = false;
            iconVisible = false;
            subtitleVisible = false;
            titleVisible = false;
            actionVisible = false;
        }
        LiveData<Boolean> viewModelSelected;
        if (viewModel != null) {
            viewModelSelected = viewModel.getSelected();
        } else {
            viewModelSelected = null;
        }
        // Registers the current LiveData in slot 0, replacing the registration an earlier view
        // model made there.
        updateLiveDataRegistration(0, viewModelSelected);
        // safeUnbox turns a null LiveData or a null value into false.
        selected = ViewDataBinding.safeUnbox(viewModelSelected != null ? viewModelSelected.getValue() : null);
    }
    else {
        title = null;
        iconUrl = null;
        subtitle = null;
        secondaryButtonType = null;
        secondaryButtonText = null;
        coverVisible = false;
        primaryButtonVisible = false;
        iconVisible = false;
        titleVisible = false;
        actionVisible = false;
        titleGravity = 0;
        subtitleVisible = false;
        selectVisible = false;
        selected = false;
        actionText = null;
    }
    // Runs only on the first pass: it installs the click and selection listeners and runs the
    // style helpers once, before the value writes below.
    if ((dirtyFlags & 0x4L) != 0) {
        this.coverImage.setOnClickListener(mCallback1);
        this.primaryButton.setOnClickListener(mCallback4);
        ViewUtils.applyTitleStyle(this.titleText, true);
        BindingAdapterUtils.setBindingClickListener(this.secondaryButton, mCallback2);
        ViewUtils.applySubtitleStyle(this.subtitleText, true);
        SelectableBindingAdapters.setSelectedListener(this.selectImage, selectedCallback);
        BindingAdapterUtils.setBindingClickListener(this.titleText2, mCallback3);
        ViewUtils.applyLinkStyle(this.titleText2, true);
        BindingAdapterUtils.setBindingClickListener(this.thumbImage, mCallback5);
    }
    // buttonContainer and thumbImage both follow actionVisible, so an empty actionText hides both
    // while titleText2 receives that same empty text.
    if ((dirtyFlags & 0x6L) != 0) {
        this.coverImage.setVisibility(VisibilityAdapter.toVisibility(coverVisible));
        this.buttonContainer.setVisibility(VisibilityAdapter.toVisibility(actionVisible));
        this.primaryButton.setVisibility(VisibilityAdapter.toVisibility(primaryButtonVisible));
        ButtonBindingAdapters.setButtonText(this.primaryButton, primaryButtonText);
        this.titleText.setGravity(titleGravity);
        TextBindingAdapter.setText(this.titleText, title);
        this.titleText.setVisibility(VisibilityAdapter.toVisibility(titleVisible));
        this.iconImage.setVisibility(VisibilityAdapter.toVisibility(iconVisible));
        // Loads iconUrl into iconImage on every view-model change, including a null url, for which
        // iconImage stays visible by the rule above.
        ImageBindingAdapters.loadImage(this.iconImage, iconUrl, null, null, false, false, false, false, null, 0, null, 0,
                0.0F, false, false, false, null, null, null, true);
        ButtonBindingAdapters.setButtonText(this.secondaryButton, secondaryButtonText);
        ButtonBindingAdapters.setButtonType(this.secondaryButton, secondaryButtonType);
        TextBindingAdapter.setText(this.subtitleText, subtitle);
        this.subtitleText.setVisibility(VisibilityAdapter.toVisibility(subtitleVisible));
        this.selectImage.setVisibility(VisibilityAdapter.toVisibility(selectVisible));
        TextBindingAdapter.setText(this.titleText2, actionText);
        this.thumbImage.setVisibility(VisibilityAdapter.toVisibility(actionVisible));
    }
    // Also runs on the first pass and on view-model changes, since the 0x7 mask covers bits 0x2
    // and 0x4.
    if (selectedFlags != 0) {
        BindingAdapterUtils.setViewEnabled(this.secondaryButton, selected);
        SelectableBindingAdapters.setSelected(this.selectImage, selected);
    }
  }
    // listener callbacks
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // OnClickCallback sources are 1 from coverImage and 5 from primaryButton; a click with no
        // view model set is ignored.
        switch(sourceId) {
            case 1: {
                RowColumnMeasurePolicy viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onCoverImageClick();
                }
                break;
            }
            case 5: {
                RowColumnMeasurePolicy viewModel1 = this.viewModel;
                if (viewModel1 != null) {
                    viewModel1.onButtonClick(false);
                }
                break;
            }
        }
    }
    @Override
    public final void handleBindingClick(int sourceId , android.view.View callbackArg_0) {
        // BindingClickCallback sources 2 (titleText2) and 3 (thumbImage) both call onActionClick,
        // and 4 (secondaryButton) calls onButtonClick(true); none of them act without a view
        // model.
        switch(sourceId) {
            case 2: {
                RowColumnMeasurePolicy viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onActionClick();
                }
                break;
            }
            case 3: {
                RowColumnMeasurePolicy viewModel1 = this.viewModel;
                if (viewModel1 != null) {
                    viewModel1.onActionClick();
                }
                break;
            }
            case 4: {
                RowColumnMeasurePolicy viewModel3 = this.viewModel;
                if (viewModel3 != null) {
                    viewModel3.onButtonClick(true);
                }
                break;
            }
        }
    }
}
