/*
 * Binds one TemplateCateAdapter.TemplateCateItem to a small header layout, writing the item's
 * template category name into titleText. setViewModel sets bit 0x1 and invalidateAll sets bit 0x2.
 * executeBindings snapshots and clears these bits, writes the name for either bit, and calls
 * ViewUtils.selectView only on the 0x2 full pass. No LiveData is observed, so onFieldChange has
 * nothing to handle.
 */
package feed.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.moss.business.feed.impl.FeedR;
import feed.home.TemplateCateAdapter;
import generated.BR;
import uikit.ViewUtils;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;

//*************************************************************************************************
// FeedHeaderBinding
//-------------------------------------------------------------------------------------------------
public class FeedHeaderBinding extends FeedListBinding
{
    //*********************************************************************************************
    // 成员
    //*********************************************************************************************

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Only the RecyclerView is found by id, at slot 2. Slots 0 and 1 are the tagged root and
     * title.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(FeedR.IdRes.templateList, 2);
    }

    @NonNull
    public final ConstraintLayout rootLayout;

    public long mDirtyFlags;

    //*********************************************************************************************
    // 构造
    //*********************************************************************************************

    public FeedHeaderBinding(@Nullable DataBindingComponent root, @NonNull View view)
    {
        // Three slots: the root, the title and the id-mapped list.
        this(root, view, ViewDataBinding.mapBindings(root, view, 3, sIncludes, sViewsWithIds));
    }

    public FeedHeaderBinding(DataBindingComponent root, View view, Object[] bindings)
    {
        // 0 observer slots, consistent with onFieldChange always returning false.
        super(root, view, 0, (TextView) bindings[1], (RecyclerView) bindings[2]);
        // Overwritten by the 0x2 that invalidateAll assigns below.
        mDirtyFlags = -1L;

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        titleText.setTag(null);

        setRootTag(view);

        invalidateAll();
    }

    //*********************************************************************************************
    // 方法 - public
    //*********************************************************************************************

    @Override
    public void setViewModel(@Nullable TemplateCateAdapter.TemplateCateItem viewModel)
    {
        // The notified variable id is BR.item, the same id setVariable accepts, even though the
        // field is named viewModel.
        this.viewModel = viewModel;

        synchronized (this)
        {
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    //*********************************************************************************************
    // 方法 - ViewDataBinding
    //*********************************************************************************************

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            if (mDirtyFlags != 0L)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // Assigns 0x2 only. Mask 0x3 in executeBindings still covers it, so the title text is
            // written as well as selected.
            mDirtyFlags = 0x2L;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object data, int id)
    {
        return false;
    }

    @Override
    public void executeBindings()
    {
        long dirtyFlags;
        String text;

        synchronized (this)
        {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        TemplateCateAdapter.TemplateCateItem model = viewModel;
        text = null;

        // A null model leaves text null, which clears the title when the 0x3 block runs.
        if ((dirtyFlags & 0x3L) != 0L && model != null)
        {
            text = model.getTemplateCateName();
        }

        if ((dirtyFlags & 0x2L) != 0L)
        {
            // Selection is applied only on a full invalidation, not when the item changes.
            ViewUtils.selectView(titleText, true);
        }

        if ((dirtyFlags & 0x3L) != 0L)
        {
            TextViewBindingAdapter.setText(titleText, text);
        }
    }

    //*********************************************************************************************
    // 方法 - ViewDataBinding
    //*********************************************************************************************

    @Override
    public boolean setVariable(int id, @Nullable Object data)
    {
        // Only BR.item is accepted; any other id returns false.
        boolean result = true;

        if (BR.item == id)
        {
            setViewModel((TemplateCateAdapter.TemplateCateItem) data);
        } else
        {
            result = false;
        }

        return result;
    }
}
