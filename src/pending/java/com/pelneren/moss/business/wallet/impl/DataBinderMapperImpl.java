/*
 * Maps the wallet module's layouts to their generated binding classes for Android data binding. A
 * layout resource id goes through bindingIds to a local id from 1 to 21. The switch in
 * getDataBinder then checks the root view's tag against that layout's expected string and builds
 * the matching binding. getLayoutId runs the reverse path, from tag string through LayoutIdMap to
 * resource id, while collectDependencies names ten further mappers, the wallet api mapper among
 * them. All three tables are filled in static initializers, so they are complete before any method
 * here runs.
 */
package com.pelneren.moss.business.wallet.impl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wallet.databinding.WalletSubscribeDetailFragmentBinding;
import wallet.databinding.WalletSubscribeFragmentBinding;
import wallet.databinding.WalletSubscribeItemBinding;
import wallet.databinding.WalletSubscribeSuccessDialogBinding;
import wallet.databinding.WalletSubscribeUpgradeDialogBinding;
import wallet.databinding.WalletSubscribeViewAllFeatureItemBinding;
import wallet.databinding.WalletSubscribeViewDetailItemBinding;
import wallet.databinding.WalletDetailBinding;
import wallet.databinding.WalletSubscribeListBinding;
import wallet.databinding.WalletHistoryItemBinding;
import wallet.databinding.WalletRechargeDialogBinding;
import wallet.databinding.WalletRechargeFragmentBinding;
import wallet.databinding.WalletRechargeItemBinding;
import wallet.databinding.WalletSpecialOfferFragmentBinding;
import wallet.databinding.WalletSpecialOfferSubItemBinding;
import wallet.databinding.WalletSubscribeCardContainerBinding;
import wallet.databinding.WalletSubscribeDescHeaderItemBinding;
import wallet.databinding.WalletSubscribeDescItemBinding;
import wallet.databinding.WalletSubscribeDetailDescItemBinding;
import wallet.databinding.WalletCreditCardItemBinding;
import wallet.databinding.WalletRechargeHistoryFragmentBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids run from 1 to 21 with no gaps. Starting at 1 matters because SparseIntArray.get
     * returns 0 for an unregistered key, and getDataBinder uses id > 0 to tell a known layout from
     * an unknown one. Each value here needs both a bindingIds entry and a case in the
     * getDataBinder switch.
     */
    public static final int layoutWalletCreditCardItemId = 1;
    public static final int layoutWalletHistoryItemId = 2;
    public static final int layoutWalletRechargeDialogId = 3;
    public static final int layoutWalletRechargeFragmentId = 4;
    public static final int layoutWalletRechargeHistoryFragmentId = 5;
    public static final int layoutWalletRechargeItemId = 6;
    public static final int layoutWalletSpecialOfferFragmentId = 7;
    public static final int layoutWalletSpecialOfferSubItemId = 8;
    public static final int layoutWalletSubscribeCardContainerId = 9;
    public static final int layoutWalletSubscribeDescHeaderItemId = 10;
    public static final int layoutWalletSubscribeDescItemId = 11;
    public static final int layoutWalletSubscribeDetailDescItemId = 12;
    public static final int layoutWalletSubscribeDetailFragmentId = 13;
    public static final int layoutWalletSubscribeFragmentId = 14;
    public static final int layoutWalletSubscribeItemId = 15;
    public static final int layoutWalletSubscribeSuccessDialogId = 16;
    public static final int layoutWalletSubscribeUpgradeDialogId = 17;
    public static final int layoutWalletSubscribeViewAllFeatureItemId = 18;
    public static final int layoutWalletSubscribeViewDetailItemId = 19;
    public static final int layoutWalletSubscriptionCardItemId = 20;
    public static final int layoutWalletSuscribePageFragmentId = 21;
    // Maps layout resource ids to the local binding ids above.
    public static final SparseIntArray bindingIds = new SparseIntArray(21);

    static {
        // Keys are R.layout resource ids, so getDataBinder's viewId argument must be a layout
        // resource id for the lookup to hit. Adding a layout means a put here, a case in
        // getDataBinder with its tag string, and a matching entry in LayoutIdMap.
        bindingIds.put(R.layout.wallet_credit_card_item, layoutWalletCreditCardItemId);
        bindingIds.put(R.layout.wallet_history_item, layoutWalletHistoryItemId);
        bindingIds.put(R.layout.wallet_recharge_dialog, layoutWalletRechargeDialogId);
        bindingIds.put(R.layout.wallet_recharge_fragment, layoutWalletRechargeFragmentId);
        bindingIds.put(R.layout.wallet_recharge_history_fragment, layoutWalletRechargeHistoryFragmentId);
        bindingIds.put(R.layout.wallet_recharge_item, layoutWalletRechargeItemId);
        bindingIds.put(R.layout.wallet_special_offer_fragment, layoutWalletSpecialOfferFragmentId);
        bindingIds.put(R.layout.wallet_special_offer_sub_item, layoutWalletSpecialOfferSubItemId);
        bindingIds.put(R.layout.wallet_subscribe_card_container, layoutWalletSubscribeCardContainerId);
        bindingIds.put(R.layout.wallet_subscribe_desc_header_item, layoutWalletSubscribeDescHeaderItemId);
        bindingIds.put(R.layout.wallet_subscribe_desc_item, layoutWalletSubscribeDescItemId);
        bindingIds.put(R.layout.wallet_subscribe_detail_desc_item, layoutWalletSubscribeDetailDescItemId);
        bindingIds.put(R.layout.wallet_subscribe_detail_fragment, layoutWalletSubscribeDetailFragmentId);
        bindingIds.put(R.layout.wallet_subscribe_fragment, layoutWalletSubscribeFragmentId);
        bindingIds.put(R.layout.wallet_subscribe_item, layoutWalletSubscribeItemId);
        bindingIds.put(R.layout.wallet_subscribe_success_dialog, layoutWalletSubscribeSuccessDialogId);
        bindingIds.put(R.layout.wallet_subscribe_upgrade_dialog, layoutWalletSubscribeUpgradeDialogId);
        bindingIds.put(R.layout.wallet_subscribe_view_all_feature_item, layoutWalletSubscribeViewAllFeatureItemId);
        bindingIds.put(R.layout.wallet_subscribe_view_detail_item, layoutWalletSubscribeViewDetailItemId);
        bindingIds.put(R.layout.wallet_subscription_card_item, layoutWalletSubscriptionCardItemId);
        bindingIds.put(R.layout.wallet_suscribe_page_fragment, layoutWalletSuscribePageFragmentId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 10 matches the ten mappers added. The list includes the wallet api mapper,
        // whose own tables hold no layouts, plus the account and home api mappers, which the api
        // mapper does not list. Each call builds a new list of new instances.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(10);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.minimax.blackbox.DataBinderMapperImpl());
        arrayList.add(new com.minimax.mmnet.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.account.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.home.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.business.wallet.api.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.popup.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.resource.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.uikit.DataBinderMapperImpl());
        arrayList.add(new com.pelneren.moss.common.util.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Returns a binding only when viewId is one of this module's layout resource ids and the root
     * view's tag matches that layout. It returns null for other layouts and throws for a tagless
     * or mismatched root.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int viewId) {
        // An unknown layout gives 0 here and the method returns null without reading the tag, so
        // untagged views from other modules' layouts do not throw in this mapper.
        int id = bindingIds.get(viewId);
        if (id > 0) {
            Object tag = view.getTag();
            // The tag is read only after the layout is known to belong to this module; a known
            // layout whose root view has no tag is treated as a fatal error rather than a miss.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag string and otherwise throws
            // IllegalArgumentException naming the layout and the received tag. For example,
            // R.layout.wallet_recharge_item maps to 6, and a root tagged
            // "layout/wallet_recharge_item_0" yields a new WalletRechargeItemBinding. There is no
            // default, so an id in bindingIds without a case would leave the switch and return
            // null.
            switch (id) {
                case layoutWalletCreditCardItemId /*1*/:
                    // Each tag string in this switch is repeated as a key in LayoutIdMap; the two
                    // copies are not linked in code, so renaming a layout means editing both.
                    if ("layout/wallet_credit_card_item_0".equals(tag)) {
                        return new WalletCreditCardItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_credit_card_item is invalid. Received: " + tag);
                case layoutWalletHistoryItemId /*2*/:
                    if ("layout/wallet_history_item_0".equals(tag)) {
                        return new WalletHistoryItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_history_item is invalid. Received: " + tag);
                case layoutWalletRechargeDialogId /*3*/:
                    if ("layout/wallet_recharge_dialog_0".equals(tag)) {
                        return new WalletRechargeDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_recharge_dialog is invalid. Received: " + tag);
                case layoutWalletRechargeFragmentId /*4*/:
                    if ("layout/wallet_recharge_fragment_0".equals(tag)) {
                        return new WalletRechargeFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_recharge_fragment is invalid. Received: " + tag);
                case layoutWalletRechargeHistoryFragmentId /*5*/:
                    if ("layout/wallet_recharge_history_fragment_0".equals(tag)) {
                        return new WalletRechargeHistoryFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_recharge_history_fragment is invalid. Received: " + tag);
                case layoutWalletRechargeItemId /*6*/:
                    if ("layout/wallet_recharge_item_0".equals(tag)) {
                        return new WalletRechargeItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_recharge_item is invalid. Received: " + tag);
                case layoutWalletSpecialOfferFragmentId /*7*/:
                    if ("layout/wallet_special_offer_fragment_0".equals(tag)) {
                        return new WalletSpecialOfferFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_special_offer_fragment is invalid. Received: " + tag);
                case layoutWalletSpecialOfferSubItemId /*8*/:
                    if ("layout/wallet_special_offer_sub_item_0".equals(tag)) {
                        return new WalletSpecialOfferSubItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_special_offer_sub_item is invalid. Received: " + tag);
                case layoutWalletSubscribeCardContainerId /*9*/:
                    if ("layout/wallet_subscribe_card_container_0".equals(tag)) {
                        return new WalletSubscribeCardContainerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_card_container is invalid. Received: " + tag);
                case layoutWalletSubscribeDescHeaderItemId /*10*/:
                    if ("layout/wallet_subscribe_desc_header_item_0".equals(tag)) {
                        return new WalletSubscribeDescHeaderItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_desc_header_item is invalid. Received: " + tag);
                case layoutWalletSubscribeDescItemId /*11*/:
                    if ("layout/wallet_subscribe_desc_item_0".equals(tag)) {
                        return new WalletSubscribeDescItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_desc_item is invalid. Received: " + tag);
                case layoutWalletSubscribeDetailDescItemId /*12*/:
                    if ("layout/wallet_subscribe_detail_desc_item_0".equals(tag)) {
                        return new WalletSubscribeDetailDescItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_detail_desc_item is invalid. Received: " + tag);
                case layoutWalletSubscribeDetailFragmentId /*13*/:
                    if ("layout/wallet_subscribe_detail_fragment_0".equals(tag)) {
                        return new WalletSubscribeDetailFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_detail_fragment is invalid. Received: " + tag);
                case layoutWalletSubscribeFragmentId /*14*/:
                    if ("layout/wallet_subscribe_fragment_0".equals(tag)) {
                        return new WalletSubscribeFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_fragment is invalid. Received: " + tag);
                case layoutWalletSubscribeItemId /*15*/:
                    if ("layout/wallet_subscribe_item_0".equals(tag)) {
                        return new WalletSubscribeItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_item is invalid. Received: " + tag);
                case layoutWalletSubscribeSuccessDialogId /*16*/:
                    if ("layout/wallet_subscribe_success_dialog_0".equals(tag)) {
                        return new WalletSubscribeSuccessDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_success_dialog is invalid. Received: " + tag);
                case layoutWalletSubscribeUpgradeDialogId /*17*/:
                    if ("layout/wallet_subscribe_upgrade_dialog_0".equals(tag)) {
                        return new WalletSubscribeUpgradeDialogBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_upgrade_dialog is invalid. Received: " + tag);
                case layoutWalletSubscribeViewAllFeatureItemId /*18*/:
                    if ("layout/wallet_subscribe_view_all_feature_item_0".equals(tag)) {
                        return new WalletSubscribeViewAllFeatureItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_view_all_feature_item is invalid. Received: " + tag);
                case layoutWalletSubscribeViewDetailItemId /*19*/:
                    if ("layout/wallet_subscribe_view_detail_item_0".equals(tag)) {
                        return new WalletSubscribeViewDetailItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscribe_view_detail_item is invalid. Received: " + tag);
                case layoutWalletSubscriptionCardItemId /*20*/:
                    if ("layout/wallet_subscription_card_item_0".equals(tag)) {
                        // This layout produces a WalletDetailBinding, and case 21 produces a
                        // WalletSubscribeListBinding, so these two binding classes are not named
                        // after their layouts as the others are.
                        return new WalletDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_subscription_card_item is invalid. Received: " + tag);
                case layoutWalletSuscribePageFragmentId /*21*/:
                    if ("layout/wallet_suscribe_page_fragment_0".equals(tag)) {
                        return new WalletSubscribeListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for wallet_suscribe_page_fragment is invalid. Received: " + tag);
            }
        }
        // Reached for layouts that bindingIds does not hold (id 0) and for any positive id that
        // has no case.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int viewId) {
        // A null or empty array returns null before views[0] is read, and so does a layout not in
        // bindingIds. For a known layout it still returns null when the first view has a tag,
        // since this overload builds no binding. Only an untagged first view of a known layout
        // reaches the throw.
        if (views == null || views.length == 0 || bindingIds.get(viewId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0 before the map is touched.
        if (tag == null) {
            return 0;
        }
        // Reverse of the tag check in getDataBinder: "layout/wallet_history_item_0" gives
        // R.layout.wallet_history_item, which bindingIds then maps to 2. An unknown tag makes get
        // return null, which is turned into 0.
        Integer layoutId = LayoutIdMap.layoutIds.get(tag);
        return layoutId != null ? layoutId.intValue() : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids 0 to 8 resolve through BindingViewNames, and other ids give null. Numbering is
        // separate per mapper: "model" is 4 here but 2 in the wallet api mapper, so the same name
        // has different ids in the two tables.
        return BindingViewNames.viewNames.get(id);
    }

    /**
     * Binding variable names by id, with "_all" at 0 and the rest in alphabetical order from 1 to
     * 8.
     */
    public static class BindingViewNames {
        /**
         * Capacity 9 matches entries 0 through 8.
         */
        public static final SparseArray<String> viewNames = new SparseArray<>(9);

        static {
            viewNames.put(0, "_all");
            viewNames.put(1, "buttonText");
            viewNames.put(2, "dialogData");
            viewNames.put(3, "item");
            viewNames.put(4, "model");
            viewNames.put(5, "params");
            viewNames.put(6, "rechargeVM");
            viewNames.put(7, "title");
            viewNames.put(8, "view");
        }
    }

    /**
     * Maps tag strings to layout resource ids, with one entry for each of the 21 layouts in
     * bindingIds; getLayoutId reads this table.
     */
    public static class LayoutIdMap {
        /**
         * Capacity 21 matches the entries added below.
         */
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(21);

        static {
            // Keys use the same "layout/<name>_0" form that the getDataBinder switch compares
            // against. Values are boxed resource ids, so a missing key comes back as null and
            // getLayoutId can turn it into 0.
            layoutIds.put("layout/wallet_credit_card_item_0", Integer.valueOf(R.layout.wallet_credit_card_item));
            layoutIds.put("layout/wallet_history_item_0", Integer.valueOf(R.layout.wallet_history_item));
            layoutIds.put("layout/wallet_recharge_dialog_0", Integer.valueOf(R.layout.wallet_recharge_dialog));
            layoutIds.put("layout/wallet_recharge_fragment_0", Integer.valueOf(R.layout.wallet_recharge_fragment));
            layoutIds.put("layout/wallet_recharge_history_fragment_0", Integer.valueOf(R.layout.wallet_recharge_history_fragment));
            layoutIds.put("layout/wallet_recharge_item_0", Integer.valueOf(R.layout.wallet_recharge_item));
            layoutIds.put("layout/wallet_special_offer_fragment_0", Integer.valueOf(R.layout.wallet_special_offer_fragment));
            layoutIds.put("layout/wallet_special_offer_sub_item_0", Integer.valueOf(R.layout.wallet_special_offer_sub_item));
            layoutIds.put("layout/wallet_subscribe_card_container_0", Integer.valueOf(R.layout.wallet_subscribe_card_container));
            layoutIds.put("layout/wallet_subscribe_desc_header_item_0", Integer.valueOf(R.layout.wallet_subscribe_desc_header_item));
            layoutIds.put("layout/wallet_subscribe_desc_item_0", Integer.valueOf(R.layout.wallet_subscribe_desc_item));
            layoutIds.put("layout/wallet_subscribe_detail_desc_item_0", Integer.valueOf(R.layout.wallet_subscribe_detail_desc_item));
            layoutIds.put("layout/wallet_subscribe_detail_fragment_0", Integer.valueOf(R.layout.wallet_subscribe_detail_fragment));
            layoutIds.put("layout/wallet_subscribe_fragment_0", Integer.valueOf(R.layout.wallet_subscribe_fragment));
            layoutIds.put("layout/wallet_subscribe_item_0", Integer.valueOf(R.layout.wallet_subscribe_item));
            layoutIds.put("layout/wallet_subscribe_success_dialog_0", Integer.valueOf(R.layout.wallet_subscribe_success_dialog));
            layoutIds.put("layout/wallet_subscribe_upgrade_dialog_0", Integer.valueOf(R.layout.wallet_subscribe_upgrade_dialog));
            layoutIds.put("layout/wallet_subscribe_view_all_feature_item_0", Integer.valueOf(R.layout.wallet_subscribe_view_all_feature_item));
            layoutIds.put("layout/wallet_subscribe_view_detail_item_0", Integer.valueOf(R.layout.wallet_subscribe_view_detail_item));
            layoutIds.put("layout/wallet_subscription_card_item_0", Integer.valueOf(R.layout.wallet_subscription_card_item));
            layoutIds.put("layout/wallet_suscribe_page_fragment_0", Integer.valueOf(R.layout.wallet_suscribe_page_fragment));
        }
    }
}
