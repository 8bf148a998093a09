package creator.motion.template

import impression.DefaultImpressionItem
import impression.ImpressionItem
import list.ListItem
import motion.CreateFreeMotionItem

/** The camera panel's tabs: free motions or motion templates. */
enum class TemplateType { FREE, TEMPLATE }

/** A row of the camera panel's lists. */
sealed class MotionTemplate : ListItem {
    /** One group of free motions (Truck, Pan ...), its motions picked one at a time. */
    data class FreeItem(val group: CreateFreeMotionItem) : MotionTemplate(), ImpressionItem by DefaultImpressionItem("motion_free_item_view") {
        override val id: Long get() = group.title.hashCode().toLong()
    }
}
