/*
 * Binds one SubscriptionCardBinder.Item to a card of text views and layouts. A bit mask records
 * which of the item's fourteen observed values are pending, along with two more bits for the item
 * itself and for a full rebind. Change notifications arrive through r0, which picks a slot handler
 * that sets one bit. setViewModel and y1 set the item bit, and k0, called at the end of the
 * constructor, sets the full-rebind bit. s() then takes and clears the mask under the object lock,
 * recomputes only the values whose masks match, and writes only those views; every read and write
 * of mDirtyFlags synchronizes on this instance.
 */
package wallet.databinding;

import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.N_2;
import androidx.databinding.l_2;
import androidx.lifecycle.X_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.d0_2;

import adapters.TextBindingAdapter;
import binding.BindingAdapterUtils;
import com.pelneren.moss.business.wallet.impl.WalletResources;
import com.pelneren.moss.common.uikit.UiKitUtils;
import selection.SelectionAdapter;
import uikit.ViewUtils;
import visibility.VisibilityAdapter;
import wallet.BindingBr;
import wallet.subscription.ui.SubscriptionCardBinder;

public class WalletDetailBinding extends BaseWalletDetailBinding {
    /**
     * No included layouts are declared, so null is passed with the id table in the two-argument
     * constructor.
     */
    @m.P_2
    public static final N_2.i_2 sIncludes = null;
    /**
     * Filled in the static block below. It maps five layout ids to array indices 13 through 17,
     * which the three-argument constructor casts as one View and four ConstraintLayouts.
     */
    @m.P_2
    public static final SparseIntArray sViewsWithIds;
    /**
     * Taken from index 0 of the mapped array; its selected state follows the selected value
     * computed in s().
     */
    @NonNull
    public final ConstraintLayout containerLayout;
    /**
     * Taken from index 2; its visibility comes from the same selected value as containerLayout.
     */
    @NonNull
    public final View dividerView;
    /**
     * Taken from index 12. It shows the badge label, and its visibility comes from the
     * badge-visible value, not from any title.
     */
    @NonNull
    public final TextView titleText;
    // One bit per observed field; 0x10000 forces a full rebind.
    public long mDirtyFlags = -1L;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(WalletResources.Ids.detail_background, 13);
        sViewsWithIds.put(WalletResources.Ids.detail_content_layout, 14);
        sViewsWithIds.put(WalletResources.Ids.detail_header_layout, 15);
        sViewsWithIds.put(WalletResources.Ids.detail_middle_layout, 16);
        sViewsWithIds.put(WalletResources.Ids.detail_footer_layout, 17);
    }
    
    /**
     * The 18 covers indices 0 through 17, the full range read by the three-argument constructor
     * this call delegates to.
     */
    public WalletDetailBinding(@m.P_2 final l_2 bindingComponent, @NonNull final View use) {
        this(bindingComponent, use, N_2.o0(bindingComponent, use, 18, sIncludes, sViewsWithIds));
    }
    
    /**
     * Reacts only when the notification id is BindingBr._all. It then sets bit 0x4, which s() uses
     * for the trial label from slot 2, and returns true; any other id leaves the mask alone and
     * returns false. Every other onChange handler follows the same rule with its own bit.
     */
    private boolean onChangeModelAmount(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x800 for slot 11, which s() uses to reload the text of nameText.
     */
    private boolean onChangeModelAmountLabel(final d0_2<String> liveData, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x800L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x1 for slot 0, the discount label text.
     */
    public final boolean onChangeModelBalance(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x2 for slot 1, the bonus text.
     */
    public final boolean onChangeModelCurrency(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x1000 for slot 12, the trial label's visibility.
     */
    public final boolean onChangeModelDivider(final X_2<Boolean> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1000L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x20 for slot 5, the hint value that sets nameText's visibility.
     */
    public final boolean onChangeModelExpanded(final b0_2<Boolean> liveData, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x8 for slot 3, the bonus text's visibility.
     */
    public final boolean onChangeModelFlag(final X_2<Boolean> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x400 for slot 10, titleText's visibility.
     */
    public final boolean onChangeModelHighlight(final X_2<Boolean> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x400L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x40 for slot 6, the unit text.
     */
    public final boolean onChangeModelIcon(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x80 for slot 7, the discount label's visibility.
     */
    public final boolean onChangeModelLoading(final X_2<Boolean> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x200 for slot 9, the checked value that picks the card padding.
     */
    public final boolean onChangeModelStatus(final d0_2<Boolean> liveData, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x10 for slot 4, the period text.
     */
    public final boolean onChangeModelSubtitle(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x100 for slot 8, the badge label shown in titleText.
     */
    private boolean onChangeModelTitle(final X_2<String> x_2, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x2000 for slot 13, the selected value driving containerLayout, dividerView and
     * nameText.
     */
    private boolean onChangeModelVisible(final d0_2<Boolean> liveData, final int n) {
        if (n == BindingBr._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2000L;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Bit 0x4000 is part of every per-field mask in s(), so the next pass fetches all fourteen
     * live data objects and the four plain getters again, even when the same item is set twice.
     * With a null item, s() uses null for every live data object, string and span, and 0 for
     * spacing.
     */
    @Override
    public void setViewModel(@m.P_2 final SubscriptionCardBinder.Item item) {
        this.viewModel = item;
        synchronized (this) {
            this.mDirtyFlags |= 0x4000L;
        }
        this.h(BindingBr.model);
        super.G0();
    }
    
    /**
     * Only stores the holder. No dirty bit is set and s() never reads callback, so changing it
     * alone updates no view.
     */
    @Override
    public void setCallback(@m.P_2 final SubscriptionCardBinder.ViewHolder viewHolder) {
        this.callback = viewHolder;
    }
    
    /**
     * Reports true while any bit is pending. The initial -1 keeps it true until k0 in the
     * constructor replaces the mask, and each s() pass resets it to zero.
     */
    @Override
    public boolean f0() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Assigns rather than ORs, so earlier pending bits are dropped. Nothing is lost, because bit
     * 0x10000 is in every mask s() tests: the next pass recomputes every value and also applies
     * the fixed styling.
     */
    @Override
    public void k0() {
        synchronized (this) {
            this.mDirtyFlags = 65536L;
        }
        this.G0();
    }
    
    /**
     * Slot n is the index that s() passes to B1 alongside each live data object; unknown slots
     * return false. Example: slot 9 goes to onChangeModelStatus, which sets 0x200, so the next s()
     * runs only the 0x14200 block and rewrites just the card padding.
     */
    @Override
    public boolean r0(final int n, final Object o, final int n2) {
        switch (n) {
            default: {
                return false;
            }
            case 13: {
                return this.onChangeModelVisible((d0_2<Boolean>)o, n2);
            }
            case 12: {
                return this.onChangeModelDivider((X_2<Boolean>)o, n2);
            }
            case 11: {
                return this.onChangeModelAmountLabel((d0_2<String>)o, n2);
            }
            case 10: {
                return this.onChangeModelHighlight((X_2<Boolean>)o, n2);
            }
            case 9: {
                return this.onChangeModelStatus((d0_2<Boolean>)o, n2);
            }
            case 8: {
                return this.onChangeModelTitle((X_2<String>)o, n2);
            }
            case 7: {
                return this.onChangeModelLoading((X_2<Boolean>)o, n2);
            }
            case 6: {
                return this.onChangeModelIcon((X_2<String>)o, n2);
            }
            case 5: {
                return this.onChangeModelExpanded((b0_2<Boolean>)o, n2);
            }
            case 4: {
                return this.onChangeModelSubtitle((X_2<String>)o, n2);
            }
            case 3: {
                return this.onChangeModelFlag((X_2<Boolean>)o, n2);
            }
            case 2: {
                return this.onChangeModelAmount((X_2<String>)o, n2);
            }
            case 1: {
                return this.onChangeModelCurrency((X_2<String>)o, n2);
            }
            case 0: {
                return this.onChangeModelBalance((X_2<String>)o, n2);
            }
        }
    }
    
    /**
     * The mask is copied and zeroed inside one lock. A bit set by another thread during the rest
     * of the pass is therefore kept for the next pass instead of being wiped.
     */
    @Override
    public void s() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Read once, so the whole pass uses one item even if setViewModel runs meanwhile.
        final SubscriptionCardBinder.Item item = this.viewModel;
        // Stays 0 unless the checked block below runs. It is written to the card only under that
        // same mask, so the 0 default never reaches a view.
        float dimension = 0.0f;
        SpannableString originalPriceSpan;
        int bonusVisibility;
        String unit;
        boolean discountVisible;
        boolean badgeVisible;
        boolean selected;
        String bonus;
        int trialVisibility;
        SpannableString priceSpan;
        String name;
        String trialLabel;
        String discountLabel;
        boolean hintVisible;
        String beanName;
        int spacing;
        String period;
        String badgeLabel;
        // 0x17FFF is the per-field bits 0x1 through 0x2000 plus the item bit 0x4000 and the
        // full-rebind bit 0x10000, so this test passes whenever anything handled below is pending.
        if ((dirtyFlags & 0x17FFFL) != 0x0L) {
            // These four values come from plain getters rather than live data, so they are re-read
            // only when bit 0x4000 or 0x10000 is pending, never on a per-field change.
            if ((dirtyFlags & 0x14000L) != 0x0L && item != null) {
                originalPriceSpan = item.getOriginalPriceSpan();
                beanName = item.getBeanName();
                spacing = item.getSpacing();
                priceSpan = item.getPriceSpan();
            }
            else {
                spacing = 0;
                originalPriceSpan = null;
                beanName = null;
                priceSpan = null;
            }
            // Each observed value below follows one pattern. Its mask is its own bit plus 0x4000
            // and 0x10000. Its live data comes from the item, or is null without one, and is
            // handed to B1 with its slot number; the local then takes the f() result. Example:
            // after onChangeModelBalance sets 0x1, 0x1 & 0x14001 is nonzero and this block reloads
            // the discount label, while the 0x14002 block is skipped and bonus stays null.
            if ((dirtyFlags & 0x14001L) != 0x0L) {
                X_2<String> discountLabelLiveData;
                if (item != null) {
                    discountLabelLiveData = item.getDiscountLabelLiveData();
                }
                else {
                    discountLabelLiveData = null;
                }
                // Slot 0 here is the n that r0 routes to onChangeModelBalance, whose bit 0x1
                // reruns exactly this block.
                this.B1(0, discountLabelLiveData);
                if (discountLabelLiveData != null) {
                    discountLabel = discountLabelLiveData.f();
                }
                else {
                    discountLabel = null;
                }
            }
            else {
                discountLabel = null;
            }
            if ((dirtyFlags & 0x14002L) != 0x0L) {
                X_2<String> bonusTextLiveData;
                if (item != null) {
                    bonusTextLiveData = item.getBonusTextLiveData();
                }
                else {
                    bonusTextLiveData = null;
                }
                this.B1(1, bonusTextLiveData);
                if (bonusTextLiveData != null) {
                    bonus = bonusTextLiveData.f();
                }
                else {
                    bonus = null;
                }
            }
            else {
                bonus = null;
            }
            if ((dirtyFlags & 0x14004L) != 0x0L) {
                X_2<String> trialLabelLiveData;
                if (item != null) {
                    trialLabelLiveData = item.getTrialLabelLiveData();
                }
                else {
                    trialLabelLiveData = null;
                }
                this.B1(2, trialLabelLiveData);
                if (trialLabelLiveData != null) {
                    trialLabel = trialLabelLiveData.f();
                }
                else {
                    trialLabel = null;
                }
            }
            else {
                trialLabel = null;
            }
            final long bonusVisibleDirty = dirtyFlags & 0x14008L;
            if (bonusVisibleDirty != 0x0L) {
                X_2<Boolean> bonusVisibleLiveData;
                if (item != null) {
                    bonusVisibleLiveData = item.getBonusVisibleLiveData();
                }
                else {
                    bonusVisibleLiveData = null;
                }
                this.B1(3, bonusVisibleLiveData);
                // The flag is S0 applied to the f() value, or to null when there is no live data;
                // the other boolean values below are derived the same way.
                final boolean isBonusVisible = N_2.S0((bonusVisibleLiveData != null) ? bonusVisibleLiveData.f() : null);
                if (bonusVisibleDirty != 0x0L) {
                    dirtyFlags |= isBonusVisible ? 1048576L : 524288L;
                }
                // False maps to 8 (View.GONE) and true to 0 (View.VISIBLE). These ints go straight
                // to setVisibility later, unlike the booleans that pass through VisibilityAdapter.
                if (!isBonusVisible) {
                    bonusVisibility = 8;
                }
                else {
                    bonusVisibility = 0;
                }
            }
            else {
                // This default is never applied, because bonusText's visibility is written only
                // under the same 0x14008 mask.
                bonusVisibility = 0;
            }
            if ((dirtyFlags & 0x14010L) != 0x0L) {
                X_2<String> periodTextLiveData;
                if (item != null) {
                    periodTextLiveData = item.getPeriodTextLiveData();
                }
                else {
                    periodTextLiveData = null;
                }
                this.B1(4, periodTextLiveData);
                if (periodTextLiveData != null) {
                    period = periodTextLiveData.f();
                }
                else {
                    period = null;
                }
            }
            else {
                period = null;
            }
            if ((dirtyFlags & 0x14020L) != 0x0L) {
                X_2<Boolean> hintVisibleLiveData;
                if (item != null) {
                    hintVisibleLiveData = item.getHintVisibleLiveData();
                }
                else {
                    hintVisibleLiveData = null;
                }
                this.B1(5, hintVisibleLiveData);
                // Used later for nameText's visibility, not for any separate hint view.
                hintVisible = N_2.S0((hintVisibleLiveData != null) ? hintVisibleLiveData.f() : null);
            }
            else {
                hintVisible = false;
            }
            if ((dirtyFlags & 0x14040L) != 0x0L) {
                X_2<String> unitLiveData;
                if (item != null) {
                    unitLiveData = item.getUnitLiveData();
                }
                else {
                    unitLiveData = null;
                }
                // Slot 6 pairs with onChangeModelIcon's bit 0x40, so the unit text is reloaded on
                // that notification.
                this.B1(6, unitLiveData);
                if (unitLiveData != null) {
                    unit = unitLiveData.f();
                }
                else {
                    unit = null;
                }
            }
            else {
                unit = null;
            }
            if ((dirtyFlags & 0x14080L) != 0x0L) {
                X_2<Boolean> discountVisibleLiveData;
                if (item != null) {
                    discountVisibleLiveData = item.getDiscountVisibleLiveData();
                }
                else {
                    discountVisibleLiveData = null;
                }
                this.B1(7, discountVisibleLiveData);
                // Kept as a boolean and converted to a visibility int by VisibilityAdapter at
                // write time.
                discountVisible = N_2.S0((discountVisibleLiveData != null) ? discountVisibleLiveData.f() : null);
            }
            else {
                discountVisible = false;
            }
            if ((dirtyFlags & 0x14100L) != 0x0L) {
                X_2<String> badgeLabelLiveData;
                if (item != null) {
                    badgeLabelLiveData = item.getBadgeLabelLiveData();
                }
                else {
                    badgeLabelLiveData = null;
                }
                // Slot 8 pairs with onChangeModelTitle's bit 0x100; the resulting label is written
                // to titleText.
                this.B1(8, badgeLabelLiveData);
                if (badgeLabelLiveData != null) {
                    badgeLabel = badgeLabelLiveData.f();
                }
                else {
                    badgeLabel = null;
                }
            }
            else {
                badgeLabel = null;
            }
            final long checkedDirty = dirtyFlags & 0x14200L;
            if (checkedDirty != 0x0L) {
                X_2<Boolean> checkedLiveData;
                if (item != null) {
                    checkedLiveData = item.getCheckedLiveData();
                }
                else {
                    checkedLiveData = null;
                }
                this.B1(9, checkedLiveData);
                final boolean checked = N_2.S0((checkedLiveData != null) ? checkedLiveData.f() : null);
                if (checkedDirty != 0x0L) {
                    dirtyFlags |= checked ? 4194304L : 2097152L;
                }
                int paddingRes;
                // Checked picks one of two dimension resources. getDimension returns the size in
                // pixels as a float, read through cardLayout's resources, and the same number is
                // used for both start and end padding.
                if (checked) {
                    paddingRes = WalletResources.Dimens.wallet_detail_padding_checked;
                }
                else {
                    paddingRes = WalletResources.Dimens.wallet_detail_padding_unchecked;
                }
                dimension = this.cardLayout.getResources().getDimension(paddingRes);
            }
            if ((dirtyFlags & 0x14400L) != 0x0L) {
                X_2<Boolean> badgeVisibleLiveData;
                if (item != null) {
                    badgeVisibleLiveData = item.getBadgeVisibleLiveData();
                }
                else {
                    badgeVisibleLiveData = null;
                }
                this.B1(10, badgeVisibleLiveData);
                badgeVisible = N_2.S0((badgeVisibleLiveData != null) ? badgeVisibleLiveData.f() : null);
            }
            else {
                badgeVisible = false;
            }
            if ((dirtyFlags & 0x14800L) != 0x0L) {
                X_2<String> nameLiveData;
                if (item != null) {
                    nameLiveData = item.getNameLiveData();
                }
                else {
                    nameLiveData = null;
                }
                // Slot 11 pairs with onChangeModelAmountLabel's bit 0x800; the name is written to
                // nameText.
                this.B1(11, nameLiveData);
                if (nameLiveData != null) {
                    name = nameLiveData.f();
                }
                else {
                    name = null;
                }
            }
            else {
                name = null;
            }
            final long trialVisibleDirty = dirtyFlags & 0x15000L;
            if (trialVisibleDirty != 0x0L) {
                X_2<Boolean> trialVisibleLiveData;
                if (item != null) {
                    trialVisibleLiveData = item.getTrialVisibleLiveData();
                }
                else {
                    trialVisibleLiveData = null;
                }
                this.B1(12, trialVisibleLiveData);
                final boolean isTrialVisible = N_2.S0((trialVisibleLiveData != null) ? trialVisibleLiveData.f() : null);
                if (trialVisibleDirty != 0x0L) {
                    dirtyFlags |= isTrialVisible ? 262144L : 131072L;
                }
                // The same mapping as the bonus block, written the other way round: true gives 0
                // (View.VISIBLE) and false gives 8 (View.GONE).
                if (isTrialVisible) {
                    trialVisibility = 0;
                }
                else {
                    trialVisibility = 8;
                }
            }
            else {
                trialVisibility = 0;
            }
            // One selected value feeds three views. Its bit 0x2000 comes from slot 13 through
            // onChangeModelVisible.
            if ((dirtyFlags & 0x16000L) != 0x0L) {
                X_2<Boolean> selectedLiveData;
                if (item != null) {
                    selectedLiveData = item.getSelectedLiveData();
                }
                else {
                    selectedLiveData = null;
                }
                this.B1(13, selectedLiveData);
                selected = N_2.S0((selectedLiveData != null) ? selectedLiveData.f() : null);
            }
            else {
                selected = false;
            }
        }
        else {
            // Reached only when none of the 0x17FFF bits is set. These defaults are never written,
            // because every write block below needs one of those bits.
            priceSpan = null;
            originalPriceSpan = null;
            beanName = null;
            discountLabel = null;
            badgeLabel = null;
            period = null;
            unit = null;
            bonus = null;
            name = null;
            dimension = 0.0f;
            selected = false;
            spacing = 0;
            bonusVisibility = 0;
            discountVisible = false;
            hintVisible = false;
            badgeVisible = false;
            trialLabel = null;
            trialVisibility = 0;
        }
        // Each write block repeats the mask of the block that computed its value, so a view is set
        // only from a freshly computed local. Views whose bits are clear keep what they already
        // show.
        if ((dirtyFlags & 0x14000L) != 0x0L) {
            TextBindingAdapter.setText(this.priceText, priceSpan);
            TextBindingAdapter.setSpacing(this.unitText, spacing);
            TextBindingAdapter.setText(this.originalPriceText, originalPriceSpan);
            TextBindingAdapter.setText(this.beanNameText, beanName);
        }
        // Runs only on the full-rebind bit from k0, not on setViewModel. This fixed styling is
        // therefore applied on the pass after each k0, including the one in the constructor; 600
        // is the font weight given to unitText.
        if ((dirtyFlags & 0x10000L) != 0x0L) {
            ViewUtils.setGradientText(this.priceText, true);
            UiKitUtils.setFontWeight(this.unitText, 600);
            SelectionAdapter.setTextSelected(this.discountLabelText, true);
            ViewUtils.setBold(this.discountLabelText, true);
            ViewUtils.setMedium(this.originalPriceText, true);
            ViewUtils.setBold(this.titleText, true);
            UiKitUtils.setCustomFont(this.bonusText, true);
            ViewUtils.setMedium(this.periodText, true);
            ViewUtils.setItalic(this.beanNameText, true);
            SelectionAdapter.setTextSelected(this.trialLabelText, true);
            ViewUtils.setGradientText(this.trialLabelText, true);
            ViewUtils.setSingleLine(this.nameText, true);
        }
        if ((dirtyFlags & 0x14040L) != 0x0L) {
            TextBindingAdapter.setText(this.unitText, unit);
        }
        // discountLabelText's text and visibility use separate bits, 0x1 and 0x80, so either can
        // change without the other.
        if ((dirtyFlags & 0x14001L) != 0x0L) {
            TextBindingAdapter.setText(this.discountLabelText, discountLabel);
        }
        if ((dirtyFlags & 0x14080L) != 0x0L) {
            this.discountLabelText.setVisibility(VisibilityAdapter.toVisibility(discountVisible));
        }
        if ((dirtyFlags & 0x16000L) != 0x0L) {
            BindingAdapterUtils.setSelectedState(this.containerLayout, selected);
            this.dividerView.setVisibility(VisibilityAdapter.toVisibility(selected));
            BindingAdapterUtils.setSelectedState(this.nameText, selected);
        }
        // titleText takes its text from the badge label (bit 0x100) and its visibility from the
        // badge-visible value (bit 0x400).
        if ((dirtyFlags & 0x14100L) != 0x0L) {
            TextBindingAdapter.setText(this.titleText, badgeLabel);
        }
        if ((dirtyFlags & 0x14400L) != 0x0L) {
            this.titleText.setVisibility(VisibilityAdapter.toVisibility(badgeVisible));
        }
        if ((dirtyFlags & 0x14002L) != 0x0L) {
            TextBindingAdapter.setText(this.bonusText, bonus);
        }
        if ((dirtyFlags & 0x14008L) != 0x0L) {
            this.bonusText.setVisibility(bonusVisibility);
        }
        if ((dirtyFlags & 0x14010L) != 0x0L) {
            TextBindingAdapter.setText(this.periodText, period);
        }
        // Start and end get the same pixel value, so the card's horizontal padding stays symmetric
        // as checked changes.
        if ((dirtyFlags & 0x14200L) != 0x0L) {
            BindingAdapterUtils.setPaddingStart(this.cardLayout, dimension);
            BindingAdapterUtils.setPaddingEnd(this.cardLayout, dimension);
        }
        if ((dirtyFlags & 0x14004L) != 0x0L) {
            TextBindingAdapter.setText(this.trialLabelText, trialLabel);
        }
        // Mask 0x15000 uses the slot 12 bit 0x1000; trialLabelText's text is written separately
        // under bit 0x4.
        if ((dirtyFlags & 0x15000L) != 0x0L) {
            this.trialLabelText.setVisibility(trialVisibility);
        }
        // nameText's text, selected state and visibility come from three different bits: 0x800,
        // 0x2000 and 0x20.
        if ((dirtyFlags & 0x14800L) != 0x0L) {
            TextBindingAdapter.setText(this.nameText, name);
        }
        if ((dirtyFlags & 0x14020L) != 0x0L) {
            this.nameText.setVisibility(VisibilityAdapter.toVisibility(hintVisible));
        }
    }
    
    /**
     * Accepts two ids: BindingBr.model sets the item and BindingBr.host sets the callback, and
     * both return true. Any other id returns false with nothing changed.
     */
    @Override
    public boolean y1(final int n, @m.P_2 final Object o) {
        if (BindingBr.model == n) {
            this.setViewModel((SubscriptionCardBinder.Item)o);
        }
        else {
            if (BindingBr.host != n) {
                return false;
            }
            this.setCallback((SubscriptionCardBinder.ViewHolder)o);
        }
        return true;
    }
    
    /**
     * The 14 matches the fourteen observed slots 0 through 13 used by r0 and B1. The views
     * declared in this class come from indices 0, 2 and 12, and every other index goes to the
     * superclass.
     */
    public WalletDetailBinding(final l_2 bindingComponent, final View view, final Object[] mapBindings) {
        super(bindingComponent, view, 14, (View) mapBindings[13], (TextView) mapBindings[10], (ConstraintLayout) mapBindings[15],
                (TextView) mapBindings[7], (TextView) mapBindings[4], (TextView) mapBindings[11],
                (ConstraintLayout) mapBindings[14], (ConstraintLayout) mapBindings[16], (TextView) mapBindings[5],
                (TextView) mapBindings[8], (TextView) mapBindings[3], (ConstraintLayout) mapBindings[6],
                (TextView) mapBindings[9], (TextView) mapBindings[1], (ConstraintLayout) mapBindings[17]);
        this.priceText.setTag(null);
        this.unitText.setTag(null);
        this.discountLabelText.setTag(null);
        this.originalPriceText.setTag(null);
        // Assigned here because this field is declared in this class rather than in the
        // superclass.
        this.containerLayout = (ConstraintLayout) mapBindings[0];
        this.containerLayout.setTag(null);
        this.titleText = (TextView) mapBindings[12];
        this.titleText.setTag(null);
        this.dividerView = (View) mapBindings[2];
        this.dividerView.setTag(null);
        this.bonusText.setTag(null);
        this.periodText.setTag(null);
        this.beanNameText.setTag(null);
        this.cardLayout.setTag(null);
        this.trialLabelText.setTag(null);
        this.nameText.setTag(null);
        // k0 runs last, after every view field is assigned and its tag cleared. It replaces the
        // initial -1 mask with 0x10000, so the first s() pass sets every text, visibility, padding
        // and style.
        this.b1(view);
        this.k0();
    }
}
