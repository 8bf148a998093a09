/*
 * Concrete binding for the subscribe list, observing two sources: the included item binding (slot
 * 0, bit 0x1) and the view model's item live data (slot 1, bit 0x2). setViewModel adds bit 0x4 and
 * k0 sets the full-rebind bit 0x8. s() clears the mask and then pushes the adapter and the item
 * list to the RecyclerView as the bits require. Dirty checks, rebind requests and the Z0 argument
 * are also passed to the included binding, so the two stay in step.
 */
package wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.N_2;
import androidx.databinding.l_2;
import androidx.lifecycle.X_2;
import androidx.lifecycle.d0_2;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemAdapter;
import binding.BindingAdapterUtils;
import com.pelneren.moss.business.wallet.impl.WalletResources;
import model.ListItem;
import wallet.BindingBr;
import wallet.subscription.ui.SubscribePageFragment;

import java.util.List;

public class WalletSubscribeListBinding extends WalletSubscribeBinding {
    @m.P_2
    public static final N_2.i_2 sIncludes;
    @m.P_2
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final LinearLayout footerLayout;
    /**
     * Bits: 0x1 include changed, 0x2 list changed, 0x4 view model set, 0x8 full rebind. The
     * initial -1 is replaced by k0 in the constructor.
     */
    public long mDirtyFlags = -1L;

    static {
        (sIncludes = new N_2.i_2(6)).a(1, new String[]{"wallet_subscribe_view_detail_item"}, new int[]{3}, new int[]{WalletResources.Layouts.wallet_subscribe_view_detail_item});
        (sViewsWithIds = new SparseIntArray()).put(WalletResources.Ids.subscribe_scroll_view, 4);
        // Positions 4 and 5 are read by the constructor as the item container and the scroll view.
        WalletSubscribeListBinding.sViewsWithIds.put(WalletResources.Ids.subscribe_item_container, 5);
    }

    public WalletSubscribeListBinding(@m.P_2 final l_2 bindingComponent, @NonNull final View view) {
        // The 6 covers array positions 0 through 5, which the three-argument constructor reads.
        this(bindingComponent, view, N_2.o0(bindingComponent, view, 6, WalletSubscribeListBinding.sIncludes, WalletSubscribeListBinding.sViewsWithIds));
    }

    public WalletSubscribeListBinding(final l_2 bindingComponent, final View view, final Object[] array) {
        // The 2 equals the two slots handled in r0.
        super(bindingComponent, view, 2, (RecyclerView) array[2], (LinearLayout) array[5], (HorizontalScrollView) array[4], (WalletSubscribeItemBinding2) array[3]);
        this.subscribeList.setTag(null);
        (this.contentFrame = (FrameLayout) array[0]).setTag(null);
        (this.footerLayout = (LinearLayout) array[1]).setTag(null);
        this.Y0(this.includedItem);
        this.b1(view);
        this.k0();
    }

    @Override
    public void setViewModel(@m.P_2 final SubscribePageFragment viewModel) {
        // The view model is passed with the BindingBr.host id, the same id y1 accepts, not
        // BindingBr.model.
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.h(BindingBr.host);
        super.G0();
    }

    /**
     * No mask tested in s() contains 0x1, so a pass caused only by this bit reaches only the final
     * call on the included binding.
     */
    public final boolean onChangeIncludedBinding(final WalletSubscribeItemBinding2 walletSubscribeItemBinding2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeModelList(final d0_2<List<ListItem>> liveData, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void Z0(@m.P_2 final androidx.lifecycle.P_2 lifecycleOwner) {
        super.Z0(lifecycleOwner);
        this.includedItem.Z0(lifecycleOwner);
    }

    /**
     * True when this binding has bits pending or the included binding's f0 is true, so a change
     * only inside the include still counts.
     */
    @Override
    public boolean f0() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return this.includedItem.f0();
    }

    @Override
    public void k0() {
        synchronized (this) {
            // 8 is the full-rebind bit and belongs to both masks in s(). The include is reset too,
            // before G0 runs.
            this.mDirtyFlags = 8L;
        }
        this.includedItem.k0();
        this.G0();
    }

    @Override
    public boolean r0(final int n, final Object o, final int n2) {
        // Slot 1 goes to the list handler and slot 0 to the include handler; any other slot
        // returns false.
        if (n != 0) {
            return n == 1 && this.onChangeModelList((d0_2<List<ListItem>>) o, n2);
        }
        return this.onChangeIncludedBinding((WalletSubscribeItemBinding2) o, n2);
    }

    @Override
    public void s() {
        long mDirtyFlags;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final SubscribePageFragment viewModel = this.viewModel;
        // Bits 0x2 (list) and 0x4 (view model) both affect the list binding.
        final long listDirty = mDirtyFlags & 0xEL;
        ItemAdapter adapter = null;
        List<ListItem> items;
        if (listDirty != 0x0L) {
            // The adapter is read only on bit 0x4 or 0x8. Example: a list-only change gives a mask
            // of 0x2, so listDirty is 0x2 and the items are reloaded, while adapter stays null
            // here and is never applied because the 0xC test below fails.
            adapter = (mDirtyFlags & 0xCL) != 0x0L && viewModel != null ? viewModel.getAdapter() : null;
            X_2<List<ListItem>> liveData2;
            if (viewModel != null) {
                liveData2 = viewModel.getItemsLiveData();
            } else {
                liveData2 = null;
            }
            this.B1(1, liveData2);
            items = liveData2 != null ? liveData2.f() : null;
        } else {
            items = null;
        }
        // The adapter is replaced only when the view model is set or on a full rebind, so list
        // updates keep the current adapter.
        if ((mDirtyFlags & 0xCL) != 0x0L) {
            this.subscribeList.setAdapter(adapter);
        }
        if (listDirty != 0x0L) {
            BindingAdapterUtils.setItems(this.subscribeList, items);
        }
        // Called on every pass, whatever bits were set.
        N_2.v(this.includedItem);
    }

    @Override
    public boolean y1(final int n, @m.P_2 final Object o) {
        // Only BindingBr.host is accepted; any other id, including BindingBr.model, returns false.
        if (BindingBr.host == n) {
            this.setViewModel((SubscribePageFragment) o);
            return true;
        }
        return false;
    }
}
