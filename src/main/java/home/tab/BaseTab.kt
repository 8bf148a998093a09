/*
 * Base for the concrete tabs: subclasses supply a fragment factory, icon resource ids and a title.
 * The class turns the ids into drawables and holds the observable selected flag and badge count
 * that the tab layout's data binding reads.
 */
package home.tab

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.pelneren.moss.common.util.ColorUtils

abstract class BaseTab : TabContract.TabModel {

    abstract fun createFragment(): Fragment

    abstract fun getIconRes(): Int

    abstract fun getSelectedIconRes(): Int

    /**
     * Loaded again on every read, since the getter calls ColorUtils each time rather than caching.
     */
    val icon: Drawable?
        get() = ColorUtils.getDrawable(getIconRes())

    val selectedIcon: Drawable?
        get() = ColorUtils.getDrawable(getSelectedIconRes())

    abstract val title: String

    var selected: MutableLiveData<Boolean> = MutableLiveData(false)

    val count: MutableLiveData<Int> = MutableLiveData<Int>(0)

    /**
     * Follows count for its observers, so setting count to 3 shows "3".
     */
    val countText: LiveData<String> = count.map { it.toString() }
}
