package app.ui.click;

import android.view.View;

import android.view.View.OnClickListener;

/**
 * Forwards clicks with the position fixed at creation. A moved item keeps reporting its old
 * position until a new listener is made.
 */
public final class IndexedClickListener implements OnClickListener {

    public final IndexedClickHandler handler;
    public final int position;

    public IndexedClickListener(IndexedClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    // Passes the click on together with the position this listener was created for.
    @Override
    public void onClick(View view) {
        handler.onIndexClick(position, view);
    }

    public interface IndexedClickHandler {
        void onIndexClick(int position, View view);
    }

}
