/*
 * Wraps one row of a multi-selection list. The layout's root is itself the label TextView, so
 * getRoot and label return the same view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelneren.moss.common.util.R;

/** View binding of layout common_multi_selection_item: the row is its label. */
public final class CommonMultiSelectionItemBinding implements ViewBinding {
    @NonNull
    public final TextView label;

    private CommonMultiSelectionItemBinding(@NonNull TextView label) {
        this.label = label;
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return label;
    }

    @NonNull
    public static CommonMultiSelectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated unattached, so the parent only supplies layout parameters. It is
        // added by hand when attachToParent is true, which then requires a non-null parent.
        TextView root = (TextView) inflater.inflate(R.layout.common_multi_selection_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CommonMultiSelectionItemBinding(root);
    }
}
