/*
 * Maps this module's two data-bound layouts to their binding classes. A layout id is first turned
 * into a small local number through layoutIdMap, and the root view's tag is then checked against
 * the tag that layout expects before the binding is built. getLayoutId answers the reverse lookup
 * from tag to layout, and convertBrIdToString turns variable ids into names. collectDependencies
 * chains the base-adapters mapper so its layouts are known as well.
 */
package com.pelneren.moss.common.util;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.binding2.CardDetailBindingImpl;
import app.ui.binding2.SummaryBindingImpl;

/**
 * This module's mapper: resolves its bound layouts, by resource id or by tag, to their binding
 * classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is not this module's. For example, get(R.layout.summary) gives 2, while an
     * unknown id gives 0 and leads to a null binding.
     */
    public static final int LAYOUT_CARD_DETAIL = 1;

    public static final int LAYOUT_SUMMARY = 2;

    public static final SparseIntArray layoutIdMap = new SparseIntArray(2);

    static {
        layoutIdMap.put(R.layout.card_detail, LAYOUT_CARD_DETAIL);
        layoutIdMap.put(R.layout.summary, LAYOUT_SUMMARY);
    }

    public static class InnerBrLookup {
        /**
         * Maps BR variable ids to their names. For an id that is not in the table,
         * convertBrIdToString returns null.
         */
        public static final SparseArray<String> sKeys = new SparseArray<>(5);

        static {
            sKeys.put(generated.BR._all, "_all");
            sKeys.put(generated.BR.dialogData, "dialogData");
            sKeys.put(generated.BR.item, "item");
            sKeys.put(generated.BR.videoPresenter, "videoPresenter");
            sKeys.put(generated.BR.viewModel, "viewModel");
        }
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<>(2);

        static {
            // Keys use the "layout/<name>_0" form of the root view's tag, so
            // getLayoutId("layout/summary_0") yields R.layout.summary.
            sKeys.put("layout/card_detail_0", R.layout.card_detail);
            sKeys.put("layout/summary_0", R.layout.summary);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                // A registered layout whose root has no tag cannot be verified, so the lookup
                // fails at once rather than binding an unchecked view.
                throw new RuntimeException("view must have a tag");
            }
            if (localizedLayoutId == LAYOUT_CARD_DETAIL) {
                if ("layout/card_detail_0".equals(tag)) {
                    return new CardDetailBindingImpl(component, view);
                }
                // If the tag belongs to another layout, for example "layout/summary_0" on a
                // card_detail id, an exception is thrown instead of building the wrong binding.
                throw new IllegalArgumentException("The tag for card_detail is invalid. Received: " + tag);
            }
            if (localizedLayoutId == LAYOUT_SUMMARY) {
                if ("layout/summary_0".equals(tag)) {
                    return new SummaryBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for summary is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout here binds several root views, so even a registered layout with a tagged
        // first view ends in null.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            // 0 is the same "no layout" answer that an unknown tag gets.
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // Registering the base-adapters mapper lets the data binding runtime also resolve the
        // layouts and BR ids that it declares.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
