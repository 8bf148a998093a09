package creator.motion.event

import creator.motion.template.TemplateType

/** Posted when a motion of one tab is picked, so that the other tab clears its selection. */
data class MotionTemplateEvent(val type: TemplateType)
