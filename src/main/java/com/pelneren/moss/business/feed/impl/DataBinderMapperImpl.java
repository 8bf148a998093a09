/*
 * Lets data binding create the feed module's bindings. [getDataBinder] turns a layout id into a
 * small local constant through layoutIdMap, then checks the view's tag against that layout's
 * expected tag and builds the matching binding class. [getLayoutId] runs the other way, from tag
 * to layout id. [convertBrIdToString] gives binding variable ids their names.
 * [collectDependencies] adds the base adapters' mapper so its layouts resolve as well.
 */
package com.pelneren.moss.business.feed.impl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import feed.binding.FeedDetailBinding;
import feed.binding.FeedHeaderBinding;
import feed.binding.FeedMediaBindingImpl;

/**
 * The feed module's mapper: resolves its bound layouts, by resource id or by tag, to their binding
 * classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The local constants start at 1 because layoutIdMap answers 0 for an unknown layout, and
     * getDataBinder treats 0 as a layout it does not handle.
     */
    public static final int LAYOUT_FEED_HOME = 1;

    public static final int LAYOUT_FEED_LIST = 2;

    public static final int LAYOUT_ITEM_TEMPLATE = 3;

    public static final SparseIntArray layoutIdMap = new SparseIntArray(3);

    static {
        layoutIdMap.put(R.layout.feed_home, LAYOUT_FEED_HOME);
        layoutIdMap.put(R.layout.feed_list, LAYOUT_FEED_LIST);
        layoutIdMap.put(R.layout.item_template, LAYOUT_ITEM_TEMPLATE);
    }

    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys = new SparseArray<>(4);

        static {
            sKeys.put(generated.BR._all, "_all");
            sKeys.put(generated.BR.viewModel, "viewModel");
            sKeys.put(generated.BR.eventHandler, "eventHandler");
            sKeys.put(generated.BR.item, "item");
        }
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<>(3);

        static {
            sKeys.put("layout/feed_home_0", R.layout.feed_home);
            sKeys.put("layout/feed_list_0", R.layout.feed_list);
            sKeys.put("layout/item_template_0", R.layout.item_template);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.feed_list maps to 2, and a view tagged "layout/feed_list_0" then
        // yields a FeedHeaderBinding. A layout missing from the map gives 0 and falls through to
        // null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The binding class is chosen by the root view's tag, so an untagged view throws
            // instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (localizedLayoutId == LAYOUT_FEED_HOME) {
                if ("layout/feed_home_0".equals(tag)) {
                    return new FeedDetailBinding(component, view);
                }
                // A known layout whose view carries a different tag fails here, and the message
                // names the tag received.
                throw new IllegalArgumentException("The tag for feed_home is invalid. Received: " + tag);
            }
            if (localizedLayoutId == LAYOUT_FEED_LIST) {
                if ("layout/feed_list_0".equals(tag)) {
                    return new FeedHeaderBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for feed_list is invalid. Received: " + tag);
            }
            if (localizedLayoutId == LAYOUT_ITEM_TEMPLATE) {
                if ("layout/item_template_0".equals(tag)) {
                    return new FeedMediaBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_template is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag gives 0, the same result as an unknown layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Answers null for ids that are not among the four entries.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
