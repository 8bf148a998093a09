/*
 * Wraps an inflated web-fragment layout so callers reach its container without a lookup of their
 * own. bind finds the required container FrameLayout under the given root, and fails when it is
 * missing. getRoot hands back the same root, and setFragment only records a fragment reference.
 */
package webbinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.pelneren.moss.business.web.impl.R;

/** Binding of layout moss_business_web_impl_fragment_biz_web, with its fragment variable. */
public final class BizWebBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout container;

    @Nullable
    private Fragment fragment;

    private BizWebBinding(@NonNull View rootView, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public void setFragment(@Nullable Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    public static BizWebBinding bind(@NonNull View rootView) {
        FrameLayout container = rootView.findViewById(R.id.container);
        // findViewById gives null when the layout has no view with this id. Throwing here keeps
        // the non-null contract on container, so callers never check it.
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: container");
        }
        return new BizWebBinding(rootView, container);
    }
}
