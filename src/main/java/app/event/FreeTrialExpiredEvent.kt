package app.event

/** A creation's free trial ended (EventBus): [assetId] is the creation's asset id. */
class FreeTrialExpiredEvent(val assetId: String)
