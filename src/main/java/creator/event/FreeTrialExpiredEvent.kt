package creator.event

/** Posted when the create page says the free trial is over, with its [message]. */
class FreeTrialExpiredEvent(val message: String)
