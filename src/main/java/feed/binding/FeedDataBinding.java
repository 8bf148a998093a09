/*
 * Declares the view fields and the two bound variables of the home feed layout on top of the data
 * binding runtime. Subclasses supply the two setters; the getters return the protected fields.
 * bind turns an inflated view into the subclass through the runtime's layout lookup. statusBarView
 * is not a separate view but the same object as appBarLayout, so padding one pads the other.
 */
package feed.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pelneren.moss.business.feed.impl.FeedR;
import com.pelneren.moss.business.feed.impl.widget.CornerView;

import feed.home.HomeFeedFragment;
import feed.home.HomeFeedViewModel;

/**
 * The views of the home feed layout (feed_home) and its two variables, the view model and the
 * fragment that handles its clicks; FeedDetailBinding binds them.
 */
public abstract class FeedDataBinding extends ViewDataBinding {
    @NonNull public final AppBarLayout appBarLayout;
    @NonNull public final ConstraintLayout headerLayout;
    @NonNull public final CornerView creditsBar;
    @NonNull public final LinearLayout imageToVideoLayout;
    @NonNull public final CornerView subscribeBar;
    @NonNull public final LinearLayout audioToImageLayout;
    @NonNull public final ImageView avatarView;
    @NonNull public final TextView searchBar;
    @NonNull public final CornerView mainLayout;
    @NonNull public final LinearLayout textToVideoLayout;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final FrameLayout tabContainer;
    @NonNull public final ViewPager2 viewPager;
    /** The view under the status bar, which fitStatusBar pads: the app bar. */
    @NonNull public final View statusBarView;

    /**
     * Both stay null until a setter stores them, and the getters return null before that.
     */
    @Nullable protected HomeFeedViewModel viewModel;
    @Nullable protected HomeFeedFragment eventHandler;

    /**
     * Receives views that were already looked up; localFieldCount tells the runtime how many
     * observable fields the subclass watches.
     */
    protected FeedDataBinding(Object component, View root, int localFieldCount,
            AppBarLayout appBarLayout, ConstraintLayout headerLayout, CornerView creditsBar,
            LinearLayout imageToVideoLayout, CornerView subscribeBar, LinearLayout audioToImageLayout,
            ImageView avatarView, TextView searchBar, CornerView mainLayout,
            LinearLayout textToVideoLayout, TabLayout tabLayout, FrameLayout tabContainer,
            ViewPager2 viewPager) {
        super(component, root, localFieldCount);
        this.appBarLayout = appBarLayout;
        this.headerLayout = headerLayout;
        this.creditsBar = creditsBar;
        this.imageToVideoLayout = imageToVideoLayout;
        this.subscribeBar = subscribeBar;
        this.audioToImageLayout = audioToImageLayout;
        this.avatarView = avatarView;
        this.searchBar = searchBar;
        this.mainLayout = mainLayout;
        this.textToVideoLayout = textToVideoLayout;
        this.tabLayout = tabLayout;
        this.tabContainer = tabContainer;
        this.viewPager = viewPager;
        // The status bar target is the app bar itself, so code that pads statusBarView moves the
        // whole app bar down.
        this.statusBarView = appBarLayout;
    }

    public abstract void setViewModel(@Nullable HomeFeedViewModel viewModel);

    public abstract void setEventHandler(@Nullable HomeFeedFragment eventHandler);

    @Nullable
    public HomeFeedViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public HomeFeedFragment getEventHandler() {
        return eventHandler;
    }

    /** Binds a view inflated from feed_home. */
    @NonNull
    public static FeedDataBinding bind(@NonNull View view) {
        // The runtime builds the binding registered for the feed_home layout id over this view.
        // The cast holds only if that binding extends this class; otherwise it throws
        // ClassCastException.
        return (FeedDataBinding) bind(DataBindingUtil.getDefaultComponent(), view, FeedR.layout.INSTANCE.getFeed_home());
    }
}
