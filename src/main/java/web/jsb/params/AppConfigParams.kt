package web.jsb.params

/** The page's getAppCommonConfig call: the common_config keys it asks for. */
data class AppConfigParams(val keys: List<String>?)
