/*
 * Binds a HomeFeedViewModel and a HomeFeedFragment event handler to a feed layout of 27 mapped
 * views. It keeps header labels, two containers, a media frame and a search bar in step with four
 * LiveData values from the model. Setters and LiveData callbacks only OR bits into mDirtyFlags
 * under the object lock and request a rebind. executeBindings later snapshots and clears those
 * bits, then updates only the views whose bits are set. Click listeners attached on a full
 * invalidation route through handleBindingClick, which reads the current eventHandler at click
 * time, so swapping handlers needs no view work.
 */
package feed.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneren.moss.business.feed.impl.FeedR;
import com.pelneren.moss.business.feed.impl.widget.CornerView;
import com.pelneren.moss.common.ui.roundcorner.RoundCornerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import feed.home.HomeFeedFragment;
import feed.home.HomeFeedViewModel;
import generated.BR;
import adapter.BindingAdapterUtils;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickCallback;
import uikit.ViewUtils;
import visibility.VisibilityAdapter;
import androidx.annotation.Nullable;

//*************************************************************************************************
// FeedDetailBinding
//-------------------------------------------------------------------------------------------------
public class FeedDetailBinding extends FeedDataBinding implements BindingClickCallback.Listener
{
    //*********************************************************************************************
    // 成员
    //*********************************************************************************************

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps layout view ids that carry no binding tag to their slot in the bindings array. Slots 19
     * to 26 follow the 19 tagged views at slots 0 to 18, which is why mapBindings is asked for 27
     * slots.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static
    {
        // The layout includes no other layouts, so there is no include table for mapBindings.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(FeedR.IdRes.appBarLayout, 19);
        sViewsWithIds.put(FeedR.IdRes.tabContainer, 20);
        sViewsWithIds.put(FeedR.IdRes.headerLayout, 21);
        sViewsWithIds.put(FeedR.IdRes.imageToVideoLayout, 22);
        sViewsWithIds.put(FeedR.IdRes.textToVideoLayout, 23);
        sViewsWithIds.put(FeedR.IdRes.audioToImageLayout, 24);
        sViewsWithIds.put(FeedR.IdRes.tabLayout, 25);
        sViewsWithIds.put(FeedR.IdRes.viewPager, 26);
    }

    /**
     * The views below come from tagged slots of the bindings array. The superclass receives the
     * id-mapped views plus the tagged views at slots 3, 9, 12, 15 and 18.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final TextView headerSubtitle;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView descText;

    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final RoundCornerFrameLayout mediaFrame;

    @NonNull
    public final LinearLayout footerContainer;

    @NonNull
    public final TextView footerText;

    /**
     * Each click callback is created in the constructor with this binding as listener and a
     * distinct id from 1 to 8, the ids that handleBindingClick switches on.
     */
    @Nullable
    public final BindingClickCallback clickCallback5;

    @Nullable
    public final BindingClickCallback clickCallback1;

    @Nullable
    public final BindingClickCallback clickCallback8;

    @Nullable
    public final BindingClickCallback clickCallback4;

    @Nullable
    public final BindingClickCallback clickCallback7;

    @Nullable
    public final BindingClickCallback clickCallback3;

    @Nullable
    public final BindingClickCallback clickCallback6;

    @Nullable
    public final BindingClickCallback clickCallback2;

    /**
     * Pending-change bits, guarded by synchronized(this) in the methods here. 0x1, 0x2, 0x4 and
     * 0x8 stand for LiveData slots 0 to 3 (login state, display name, config state, user name).
     * 0x10 is viewModel, 0x20 is eventHandler and 0x40 is a full invalidation. executeBindings
     * adds 0x80 or 0x100 to its local copy from the config value.
     */
    public long mDirtyFlags;

    //*********************************************************************************************
    // 构造
    //*********************************************************************************************

    public FeedDetailBinding(@Nullable DataBindingComponent root, @NonNull View view)
    {
        // Requests 27 slots: the 19 tagged views plus the 8 ids listed in sViewsWithIds.
        this(root, view, ViewDataBinding.mapBindings(root, view, 27, sIncludes, sViewsWithIds));
    }

    public FeedDetailBinding(DataBindingComponent root, View view, Object[] bindings)
    {
        // The 4 passed up is the number of LiveData observer slots, matching indices 0 to 3 in
        // onFieldChange and in updateLiveDataRegistration. Each array index here must match the
        // layout mapping, or the casts throw.
        super(root, view, 4, (AppBarLayout) bindings[19], (ConstraintLayout) bindings[21], (CornerView) bindings[9], (LinearLayout) bindings[22], (CornerView) bindings[15], (LinearLayout) bindings[24], (ImageView) bindings[18], (TextView) bindings[3], (CornerView) bindings[12], (LinearLayout) bindings[23], (TabLayout) bindings[25], (FrameLayout) bindings[20], (ViewPager2) bindings[26]);
        // Starts with every bit set. It is replaced by 0x40 when invalidateAll runs at the end of
        // the constructor.
        mDirtyFlags = -1L;

        // Clears the layout tag that mapBindings used to locate this view; the same is done for
        // each tagged view below.
        mainLayout.setTag(null);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);

        coordinatorLayout = (CoordinatorLayout) bindings[1];
        coordinatorLayout.setTag(null);

        headerTitle = (TextView) bindings[10];
        headerTitle.setTag(null);

        headerSubtitle = (TextView) bindings[11];
        headerSubtitle.setTag(null);

        timeText = (TextView) bindings[13];
        timeText.setTag(null);

        countText = (TextView) bindings[14];
        countText.setTag(null);

        nameText = (TextView) bindings[16];
        nameText.setTag(null);

        descText = (TextView) bindings[17];
        descText.setTag(null);

        actionsContainer = (LinearLayout) bindings[2];
        actionsContainer.setTag(null);

        coverImage = (ImageView) bindings[4];
        coverImage.setTag(null);

        tagText = (TextView) bindings[5];
        tagText.setTag(null);

        mediaFrame = (RoundCornerFrameLayout) bindings[6];
        mediaFrame.setTag(null);

        footerContainer = (LinearLayout) bindings[7];
        footerContainer.setTag(null);

        footerText = (TextView) bindings[8];
        footerText.setTag(null);

        // These four views are held by the superclass and get their tags cleared the same way.
        creditsBar.setTag(null);
        subscribeBar.setTag(null);
        searchBar.setTag(null);
        avatarView.setTag(null);

        // Associates the root view with this binding so the library can find the binding from the
        // view.
        setRootTag(view);

        // executeBindings pairs each callback with a view. For example, clickCallback1 goes on
        // searchBar, so a search bar click reaches case 1 and calls onSubscribeBarClick.
        clickCallback5 = new BindingClickCallback(this, 5);
        clickCallback1 = new BindingClickCallback(this, 1);
        clickCallback8 = new BindingClickCallback(this, 8);
        clickCallback4 = new BindingClickCallback(this, 4);
        clickCallback7 = new BindingClickCallback(this, 7);
        clickCallback3 = new BindingClickCallback(this, 3);
        clickCallback6 = new BindingClickCallback(this, 6);
        clickCallback2 = new BindingClickCallback(this, 2);

        // Sets only bit 0x40 and requests the first bind. In that bind the click listeners are
        // attached and every data-driven view is filled.
        invalidateAll();
    }

    //*********************************************************************************************
    // 方法 - public
    //*********************************************************************************************

    @Override
    public void setViewModel(@Nullable HomeFeedViewModel model)
    {
        // The field is assigned before the bit is raised so the pending rebind reads the new
        // model. 0x10 lies in every data mask (0x50, 0x51, 0x52, 0x55, 0x58), so a new model
        // refreshes all model-driven views and re-registers all four LiveData observers. A null
        // model unregisters them and writes null texts and false visibilities.
        viewModel = model;

        synchronized (this)
        {
            mDirtyFlags |= 0x10L;
        }

        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setEventHandler(@Nullable HomeFeedFragment handler)
    {
        // Bit 0x20 is outside every mask tested in executeBindings, so this rebind changes no
        // view. Later clicks pick up the new handler because handleBindingClick reads the field on
        // each click.
        eventHandler = handler;

        synchronized (this)
        {
            mDirtyFlags |= 0x20L;
        }

        notifyPropertyChanged(BR.eventHandler);
        super.requestRebind();
    }

    @Override
    public final void handleBindingClick(int id, View target)
    {
        // Each case copies eventHandler to a local, so a null handler makes the click a no-op. Ids
        // outside 1 to 8 match no case and do nothing. Cases 2 and 3 call the same method, so
        // clicks on coverImage and tagText behave alike.
        switch (id)
        {
            case 1:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onSubscribeBarClick();
                }
                break;
            }
            case 2:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onCreditsBarClick();
                }
                break;
            }
            case 3:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onCreditsBarClick();
                }
                break;
            }
            case 4:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.checkCreditsSubscription();
                }
                break;
            }
            case 5:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onIntroClick();
                }
                break;
            }
            case 6:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onTextToVideoClick();
                }
                break;
            }
            case 7:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onAvatarClick();
                }
                break;
            }
            case 8:
            {
                HomeFeedFragment handler = eventHandler;
                if (handler != null)
                {
                    handler.onSearchClick();
                }
                break;
            }
        }
    }

    //*********************************************************************************************
    // 方法
    //*********************************************************************************************

    public final boolean onSubtitleChanged(LiveData<String> data, int id)
    {
        // Slot 3, the user name LiveData. Only BR._all is handled. Any other property id
        // returns false, so no rebind is queued.
        if (id != BR._all)
        {
            return false;
        }

        synchronized (this)
        {
            // Bit 0x8 falls only in mask 0x58, so only tagText is rewritten.
            mDirtyFlags |= 0x8L;
        }

        return true;
    }

    public final boolean onLoadingChanged(MutableLiveData<Boolean> data, int id)
    {
        // Slot 0, the login-state LiveData. Bit 0x1 feeds masks 0x51 and 0x55, which refresh the
        // two containers and the media frame.
        if (id != BR._all)
        {
            return false;
        }

        synchronized (this)
        {
            mDirtyFlags |= 0x1L;
        }

        return true;
    }

    public final boolean onVisibleChanged(MutableLiveData<Boolean> data, int id)
    {
        // Slot 2, the config-state LiveData. Bit 0x4 falls only in mask 0x55, so only the media
        // frame is recomputed.
        if (id != BR._all)
        {
            return false;
        }

        synchronized (this)
        {
            mDirtyFlags |= 0x4L;
        }

        return true;
    }

    public final boolean onNameChanged(LiveData<String> data, int id)
    {
        // Slot 1, the display-name LiveData. Bit 0x2 falls only in mask 0x52, which rewrites the
        // search bar text.
        if (id != BR._all)
        {
            return false;
        }

        synchronized (this)
        {
            mDirtyFlags |= 0x2L;
        }

        return true;
    }

    //*********************************************************************************************
    // 方法 - ViewDataBinding
    //*********************************************************************************************

    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // Any set bit counts, including 0x20 from setEventHandler, even though that bit
            // changes no view.
            if (mDirtyFlags != 0L)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this)
        {
            // This assigns rather than ORs. 0x40 alone is enough because it lies in every data
            // mask and also gates the listener setup, so earlier bits add nothing.
            mDirtyFlags = 0x40L;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object data, int id)
    {
        // index is the slot passed to updateLiveDataRegistration in executeBindings. A true return
        // tells the library the binding is dirty and a rebind is queued. Unknown slots return
        // false.
        switch (index)
        {
            case 0:
                return onLoadingChanged((MutableLiveData<Boolean>) data, id);
            case 1:
                return onNameChanged((LiveData<String>) data, id);
            case 2:
                return onVisibleChanged((MutableLiveData<Boolean>) data, id);
            case 3:
                return onSubtitleChanged((LiveData<String>) data, id);
        }

        return false;
    }

    @Override
    public void executeBindings()
    {
        long dirtyFlags;
        boolean subscribed;
        boolean hasCredits;
        boolean hasCreditsSpace;
        boolean isSelected;
        String subtitle;
        boolean isLoading;
        String name;
        String audioText;
        String credits;
        String actionText;
        boolean hasTextToVideo;
        boolean configEnabled;

        synchronized (this)
        {
            // The flags are snapshotted and cleared under the lock, so a change that arrives while
            // views are being updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        HomeFeedViewModel model = this.viewModel;
        // These are the values written when a block below is skipped or the model is null: null
        // texts and false flags.
        subscribed = false;
        subtitle = null;
        name = null;
        audioText = null;
        credits = null;
        actionText = null;
        hasTextToVideo = false;
        hasCredits = false;
        hasCreditsSpace = false;
        isSelected = false;
        isLoading = false;
        configEnabled = false;

        // 0x5f covers every bit except 0x20, so a handler-only change skips all value reads.
        if ((dirtyFlags & 0x5fL) != 0L)
        {
            // These are plain getters, not LiveData, so they are re-read only when the model is
            // replaced or all views are invalidated. hasCredits takes getHasTextToVideo and pairs
            // with name (getTextToVideoName) on countText. hasCreditsSpace and credits drive
            // headerSubtitle. hasTextToVideo and audioText drive descText.
            if ((dirtyFlags & 0x50L) != 0L && model != null)
            {
                hasCredits = model.getHasTextToVideo();
                hasCreditsSpace = model.getHasImageToVideo();
                audioText = model.getAudioToImageName();
                name = model.getTextToVideoName();
                credits = model.getImageToVideoName();
                hasTextToVideo = model.getHasAudioToImage();
            }

            if ((dirtyFlags & 0x51L) != 0L)
            {
                LiveData<Boolean> loginState;
                if (model != null)
                {
                    loginState = model.getLoginState();
                } else
                {
                    loginState = null;
                }

                // Registers, replaces or (with null) removes the slot-0 observer, so later login
                // changes arrive through onFieldChange index 0.
                updateLiveDataRegistration(0, loginState);

                Boolean result = null;
                if (loginState != null)
                {
                    result = loginState.getValue();
                }

                // safeUnbox turns a null value, or a missing LiveData, into false. isLoading is
                // its negation, so with no login value actionsContainer gets false and
                // footerContainer gets true.
                isSelected = ViewDataBinding.safeUnbox(result);
                result = !isSelected;
                isLoading = ViewDataBinding.safeUnbox(result);
            }

            if ((dirtyFlags & 0x52L) != 0L)
            {
                LiveData<String> nameState;
                if (model != null)
                {
                    nameState = model.getDisplayName();
                } else
                {
                    nameState = null;
                }

                updateLiveDataRegistration(1, nameState);

                if (nameState != null)
                {
                    subtitle = nameState.getValue();
                }

                // An empty or null display name marks the text for replacement by the search hint
                // further down, and subscribed carries that result.
                boolean isEmpty = TextUtils.isEmpty(subtitle);
                if ((dirtyFlags & 0x52L) != 0L)
                {
                    dirtyFlags |= isEmpty ? 1024L : 512L;
                }

                subscribed = isEmpty;
            }

            if ((dirtyFlags & 0x55L) != 0L)
            {
                LiveData<Boolean> subscribeState;
                if (model != null)
                {
                    subscribeState = model.getConfigState();
                } else
                {
                    subscribeState = null;
                }

                updateLiveDataRegistration(2, subscribeState);

                // A null LiveData or null value counts as false. A true value adds 0x100 to the
                // local flags, which triggers the login re-read below.
                configEnabled = ViewDataBinding.safeUnbox(subscribeState != null ? subscribeState.getValue() : null);
                if ((dirtyFlags & 0x55L) != 0L)
                {
                    if (configEnabled)
                    {
                        dirtyFlags |= 0x100L;
                    } else
                    {
                        dirtyFlags |= 0x80L;
                    }
                }
            }

            if ((dirtyFlags & 0x58L) != 0L)
            {
                LiveData<String> creditsState;
                if (model != null)
                {
                    creditsState = model.getUserName();
                } else
                {
                    creditsState = null;
                }

                updateLiveDataRegistration(3, creditsState);

                if (creditsState != null)
                {
                    actionText = creditsState.getValue();
                }
            }
        }

        // 配置开启时重新读取登录状态
        if ((dirtyFlags & 0x100L) != 0L)
        {
            LiveData<Boolean> loginState;
            if (model != null)
            {
                loginState = model.getLoginState();
            } else
            {
                loginState = null;
            }

            updateLiveDataRegistration(0, loginState);

            // Example: only the config LiveData changed (bit 0x4) and it is now true. Mask 0x51
            // missed, so isSelected was still false; this read takes it from the login LiveData so
            // showMedia sees the real value.
            isSelected = ViewDataBinding.safeUnbox(loginState != null ? loginState.getValue() : null);
        }

        if ((dirtyFlags & 0x52L) != 0L)
        {
            // Example: a display name of null or "" makes subscribed true, so searchBar gets the
            // searchHint string. A name such as "abc" is kept as is.
            subtitle = subscribed ? searchBar.getResources().getString(FeedR.StringRes.searchHint) : subtitle;
        }

        // showMedia is true only when both the config value and the login value are true. Any
        // false or null gives the media frame a false visibility.
        boolean showMedia = false;
        if ((dirtyFlags & 0x55L) != 0L && configEnabled)
        {
            showMedia = isSelected;
        }

        // Only a full invalidation (0x40) attaches listeners and applies the fixed ViewUtils
        // states, so ordinary data changes never re-wire clicks. The ids pair as: mainLayout 5,
        // coverImage 2, tagText 3, footerContainer 4, creditsBar 7, subscribeBar 8, searchBar 1,
        // avatarView 6.
        if ((dirtyFlags & 0x40L) != 0L)
        {
            BindingAdapterUtils.setBindingClickListener(mainLayout, clickCallback5);

            coordinatorLayout.setEnabled(true);
            ViewUtils.showView(headerTitle, true);
            ViewUtils.hideView(headerSubtitle, true);
            ViewUtils.showView(timeText, true);
            ViewUtils.hideView(countText, true);
            ViewUtils.showView(nameText, true);
            ViewUtils.hideView(descText, true);

            BindingAdapterUtils.setBindingClickListener(coverImage, clickCallback2);
            BindingAdapterUtils.setBindingClickListener(tagText, clickCallback3);
            ViewUtils.enableView(tagText, true);

            BindingAdapterUtils.setBindingClickListener(footerContainer, clickCallback4);
            ViewUtils.enableView(footerText, true);

            BindingAdapterUtils.setBindingClickListener(creditsBar, clickCallback7);
            BindingAdapterUtils.setBindingClickListener(subscribeBar, clickCallback8);
            BindingAdapterUtils.setBindingClickListener(searchBar, clickCallback1);
            ViewUtils.enableView(searchBar, true);

            BindingAdapterUtils.setBindingClickListener(avatarView, clickCallback6);
        }

        // Each label takes its text and visibility from the getters read above. With a null model
        // all three get null text and false visibility.
        if ((dirtyFlags & 0x50L) != 0L)
        {
            TextViewBindingAdapter.setText(headerSubtitle, credits);
            headerSubtitle.setVisibility(VisibilityAdapter.toVisibility(hasCreditsSpace));
            TextViewBindingAdapter.setText(countText, name);
            countText.setVisibility(VisibilityAdapter.toVisibility(hasCredits));
            TextViewBindingAdapter.setText(descText, audioText);
            descText.setVisibility(VisibilityAdapter.toVisibility(hasTextToVideo));
        }

        if ((dirtyFlags & 0x51L) != 0L)
        {
            // The two containers always get opposite booleans: one takes the login value and the
            // other its negation.
            actionsContainer.setVisibility(VisibilityAdapter.toVisibility(isSelected));
            footerContainer.setVisibility(VisibilityAdapter.toVisibility(isLoading));
        }

        if ((dirtyFlags & 0x58L) != 0L)
        {
            // Shows the user-name LiveData value, or null when the model or the LiveData is
            // missing.
            TextViewBindingAdapter.setText(tagText, actionText);
        }

        if ((dirtyFlags & 0x55L) != 0L)
        {
            mediaFrame.setVisibility(VisibilityAdapter.toVisibility(showMedia));
        }

        if ((dirtyFlags & 0x52L) != 0L)
        {
            // Gets the display name or, when that is empty, the search hint resolved earlier in
            // the same pass.
            TextViewBindingAdapter.setText(searchBar, subtitle);
        }
    }

    //*********************************************************************************************
    // 方法 - ViewDataBinding
    //*********************************************************************************************

    @Override
    public boolean setVariable(int id, @Nullable Object data)
    {
        // Routes library variable ids to the typed setters. Any other id returns false so the
        // caller knows the variable was not taken here. A value of the wrong type fails the cast.
        if (BR.viewModel == id)
        {
            setViewModel((HomeFeedViewModel) data);
        } else if (BR.eventHandler == id)
        {
            setEventHandler((HomeFeedFragment) data);
        } else
        {
            return false;
        }

        return true;
    }
}
