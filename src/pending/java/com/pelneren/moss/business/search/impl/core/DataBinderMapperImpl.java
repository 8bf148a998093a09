/*
 * Acts as the data-binding registry for this module. It lists eleven dependency mappers for the
 * framework to consult alongside it, resolves binding-variable ids to names through BindingNames,
 * and resolves layout tags to ids through BindingIds. No layout of its own is bound. Each
 * getDataBinder overload returns null, and may throw first if a layout is marked as needing a
 * tagged view. getLayoutId gives 0 both for a null tag and for any tag without an entry.
 */
package com.pelneren.moss.business.search.impl.core;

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
    // The capacity of 11 equals the number of mappers added below, so the list never has to grow.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.minimax.blackbox.DataBinderMapperImpl());
    result.add(new com.minimax.mmnet.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.account.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.business.creator.api.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.business.detail.api.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.business.feed.api.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.common.popup.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.common.resource.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.common.uikit.DataBinderMapperImpl());
    result.add(new com.pelneren.moss.common.util.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id outside 0 to 4 gets null from the SparseArray rather than an exception.
    return BindingNames.nameById.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key reads as 0. The throw can happen only for a layout id that was mapped to a
    // positive value while its view has no tag.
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
    // A null or zero-length array returns null before any element is read.
    if(views == null || views.length == 0) {
      return null;
    }
    final int localizedLayoutId = tagRequiredIds.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked; tags on any later root views are not examined.
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result an unknown tag gets from the lookup below.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = BindingIds.idByName.get(tag);
    // Converting null to 0 avoids an unboxing NullPointerException when the tag is absent from the
    // map.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a layout id to a positive value when that layout's view must carry a tag. It is created
   * empty, so a lookup returns 0 for any key until an entry is put.
   */
  public static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  public static class BindingIds {
    public static final HashMap<String, Integer> idByName = new HashMap<String, Integer>(0);
  }

  public static class BindingNames {
    public static final SparseArray<String> nameById = new SparseArray<String>(5);

    static {
      // Id 0 is the name "_all", and ids 1 to 4 name the individual binding variables.
      BindingNames.nameById.put(0, "_all");
      BindingNames.nameById.put(1, "dialogData");
      BindingNames.nameById.put(2, "model");
      BindingNames.nameById.put(3, "params");
      BindingNames.nameById.put(4, "view");
    }
  }
}
