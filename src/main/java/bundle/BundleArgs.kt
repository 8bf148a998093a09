package bundle

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat

/** A page's or dialog's arguments object, kept under one key of its arguments bundle. */
object BundleArgs {
    const val KEY = "bundle_args"

    fun put(bundle: Bundle, args: Parcelable) = bundle.putParcelable(KEY, args)

    inline fun <reified T : Parcelable> get(bundle: Bundle): T? = BundleCompat.getParcelable(bundle, KEY, T::class.java)
}
