/*
 * Stand-in for the feature switch of the in-house mini-program (Kama/mmp) bridge SDK, which cannot be
 * had here. The app passes one flag (false); what it turns on in the real SDK is not known, so the
 * stand-in only keeps it.
 */
package bridge

data class BridgeFeatures(val enabled: Boolean)
