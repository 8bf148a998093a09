/*
 * Binds a video detail card: it copies strings and flags from a
 * DetailVideoPresenter.DetailViewModel into image, text and visibility bindings, and observes two
 * LiveData flags. It also forwards the item and the presenter to an included bottom-action binding
 * and routes three click listeners to the presenter. setDetailItem, setVideoPresenter,
 * invalidateAll and LiveData changes only raise bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock and updates only the views whose
 * mask matches. The included binding is invalidated, checked for pending work, given the lifecycle
 * owner and executed together with this one.
 */
package detail.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import annotations.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.pelneren.moss.business.detail.impl.R;
import com.pelneren.moss.common.ui.roundcorner.RoundCornerImageView;

import common.adapters.TextAdapters;
import common.binding.BindingAdapterUtils;
import common.binding.BindingCallback;
import common.binding.ImageBindingAdapter;
import uikit.ViewUtils;
import common.visibility.VisibilityAdapter;
import detail.BR;
import detail.callback.DetailClickListenerImpl;
import detail.video.DetailVideoPresenter;

public class DetailVideoBindingImpl extends DetailVideoBinding implements DetailClickListenerImpl.ClickListener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are fourteen binding slots in total; the bottom-action layout is included under
        // the root (index 0), and its binding lands in slot 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0,
                new String[]{"detail_video_bottom_action_layout"},
                new int[]{9},
                new int[]{R.layout.detail_video_bottom_action_layout});
        sViewsWithIds = new SparseIntArray();
        // These views are found only by id and fill slots 10 to 13; the constructor passes them up
        // without any binding expression touching them.
        sViewsWithIds.put(R.id.video_divider, 10);
        sViewsWithIds.put(R.id.video_info_layout, 11);
        sViewsWithIds.put(R.id.video_tag_layout, 12);
        sViewsWithIds.put(R.id.video_label_layout, 13);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @Nullable
    public final BindingCallback toggleListener;
    @Nullable
    public final BindingCallback moreListener;
    @Nullable
    public final BindingCallback playListener;

    public DetailVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public DetailVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves three local observable slots: 0 and 2 hold the coverVisible and
        // videoCoverVisible LiveData registered in executeBindings, and 1 is treated as the
        // included bottom layout by onFieldChange. The casts must follow the base-class parameter
        // order.
        super(bindingComponent, root, 3
            , (BottomActionBinding) bindings[9]
            , (ImageView) bindings[4]
            , (RoundCornerImageView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (FlexboxLayout) bindings[13]
            , (View) bindings[10]
            , (FlexboxLayout) bindings[12]
            , (RoundCornerImageView) bindings[8]
            , (ImageView) bindings[7]
            , (ConstraintLayout) bindings[11]
            , (RoundCornerImageView) bindings[6]
            );
        // Makes this binding the container of the included bottom-action binding, so that
        // binding's rebinds are driven from here.
        setContainedBinding(this.bottomActionLayout);
        this.coverImage.setTag(null);
        this.nameText.setTag(null);
        this.playButton.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.secondPreviewImage.setTag(null);
        this.statusIcon.setTag(null);
        this.firstPreviewImage.setTag(null);
        setRootTag(root);
        // listeners
        toggleListener = new DetailClickListenerImpl(this, 2);
        moreListener = new DetailClickListenerImpl(this, 3);
        playListener = new DetailClickListenerImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x20 replaces the all-ones initial value, and 0x20 is part of every
                // mask in executeBindings, so a full pass touches every binding. The included
                // binding is invalidated too so that both rebind together.
                mDirtyFlags = 0x20L;
        }
        bottomActionLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here as well.
        if (bottomActionLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.item == variableId) {
            // BR.item maps to the detail item and BR.videoPresenter to the presenter; any other id
            // returns false without any change.
            setDetailItem((DetailVideoPresenter.DetailViewModel) variable);
        }
        else if (BR.videoPresenter == variableId) {
            setVideoPresenter((DetailVideoPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetailItem(@Nullable DetailVideoPresenter.DetailViewModel DetailItem) {
        this.detailItem = DetailItem;
        synchronized(this) {
            // Bit 0x8 feeds every block that reads the item: masks 0x28, 0x29 and 0x2c.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setVideoPresenter(@Nullable DetailVideoPresenter VideoPresenter) {
        this.videoPresenter = VideoPresenter;
        synchronized(this) {
            // Bit 0x10 matters only to mask 0x30, which hands the presenter to the bottom-action
            // binding; the click handlers read the field themselves at click time.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.videoPresenter);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // LiveData is observed only with a lifecycle owner, so the included binding gets the same
        // owner.
        bottomActionLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls: slot 0 raises 0x1, slot 1
        // raises 0x2 and slot 2 raises 0x4. An unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeExpanded((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeBottomLayout((BottomActionBinding) object, fieldId);
            case 2 :
                return onChangeLoading((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeBottomLayout(BottomActionBinding BottomLayout, int fieldId) {
        // Only an all-properties change (BR._all) marks this binding dirty; a change to a single
        // property returns false and schedules nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeExpanded(LiveData<Boolean> Expanded, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLoading(LiveData<Boolean> Loading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DetailVideoPresenter.DetailViewModel detailItem = this.detailItem;
        DetailVideoPresenter videoPresenter = this.videoPresenter;
        String detailItemFirstPreviewImageUrl = null;
        String detailItemCoverUrl = null;
        String detailItemAvatarUrl = null;
        String detailItemTitle = null;
        String detailItemAuthorName = null;
        String detailItemVideoPreviewImageUrl = null;
        boolean detailItemIsNote = false;
        boolean firstPreviewVisible = false;
        boolean playButtonVisible = false;
        boolean videoPreviewVisible = false;
        boolean coverVisible = false;
        boolean videoCoverVisible = false;

        // 0x2d is the union of the three inner masks. Bit 0x2 (bottom layout) is not in it, so a
        // change there reaches no expression here and is handled only by executeBindingsOn at the
        // end.
        if ((dirtyFlags & 0x2dL) != 0) {
            if ((dirtyFlags & 0x28L) != 0) {

                if (detailItem != null) {
                    detailItemFirstPreviewImageUrl = detailItem.getFirstPreviewImageUrl();
                    detailItemCoverUrl = detailItem.getCoverUrl();
                    detailItemAvatarUrl = detailItem.getAvatarUrl();
                    detailItemTitle = detailItem.getTitle();
                    detailItemAuthorName = detailItem.getAuthorName();
                    detailItemVideoPreviewImageUrl = detailItem.getVideoPreviewImageUrl();
                    detailItemIsNote = detailItem.isNote();
                }

                // A null URL counts as not empty, so with a null item or a missing URL the preview
                // stays visible; only an empty string hides it. Example: "" gives isEmpty true, so
                // firstPreviewVisible is false.
                boolean firstPreviewImageUrlIsEmpty = (detailItemFirstPreviewImageUrl != null) ? detailItemFirstPreviewImageUrl.isEmpty() : false;
                int titleLength = (detailItemTitle != null) ? detailItemTitle.length() : 0;
                boolean videoPreviewImageUrlIsEmpty = (detailItemVideoPreviewImageUrl != null) ? detailItemVideoPreviewImageUrl.isEmpty() : false;
                firstPreviewVisible = !firstPreviewImageUrlIsEmpty;
                // A title of "abc" gives length 3 and a visible play button; a null or empty title
                // gives length 0 and hides it.
                playButtonVisible = titleLength != 0;
                videoPreviewVisible = !videoPreviewImageUrlIsEmpty;
            }

            if ((dirtyFlags & 0x29L) != 0) {
                LiveData<Boolean> detailItemCoverVisible = null;
                if (detailItem != null) {
                    detailItemCoverVisible = detailItem.coverVisible();
                }
                // Switches the LiveData observed in slot 0 to the current item's; null drops the
                // old observation. A later emission calls onFieldChange(0) and raises 0x1, which
                // reruns only this block and the nameText visibility.
                updateLiveDataRegistration(0, detailItemCoverVisible);
                // safeUnbox turns a null LiveData or a null value into false.
                coverVisible = ViewDataBinding.safeUnbox(detailItemCoverVisible != null ? detailItemCoverVisible.getValue() : null);
            }

            if ((dirtyFlags & 0x2cL) != 0) {
                LiveData<Boolean> detailItemVideoCoverVisible = null;
                if (detailItem != null) {
                    detailItemVideoCoverVisible = detailItem.videoCoverVisible();
                }
                updateLiveDataRegistration(2, detailItemVideoCoverVisible);
                // Same pattern for slot 2: an emission raises 0x4 and reruns only this block and
                // the titleText visibility.
                videoCoverVisible = ViewDataBinding.safeUnbox(detailItemVideoCoverVisible != null ? detailItemVideoCoverVisible.getValue() : null);
            }
        }

        // Runs on a new item or a full pass; with a null item every string is null, the flags keep
        // their false defaults, and the bottom layout receives null.
        if ((dirtyFlags & 0x28L) != 0) {
            this.bottomActionLayout.setDetailItem(detailItem);
            this.coverImage.setVisibility(VisibilityAdapter.toVisibility(detailItemIsNote));
            ImageBindingAdapter.loadImage(this.nameText, detailItemCoverUrl, null, null, false, false, false, false, null, 0, null, 0, 0.0F, false, false, false, null,
                    null, null, false);
            TextAdapters.setText(this.playButton, detailItemTitle);
            this.playButton.setVisibility(VisibilityAdapter.toVisibility(playButtonVisible));
            TextAdapters.setText(this.subtitleText, detailItemAuthorName);
            TextAdapters.setText(this.titleText, detailItemAvatarUrl);
            this.secondPreviewImage.setVisibility(VisibilityAdapter.toVisibility(videoPreviewVisible));
            ImageBindingAdapter.loadImage(this.secondPreviewImage, detailItemVideoPreviewImageUrl, null, null, false, false, false, false, null, 0, null, 0, 0.0F, false, false, false, null,
                    null, null, false);
            this.statusIcon.setVisibility(VisibilityAdapter.toVisibility(videoPreviewVisible));
            this.firstPreviewImage.setVisibility(VisibilityAdapter.toVisibility(firstPreviewVisible));
            ImageBindingAdapter.loadImage(this.firstPreviewImage, detailItemFirstPreviewImageUrl, null, null, false, false, false, false, null, 0, null, 0, 0.0F, false, false, false, null,
                    null, null, false);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.bottomActionLayout.setPresenter(videoPresenter);
        }
        // Only a full pass attaches the click listeners and the fixed text styles; replacing the
        // item later leaves them in place.
        if ((dirtyFlags & 0x20L) != 0) {
            BindingAdapterUtils.setOnClick(this.coverImage, this.playListener);
            ViewUtils.applyLabelStyle(this.playButton, true);
            ViewUtils.applySubtitleStyle(this.subtitleText, true);
            ViewUtils.applyTitleStyle(this.titleText, true);
            BindingAdapterUtils.setOnClick(this.secondPreviewImage, this.moreListener);
            BindingAdapterUtils.setOnClick(this.firstPreviewImage, this.toggleListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.nameText.setVisibility(VisibilityAdapter.toVisibility(coverVisible));
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            this.titleText.setVisibility(VisibilityAdapter.toVisibility(videoCoverVisible));
        }
        // The included binding executes after it has received the item and presenter above, so it
        // binds with those values.
        executeBindingsOn(bottomActionLayout);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // The presenter is read at click time, not when the listener was attached, and a click
        // with no presenter set does nothing. Id 1 comes from coverImage, 3 from
        // secondPreviewImage and 2 from firstPreviewImage.
        switch(sourceId) {
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                DetailVideoPresenter viewModel = videoPresenter;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onSecondPreviewClick();
                }
                break;
            }
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                DetailVideoPresenter viewModel = videoPresenter;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onCoverClick();
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                DetailVideoPresenter viewModel = videoPresenter;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onFirstPreviewClick();
                }
                break;
            }
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
