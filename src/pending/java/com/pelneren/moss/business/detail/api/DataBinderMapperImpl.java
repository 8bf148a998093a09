/*
 * Answers data binding lookups for a module whose own lookup maps are empty. Property ids become
 * names through a fixed table. Layout-id lookups end in null and tag lookups end in 0.
 * collectDependencies lists other modules' mappers for the data binding library to consult.
 */
package com.pelneren.moss.business.detail.api;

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
    // This module declares no bound layouts, so the layout lookup stays empty.
    public static final SparseIntArray emptyIdMap = new SparseIntArray(0);

    public static class PropertyNames {
        /**
         * Indexed by property id; only ids 0 through 4 are filled, so any other id has no entry.
         */
        public static final SparseArray<String> idToPropertyName;

        static {
            SparseArray<String> sparseArray = new SparseArray<>(5);
            idToPropertyName = sparseArray;
            sparseArray.put(0, "_all");
            sparseArray.put(1, "dialogData");
            sparseArray.put(2, "model");
            sparseArray.put(3, "params");
            sparseArray.put(4, "view");
        }
    }

    public static class TagToIdLookup {
        public static final HashMap<String, Integer> emptyTagToIdMap;

        static {
            emptyTagToIdMap = new HashMap<>(0);
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call builds a new list of seven fresh mapper instances, matching the initial
        // capacity.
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
    public String convertBrIdToString(int brId) {
        // SparseArray.get returns null for an unmapped id, e.g. brId 5 yields null while brId 2
        // yields "model".
        return PropertyNames.idToPropertyName.get(brId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get yields 0 for a missing key, so while the map is empty this test fails
        // and null is returned without reading the tag.
        if (emptyIdMap.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
            return null;
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Throws only when views is non-empty, layoutId maps to a positive index and the first
        // view has no tag; with the empty map the third test returns null first.
        if (views == null || views.length == 0 || emptyIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        if (tag == null || (tmpVal = TagToIdLookup.emptyTagToIdMap.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

}
