/*
 * Declares the views of the wallet_subscribe_list layout. It also provides factory methods that
 * bind an existing view or inflate a new one, casting whatever N_2 returns to this type. The
 * non-deprecated factories supply m_2.i() as the component. setViewModel is left abstract; the
 * subclass turns it into a dirty bit.
 */
package wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.N_2;
import androidx.databinding.m_2;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneren.moss.business.wallet.impl.WalletResources;
import wallet.subscription.ui.SubscribePageFragment;

public abstract class WalletSubscribeBinding extends N_2 {
    /**
     * Typed as SubscribePageFragment; the subclass assigns it in setViewModel and reads it when
     * rebinding.
     */
    @androidx.databinding.c_2
    public SubscribePageFragment viewModel;
    @NonNull
    public final HorizontalScrollView scrollView;
    @NonNull
    public final RecyclerView subscribeList;
    @NonNull
    public final WalletSubscribeItemBinding2 includedItem;
    @NonNull
    public final LinearLayout itemContainer;

    /**
     * Stores the views exactly as given; the subclass passes them from its mapped view array.
     */
    public WalletSubscribeBinding(final Object o, final View view, final int n, final RecyclerView subscribeList, final LinearLayout itemContainer, final HorizontalScrollView scrollView, final WalletSubscribeItemBinding2 includedItem) {
        super(o, view, n);
        this.subscribeList = subscribeList;
        this.itemContainer = itemContainer;
        this.scrollView = scrollView;
        this.includedItem = includedItem;
    }

    public static WalletSubscribeBinding bind(@NonNull final View view) {
        return bindWithComponent(view, m_2.i());
    }

    @Deprecated
    public static WalletSubscribeBinding bindWithComponent(@NonNull final View view, @m.P_2 final Object o) {
        return (WalletSubscribeBinding) N_2.p(o, view, WalletResources.Layouts.wallet_subscribe_list);
    }

    @NonNull
    public static WalletSubscribeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflateWithComponent(layoutInflater, m_2.i());
    }

    @NonNull
    public static WalletSubscribeBinding inflateAttached(@NonNull final LayoutInflater layoutInflater, @m.P_2 final ViewGroup viewGroup, final boolean b) {
        // Same as inflateAttachedWithComponent, with m_2.i() filled in as the component.
        return inflateAttachedWithComponent(layoutInflater, viewGroup, b, m_2.i());
    }

    @Deprecated
    @NonNull
    public static WalletSubscribeBinding inflateAttachedWithComponent(@NonNull final LayoutInflater layoutInflater, @m.P_2 final ViewGroup viewGroup, final boolean b, @m.P_2 final Object o) {
        return (WalletSubscribeBinding) N_2.h0(layoutInflater, WalletResources.Layouts.wallet_subscribe_list, viewGroup, b, o);
    }

    @Deprecated
    @NonNull
    public static WalletSubscribeBinding inflateWithComponent(@NonNull final LayoutInflater layoutInflater, @m.P_2 final Object o) {
        // Passes a null parent and false, the same call as inflateAttachedWithComponent with those
        // two arguments fixed.
        return (WalletSubscribeBinding) N_2.h0(layoutInflater, WalletResources.Layouts.wallet_subscribe_list, (ViewGroup) null, false, o);
    }

    @m.P_2
    public SubscribePageFragment getViewModel() {
        // Null until a setViewModel call stores a value.
        return viewModel;
    }

    public abstract void setViewModel(@m.P_2 final SubscribePageFragment viewModel);
}
