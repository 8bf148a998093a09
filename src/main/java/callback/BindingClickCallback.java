package callback;

import android.view.View;

/**
 * A click listener of a binding's lambda expression: hands the click, with the id of the
 * expression, back to the binding.
 */
public final class BindingClickCallback implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public BindingClickCallback(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.handleBindingClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void handleBindingClick(int sourceId, View callbackArg_0);
    }
}
