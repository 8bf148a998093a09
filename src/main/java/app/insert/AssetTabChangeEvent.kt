package app.insert

/** Asks the asset page to show its video tab with every media type. */
class AssetTabChangeEvent
