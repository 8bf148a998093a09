/*
 * View holder base that keeps the bound item from bindItem until clearItem, and resolves services
 * through the binder's container.
 */
package list.binder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.annotation.UiThread
import kotlin.reflect.KClass
import service.ServiceLocator
import service.ServiceContainer
import reflect.TypeUtils

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: T? = null

    var container: ServiceContainer? = null

    @UiThread
    open fun bindItem(item: T) { this.item = item }

    @UiThread
    open fun clearItem() { this.item = null }

    fun <T : Any> getService(kc: KClass<T>): T? {
        // Falls back to the global ServiceLocator when there is no container or the container has
        // no matching service.
        return container?.getService(kc) ?: ServiceLocator.load(TypeUtils.toJavaType(kc))
    }
}
