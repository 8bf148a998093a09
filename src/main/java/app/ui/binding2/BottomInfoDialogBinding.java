/*
 * Binds a dialog data object to the bottom info dialog's views through the data binding runtime.
 * bind wraps an inflated view. setDialogData or setVariable stores the data and marks the binding
 * dirty, and the runtime later calls executeBindings, which copies the title, content and three
 * action texts into the views. The one state shared between the setter and the binding pass is a
 * dirty flag guarded by the binding's own lock.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.dialog.BottomInfoDialogData;
import com.pelneren.moss.common.util.R;
import generated.BR;
import visibility.VisibilityAdapter;

/**
 * Binds a BottomInfoDialogData to bottom_info_dialog: title, content and the three text actions
 * (each shown only when it has a text).
 */
public class BottomInfoDialogBinding extends ViewDataBinding {

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final View btnClose;

  @NonNull
  public final TextView btnAction;

  @NonNull
  public final TextView tvActionTop;

  @NonNull
  public final TextView tvActionMiddle;

  @NonNull
  public final TextView tvActionBottom;

  @Nullable
  protected BottomInfoDialogData mDialogData;

  private boolean dirty = true;

  /**
   * The 0 passed up means no observable fields are tracked, which is why onFieldChange always
   * returns false. The first rebind is requested here, so a pass runs even before any data is set.
   */
  private BottomInfoDialogBinding(@Nullable Object component, @NonNull View root) {
    super(component, root, 0);
    tvTitle = root.findViewById(R.id.tv_title);
    tvContent = root.findViewById(R.id.tv_content);
    btnClose = root.findViewById(R.id.btn_close);
    btnAction = root.findViewById(R.id.btn_action);
    tvActionTop = root.findViewById(R.id.tv_action_top);
    tvActionMiddle = root.findViewById(R.id.tv_action_middle);
    tvActionBottom = root.findViewById(R.id.tv_action_bottom);
    setRootTag(root);
    requestRebind();
  }

  @NonNull
  public static BottomInfoDialogBinding bind(@NonNull View view) {
    return new BottomInfoDialogBinding(DataBindingUtil.getDefaultComponent(), view);
  }

  @Nullable
  public BottomInfoDialogData getDialogData() {
    return mDialogData;
  }

  /**
   * The field is written before the dirty flag and the rebind request, so the pending
   * executeBindings reads the new data. A null argument hides the title and every action view.
   */
  public void setDialogData(@Nullable BottomInfoDialogData dialogData) {
    mDialogData = dialogData;
    synchronized (this) {
      dirty = true;
    }
    notifyPropertyChanged(BR.dialogData);
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirty;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId == BR.dialogData) {
      setDialogData((BottomInfoDialogData) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flag is read and cleared under the lock. A setter that runs after this marks it dirty
    // again and requests another pass, so its change is not lost.
    synchronized (this) {
      if (!dirty) {
        return;
      }
      dirty = false;
    }
    BottomInfoDialogData data = mDialogData;
    // Only null hides the title: an empty string keeps it visible with no text. The content view
    // is never hidden.
    String title = data != null ? data.getTitle() : null;
    tvTitle.setVisibility(VisibilityAdapter.toVisibility(title != null));
    TextViewBindingAdapter.setText(tvTitle, title);
    TextViewBindingAdapter.setText(tvContent, data != null ? data.getContent() : null);
    bindAction(tvActionTop, data != null ? data.getActionText() : null);
    bindAction(tvActionMiddle, data != null ? data.getPrimaryButtonText() : null);
    bindAction(tvActionBottom, data != null ? data.getSecondaryButtonText() : null);
  }

  private static void bindAction(TextView view, @Nullable String text) {
    view.setVisibility(VisibilityAdapter.toVisibility(text != null));
    TextViewBindingAdapter.setText(view, text);
  }
}
