/*
 * Binds a template card's title from its item through the data binding dirty-flag cycle. Setting
 * the item marks the binding dirty and requests a rebind, and executeBindings later clears the
 * flag and writes the title. The event handler is only stored, because executeBindings never reads
 * it.
 */
package feed.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelneren.moss.business.feed.impl.R;

import feed.home.TemplateItemBinder;

/**
 * Binds a template card (layout item_template): the title of its item. The cover images are loaded
 * by the holder itself.
 */
public class FeedMediaBindingImpl extends FeedMediaBinding {
    /** Whether the item changed since the last bind. */
    private boolean dirty = true;

    public FeedMediaBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        // mapBindings collects the root and the three tagged views into a four-slot array: slot 0
        // is the root, slots 1 and 2 are the images, and slot 3 is the title.
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, null, null));
    }

    private FeedMediaBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0, (ImageView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        leftImage.setTag(null);
        rightImage.setTag(null);
        titleText.setTag(null);
        setRootTag(view);
        // The binding starts dirty, so the first pass writes the title even before an item is set,
        // as null.
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable TemplateItemBinder.TemplateItem templateItem) {
        viewModel = templateItem;
        // The flag changes only under this object's lock, the same lock that hasPendingBindings
        // and executeBindings use.
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public void setEventHandler(@Nullable TemplateItemBinder.ViewHolder viewHolder) {
        eventHandler = viewHolder;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Items are set only through setViewModel; setting a variable by id takes none and returns
        // false.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        TemplateItemBinder.TemplateItem item = viewModel;
        // A null item clears the title.
        TextViewBindingAdapter.setText(titleText, item != null ? item.getTitle() : null);
    }
}
