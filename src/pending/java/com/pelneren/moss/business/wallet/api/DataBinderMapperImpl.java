/*
 * Supplies a data-binding mapper whose own layout tables are empty, so while they stay empty its
 * binder lookups return null and its tag lookups return 0. collectDependencies lists seven other
 * modules' mappers, and convertBrIdToString names five binding variable ids from ViewIdNames.
 */
package com.pelneren.moss.business.wallet.api;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Holds no entries, so get returns the SparseIntArray default of 0 for every key; both
     * getDataBinder overloads compare against 0 and return null while this table stays empty.
     */
    public static final SparseIntArray emptyTagIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 7 matches the seven mappers added below, and each call builds a new list of new
        // mapper instances.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(7);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.minimax.blackbox.DataBinderMapperImpl());
        arrayList.add(new com.minimax.mmnet.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.popup.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.resource.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.uikit.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.util.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int viewId) {
        if (emptyTagIds.get(viewId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int viewId) {
        // A null or empty array returns null before views[0] is read; with an empty emptyTagIds
        // the <= 0 test also returns null, so the throw needs a listed id whose first view has no
        // tag.
        if (views == null || views.length == 0 || emptyTagIds.get(viewId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // LayoutTagMap holds no entries, so a non-null tag also gives null here and the method
        // returns 0.
        Integer layoutId = LayoutTagMap.layoutIds.get(tag);
        return layoutId != null ? layoutId.intValue() : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids 0 to 4 give the names in ViewIdNames; any other id gives null from SparseArray.get.
        return ViewIdNames.viewNames.get(id);
    }

    public static class LayoutTagMap {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    public static class ViewIdNames {
        public static final SparseArray<String> viewNames = new SparseArray<>(5);
        static {
            viewNames.put(0, "_all");
            viewNames.put(1, "dialogData");
            viewNames.put(2, "model");
            viewNames.put(3, "params");
            viewNames.put(4, "view");
        }
    }
}
