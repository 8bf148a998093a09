package payment

/** Posted on the event bus when the user's equity (subscription state) has been read anew. */
class SubscriptionChangedEvent
