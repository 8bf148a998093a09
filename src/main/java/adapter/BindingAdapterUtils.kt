package adapter

import android.view.View
import androidx.databinding.BindingAdapter

/** Binding adapters shared by the app's layouts. */
object BindingAdapterUtils {

    /** `android:onClick` with a lambda: the binding's click callback. */
    @JvmStatic
    @BindingAdapter("onBindingClick")
    fun setBindingClickListener(view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(listener)
    }
}
