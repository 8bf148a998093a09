/*
 * Holds the views of the multi-selection panel, found by id in a root that is already inflated.
 * bind only wraps the view; this class has no inflate method, so callers inflate the layout
 * themselves.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelneren.moss.common.util.R;

/** View binding of layout common_multi_selections_panel_fragment. */
public final class CommonMultiSelectionsPanelFragmentBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View commonDialogDim;

    @NonNull
    public final View commonDialogContentLyt;

    @NonNull
    public final View dragArea;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final RecyclerView optionList;

    @NonNull
    public final TextView cancelButton;

    private CommonMultiSelectionsPanelFragmentBinding(@NonNull View rootView) {
        // None of these lookups is checked, unlike bindings that throw when a view is absent. The
        // layout must contain all six ids for the fields to hold views.
        this.rootView = rootView;
        this.commonDialogDim = rootView.findViewById(R.id.common_dialog_dim);
        this.commonDialogContentLyt = rootView.findViewById(R.id.common_dialog_content_lyt);
        this.dragArea = rootView.findViewById(R.id.drag_area);
        this.titleView = rootView.findViewById(R.id.title_view);
        this.optionList = rootView.findViewById(R.id.option_list);
        this.cancelButton = rootView.findViewById(R.id.cancel_button);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonMultiSelectionsPanelFragmentBinding bind(@NonNull View rootView) {
        return new CommonMultiSelectionsPanelFragmentBinding(rootView);
    }
}
