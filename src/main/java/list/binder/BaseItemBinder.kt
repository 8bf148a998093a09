/*
 * Base MultiType binder that hands itself to every view holder as that holder's service container,
 * and forwards all container calls to a private ServiceContainerImpl. On bind, it stores the
 * container on the holder and then calls bindItem. On recycle, it runs the library's handling
 * first and then clears the holder's item.
 */
package list.binder

import com.drakeet.multitype.ItemViewBinder
import kotlin.reflect.KClass
import list.ListItem
import service.ServiceContainer
import service.ServiceContainerImpl

/**
 * [BaseItemBinder] 基本项目绑定器
 */
abstract class BaseItemBinder<T : ListItem, V : BaseViewHolder<T>> : ItemViewBinder<T, V>(), ServiceContainer {
    /**
     * The adapter's stable id is the item's own ListItem id.
     */
    override fun getItemId(item: T): Long = item.id
    
    override fun onBindViewHolder(holder: V, item: T) {
        // This is set before bindItem, so getService calls made during binding already reach this
        // binder.
        holder.container = this
        holder.bindItem(item)
    }

    override fun onViewRecycled(holder: V) {
        super.onViewRecycled(holder)
        holder.clearItem()
    }

    private val serviceContainer = ServiceContainerImpl()

    override fun <T : Any> registerService(c: Class<T>, service: T) = serviceContainer.registerService(c, service)

    override fun <T : Any> getServiceByClass(c: Class<T>): T? = serviceContainer.getServiceByClass(c)

    override fun <T : Any> getService(kc: KClass<T>): T? = serviceContainer.getService(kc)

    override fun <T : Any> registerServiceKotlin(kc: KClass<T>, service: T) = serviceContainer.registerServiceKotlin(kc, service)

    override fun getParent(): ServiceContainer? = serviceContainer.getParent()
}
