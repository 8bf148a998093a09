package creator.motion.template

/** How the camera is set on the create page: free motions, or a motion template. */
enum class CreatorType { FREE, TEMPLATE }
