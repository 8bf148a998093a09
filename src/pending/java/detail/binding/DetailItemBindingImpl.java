/*
 * Pushes a VideoTag's title and dark flag into a title TextView and a status icon, and makes the
 * title bold. All state is one dirty-flag word: bit 0x1 means the VideoTag was replaced, and bit
 * 0x2 means everything must be rebound. setViewModel, invalidateAll and setVariable only raise
 * bits and call requestRebind. executeBindings later reads and clears the word under the lock,
 * then touches views outside it.
 */
package detail.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import annotations.Nullable;

import com.pelneren.moss.business.detail.impl.R;

import common.adapters.TextAdapters;
import uikit.ViewUtils;
import common.visibility.VisibilityAdapter;
import detail.BR;
import app.video.actionbutton.VideoTag;

public class DetailItemBindingImpl extends DetailItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only tag_content_layout is located by id, into slot 3 of the four slots mapBindings
        // fills.
        sViewsWithIds.put(R.id.tag_content_layout, 3);
    }
    @NonNull
    public final FrameLayout containerLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView statusIcon;

    public DetailItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public DetailItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            );
        this.containerLayout = (FrameLayout) bindings[0];
        // Clearing each tag removes the binding marker on the view; setRootTag then ties the root
        // to this binding.
        this.containerLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.statusIcon = (ImageView) bindings[2];
        this.statusIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the all-ones initial value, so the first pass
                // sees exactly 0x2 and applies both the text bindings and bold.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.item is accepted; any other id changes nothing and returns false.
        if (BR.item == variableId) {
            setViewModel((VideoTag) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable VideoTag ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Raises only 0x1, so the next pass refreshes title and icon but does not reapply
            // bold.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelTitle = null;
        boolean viewModelDark = false;
        VideoTag viewModel = this.viewModel;

        // Mask 0x3 matches either bit. With a null VideoTag the title stays null and dark stays
        // false, so the icon visibility is computed from false.
        if ((dirtyFlags & 0x3L) != 0) {


                if (viewModel != null) {
                    // read viewModel.dark
                    viewModelDark = viewModel.isDark();
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextAdapters.setText(this.titleText, viewModelTitle);
            this.statusIcon.setVisibility(VisibilityAdapter.toVisibility(viewModelDark));
        }
        // Bit 0x2 comes only from invalidateAll, so bold is applied on the first pass and after
        // full invalidations.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setBold(this.titleText, true);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
