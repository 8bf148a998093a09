/*
 * Resolves data binding objects for the detail module's 21 layouts. Layout resource ids map to
 * local indexes 1 to 21 in layoutIdMap. getDataBinder uses that index to choose a binding class,
 * after checking that the root view's tag names the same layout. LayoutTagLookup maps those same
 * tag strings back to resource ids for getLayoutId. PropertyNames turns property ids into names,
 * and collectDependencies lists the mappers of the modules this one builds on. Every table is
 * static and filled during class initialization, and these methods only read it.
 */
package com.pelneren.moss.business.detail.impl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import detail.binding.ImagePreviewItemBinding;
import detail.binding.VideoDownloadDialogBinding;
import detail.binding.DetailVideoBindingImpl;
import detail.binding.VideoItemFragmentBinding;
import detail.binding.DetailItemBindingImpl;
import detail.binding.VideoListFragmentBinding;
import detail.binding.VideoMoreDialogBinding;
import detail.binding.VideoPostFragmentBinding;
import detail.binding.VideoPostTipsDialogBinding;
import detail.binding.FeedbackUploadImageBinding;
import detail.binding.GeneratingCardBinding;
import detail.binding.GeneratingErrorCardBinding;
import detail.binding.GeneratingFailedReportDialogBinding;
import detail.binding.ImageItemFragmentBinding;
import detail.binding.ItemCreateStatusFragmentBinding;
import detail.binding.ItemNotSupportFragmentBinding;
import detail.binding.ListLoadmoreLayoutBinding;
import detail.binding.MoreActionItemBinding;
import detail.binding.TemplateCardLayoutBinding;
import detail.binding.TipTypeItemBinding;
import detail.binding.VideoBottomActionLayoutBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Constants 1 through 21 equal the local indexes stored in layoutIdMap. getDataBinder compares
     * against literal numbers rather than these names, so the constants, the map values and the
     * branch tests must be kept in step by hand.
     */
    public static final int DETAIL_FEEDBACK_UPLOAD_IMAGE_LAYOUT = 1;
    public static final int DETAIL_GENERATING_CARD_LAYOUT = 2;
    public static final int DETAIL_GENERATING_ERROR_CARD_LAYOUT = 3;
    public static final int DETAIL_GENERATING_FAILED_REPORT_DIALOG_LAYOUT = 4;
    public static final int DETAIL_IMAGE_ITEM_FRAGMENT_LAYOUT = 5;
    public static final int DETAIL_IMAGE_PREVIEW_ITEM_LAYOUT = 6;
    public static final int DETAIL_ITEM_CREATE_STATUS_FRAGMENT_LAYOUT = 7;
    public static final int DETAIL_ITEM_NOT_SUPPORT_FRAGMENT_LAYOUT = 8;
    public static final int DETAIL_LIST_LOADMORE_LAYOUT = 9;
    public static final int DETAIL_MORE_ACTION_ITEM_LAYOUT = 10;
    public static final int DETAIL_TEMPLATE_CARD_LAYOUT = 11;
    public static final int DETAIL_TIP_TYPE_ITEM_LAYOUT = 12;
    public static final int DETAIL_VIDEO_BOTTOM_ACTION_LAYOUT = 13;
    public static final int DETAIL_VIDEO_DOWNLOAD_DIALOG_LAYOUT = 14;
    public static final int DETAIL_VIDEO_FULL_INFO_DIALOG_LAYOUT = 15;
    public static final int DETAIL_VIDEO_ITEM_FRAGMENT_LAYOUT = 16;
    public static final int DETAIL_VIDEO_ITEM_TAG_LAYOUT = 17;
    public static final int DETAIL_VIDEO_LIST_FRAGMENT_LAYOUT = 18;
    public static final int DETAIL_VIDEO_MORE_DIALOG_LAYOUT = 19;
    public static final int DETAIL_VIDEO_POST_FRAGMENT_LAYOUT = 20;
    public static final int DETAIL_VIDEO_POST_TIPS_DIALOG_LAYOUT = 21;
    // Maps layout resource ids to the local binding index used in getDataBinder.
    public static final SparseIntArray layoutIdMap = new SparseIntArray(21);

    /**
     * As a nested class, its static block runs on first access, which getLayoutId triggers, not
     * when the outer class loads.
     */
    public static class LayoutTagLookup {
        public static final HashMap<String, Integer> layoutTagToIdMap;

        static {
            // Each key is the exact tag string that getDataBinder expects on the root view of the
            // same layout, so a key here and the tag check there must change together.
            HashMap<String, Integer> hashMap = new HashMap<>(21);
            layoutTagToIdMap = hashMap;
            // For example, "layout/detail_feedback_upload_image_0" maps to the
            // detail_feedback_upload_image resource id, which layoutIdMap in turn maps to index 1.
            hashMap.put("layout/detail_feedback_upload_image_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_feedback_upload_image));
            hashMap.put("layout/detail_generating_card_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_generating_card));
            hashMap.put("layout/detail_generating_error_card_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_generating_error_card));
            hashMap.put("layout/detail_generating_failed_report_dialog_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_generating_failed_report_dialog));
            hashMap.put("layout/detail_image_item_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_image_item_fragment));
            hashMap.put("layout/detail_image_preview_item_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_image_preview_item));
            hashMap.put("layout/detail_item_create_status_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_item_create_status_fragment));
            hashMap.put("layout/detail_item_not_support_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_item_not_support_fragment));
            hashMap.put("layout/detail_list_loadmore_layout_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_list_loadmore_layout));
            hashMap.put("layout/detail_more_action_item_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_more_action_item));
            hashMap.put("layout/detail_template_card_layout_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_template_card_layout));
            hashMap.put("layout/detail_tip_type_item_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_tip_type_item));
            hashMap.put("layout/detail_video_bottom_action_layout_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_bottom_action_layout));
            hashMap.put("layout/detail_video_download_dialog_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_download_dialog));
            hashMap.put("layout/detail_video_full_info_dialog_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_full_info_dialog));
            hashMap.put("layout/detail_video_item_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_item_fragment));
            hashMap.put("layout/detail_video_item_tag_layout_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_item_tag_layout));
            hashMap.put("layout/detail_video_list_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_list_fragment));
            hashMap.put("layout/detail_video_more_dialog_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_more_dialog));
            hashMap.put("layout/detail_video_post_fragment_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_post_fragment));
            hashMap.put("layout/detail_video_post_tips_dialog_0", Integer.valueOf(DetailResIds.DetailLayoutIds.detail_video_post_tips_dialog));
        }
    }

    static {
        // Runs after the field initializer has created layoutIdMap, since static initializers run
        // in textual order. Indexes start at 1 because SparseIntArray.get returns 0 for a missing
        // key, and both getDataBinder overloads read 0 as a layout this module does not own.
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_feedback_upload_image, 1);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_generating_card, 2);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_generating_error_card, 3);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_generating_failed_report_dialog, 4);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_image_item_fragment, 5);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_image_preview_item, 6);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_item_create_status_fragment, 7);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_item_not_support_fragment, 8);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_list_loadmore_layout, 9);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_more_action_item, 10);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_template_card_layout, 11);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_tip_type_item, 12);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_bottom_action_layout, 13);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_download_dialog, 14);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_full_info_dialog, 15);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_item_fragment, 16);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_item_tag_layout, 17);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_list_fragment, 18);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_more_dialog, 19);
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_post_fragment, 20);
        // Index 21 is the highest; getDataBinder has one branch for each index from 1 to 21.
        layoutIdMap.put(DetailResIds.DetailLayoutIds.detail_video_post_tips_dialog, 21);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call builds a new list of 15 fresh mapper instances, matching the initial capacity.
        // The list includes the detail api mapper, whose own layout and tag maps are empty.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(15);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.minimax.blackbox.DataBinderMapperImpl());
        arrayList.add(new com.minimax.mmnet.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.account.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.action.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.creator.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.detail.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.feed.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.home.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.wallet.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.popup.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.resource.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.uikit.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.util.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.mmplayer.DataBinderMapperImpl());
        return arrayList;
    }

    public static class PropertyNames {
        /**
         * Holds ids 0 through 7, a wider set than the detail api mapper's, and shared names sit at
         * different ids there, e.g. "model" is 3 here but 2 in that mapper.
         */
        public static final SparseArray<String> idToPropertyName;

        static {
            SparseArray<String> sparseArray = new SparseArray<>(8);
            idToPropertyName = sparseArray;
            sparseArray.put(0, "_all");
            sparseArray.put(1, "dialogData");
            sparseArray.put(2, "item");
            sparseArray.put(3, "model");
            sparseArray.put(4, "params");
            sparseArray.put(5, "playerViewConfig");
            sparseArray.put(6, "view");
            sparseArray.put(7, "viewModel");
        }
    }

    @Override
    public String convertBrIdToString(int brId) {
        // Returns null for ids outside 0..7, e.g. brId 8; brId 5 gives "playerViewConfig".
        return PropertyNames.idToPropertyName.get(brId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Translates the resource id to a local index; 0 means the layout is not in the table, and
        // the method skips every check and falls through to the final return null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // For example, a view inflated from detail_generating_card gets index 2, and its tag
            // must equal "layout/detail_generating_card_0", otherwise IllegalArgumentException is
            // thrown.
            Object tag = view.getTag();
            // A known layout whose root has no tag is an error here rather than a miss, while an
            // unknown layout with no tag just returns null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The view's tag must match the layout the binding was generated for.
            if (localizedLayoutId == 1) {
                // equals is called on the literal, so a tag of another type, such as an Integer,
                // fails the check and gets the IllegalArgumentException rather than a
                // ClassCastException.
                if (!"layout/detail_feedback_upload_image_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_feedback_upload_image is invalid. Received: " + tag);
                }
                // No try or catch surrounds the constructor calls, so any exception a binding
                // constructor throws reaches the caller unchanged.
                return new FeedbackUploadImageBinding(bindingComponent, view);
            } else if (localizedLayoutId == 2) {
                if (!"layout/detail_generating_card_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_generating_card is invalid. Received: " + tag);
                }
                return new GeneratingCardBinding(bindingComponent, view);
            } else if (localizedLayoutId == 3) {
                if (!"layout/detail_generating_error_card_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_generating_error_card is invalid. Received: " + tag);
                }
                return new GeneratingErrorCardBinding(bindingComponent, view);
            } else if (localizedLayoutId == 4) {
                if (!"layout/detail_generating_failed_report_dialog_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_generating_failed_report_dialog is invalid. Received: " + tag);
                }
                return new GeneratingFailedReportDialogBinding(bindingComponent, view);
            } else if (localizedLayoutId == 5) {
                if (!"layout/detail_image_item_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_image_item_fragment is invalid. Received: " + tag);
                }
                return new ImageItemFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 6) {
                if (!"layout/detail_image_preview_item_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_image_preview_item is invalid. Received: " + tag);
                }
                return new ImagePreviewItemBinding(bindingComponent, view);
            } else if (localizedLayoutId == 7) {
                if (!"layout/detail_item_create_status_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_item_create_status_fragment is invalid. Received: " + tag);
                }
                return new ItemCreateStatusFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 8) {
                if (!"layout/detail_item_not_support_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_item_not_support_fragment is invalid. Received: " + tag);
                }
                return new ItemNotSupportFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 9) {
                if (!"layout/detail_list_loadmore_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_list_loadmore_layout is invalid. Received: " + tag);
                }
                return new ListLoadmoreLayoutBinding(bindingComponent, view);
            } else if (localizedLayoutId == 10) {
                if (!"layout/detail_more_action_item_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_more_action_item is invalid. Received: " + tag);
                }
                return new MoreActionItemBinding(bindingComponent, view);
            } else if (localizedLayoutId == 11) {
                if (!"layout/detail_template_card_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_template_card_layout is invalid. Received: " + tag);
                }
                return new TemplateCardLayoutBinding(bindingComponent, view);
            } else if (localizedLayoutId == 12) {
                if (!"layout/detail_tip_type_item_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_tip_type_item is invalid. Received: " + tag);
                }
                return new TipTypeItemBinding(bindingComponent, view);
            } else if (localizedLayoutId == 13) {
                if (!"layout/detail_video_bottom_action_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_bottom_action_layout is invalid. Received: " + tag);
                }
                return new VideoBottomActionLayoutBinding(bindingComponent, view);
            } else if (localizedLayoutId == 14) {
                if (!"layout/detail_video_download_dialog_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_download_dialog is invalid. Received: " + tag);
                }
                return new VideoDownloadDialogBinding(bindingComponent, view);
            } else if (localizedLayoutId == 15) {
                if (!"layout/detail_video_full_info_dialog_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_full_info_dialog is invalid. Received: " + tag);
                }
                // Index 15, the full-info dialog layout, builds DetailVideoBindingImpl, whose name
                // does not follow the layout name; trace this layout by its index, not by class
                // name.
                return new DetailVideoBindingImpl(bindingComponent, view);
            } else if (localizedLayoutId == 16) {
                if (!"layout/detail_video_item_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_item_fragment is invalid. Received: " + tag);
                }
                return new VideoItemFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 17) {
                if (!"layout/detail_video_item_tag_layout_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_item_tag_layout is invalid. Received: " + tag);
                }
                // Likewise, index 17, the video item tag layout, builds DetailItemBindingImpl.
                return new DetailItemBindingImpl(bindingComponent, view);
            } else if (localizedLayoutId == 18) {
                if (!"layout/detail_video_list_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_list_fragment is invalid. Received: " + tag);
                }
                return new VideoListFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 19) {
                if (!"layout/detail_video_more_dialog_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_more_dialog is invalid. Received: " + tag);
                }
                return new VideoMoreDialogBinding(bindingComponent, view);
            } else if (localizedLayoutId == 20) {
                if (!"layout/detail_video_post_fragment_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_post_fragment is invalid. Received: " + tag);
                }
                return new VideoPostFragmentBinding(bindingComponent, view);
            } else if (localizedLayoutId == 21) {
                if (!"layout/detail_video_post_tips_dialog_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for detail_video_post_tips_dialog is invalid. Received: " + tag);
                }
                // Adding a layout needs all three pieces: a new index in layoutIdMap, a tag entry
                // in LayoutTagLookup and a branch here.
                return new VideoPostTipsDialogBinding(bindingComponent, view);
            } else {
                // Reached only for a positive index that has no branch; none of the 21 values put
                // in the static block leads here.
                return null;
            }
        }
        // Layouts missing from layoutIdMap end here with null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The null and length tests must come first because they guard views[0]. For a known
        // layout whose first view is tagged, this overload returns null, so it builds no binding
        // for any of the 21 layouts. It throws only when the first view of a known layout is
        // untagged.
        if (views == null || views.length == 0 || layoutIdMap.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Uses the same message as the single-view overload's missing-tag case.
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // Returns the resource id registered for the tag, or 0 for a null or unknown tag. For
        // example, "layout/detail_video_post_fragment_0" returns the detail_video_post_fragment
        // id, while "layout/detail_video_post_fragment_1" returns 0.
        if (tag == null || (tmpVal = LayoutTagLookup.layoutTagToIdMap.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }
}
