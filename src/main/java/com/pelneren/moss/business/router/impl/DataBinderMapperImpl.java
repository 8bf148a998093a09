/*
 * Serves as this module's data-binding registry: BindingNames turns binding-variable ids into
 * names, BindingIds turns layout tag strings into layout ids, and collectDependencies supplies
 * other modules' mappers. No layout bindings are created here. Both getDataBinder overloads return
 * null, and their only other effect is a check that can throw. getLayoutId returns 0 for any tag
 * missing from idByName, which starts empty.
 */
package com.pelneren.moss.business.router.impl;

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
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The other modules' mappers are not in this build: only these two are added.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(12);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.common.util.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an unmapped id, so 2 yields "model" but 5 yields null.
    return BindingNames.nameById.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, and the tag check runs only for a positive
    // value. A layout id with no entry therefore skips straight to the null result.
    final int localizedLayoutId = tagRequiredIds.get(layoutId);
    if (localizedLayoutId > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returning early on a null or empty array keeps views[0] below from throwing.
    if(views == null || views.length == 0) {
      return null;
    }
    final int localizedLayoutId = tagRequiredIds.get(layoutId);
    if (localizedLayoutId > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = BindingIds.idByName.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so an unknown tag maps to 0
    // instead.
    return tmpVal == null ? 0 : tmpVal;
  }

  public static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  public static class BindingIds {
    public static final HashMap<String, Integer> idByName = new HashMap<String, Integer>(0);
  }

  public static class BindingNames {
    public static final SparseArray<String> nameById = new SparseArray<String>(5);

    static {
      // The ids run densely from 0 to 4, which matches the initial capacity of 5.
      BindingNames.nameById.put(0, "_all");
      BindingNames.nameById.put(1, "dialogData");
      BindingNames.nameById.put(2, "model");
      BindingNames.nameById.put(3, "params");
      BindingNames.nameById.put(4, "view");
    }
  }
}
