/*
 * Wraps the message dialog layout, whose one required child is the message text view. Both inflate
 * overloads end in bind, which checks that this view exists before building the binding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelneren.moss.common.util.R;

/** View binding of layout message_dialog. */
public final class MessageDialogBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView messageText;

    private MessageDialogBinding(@NonNull View rootView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root takes no layout parameters
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.message_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageDialogBinding bind(@NonNull View rootView) {
        // When the root has no message_text view, this fails at once with a NullPointerException
        // naming the id, instead of returning a binding with a null field.
        TextView messageText = rootView.findViewById(R.id.message_text);
        if (messageText == null) {
            throw new NullPointerException("Missing required view with ID: message_text");
        }
        return new MessageDialogBinding(rootView, messageText);
    }
}
