package payment

/** Posted on the event bus to have open wallet screens read the credit packs again. */
class RefreshWalletEvent
