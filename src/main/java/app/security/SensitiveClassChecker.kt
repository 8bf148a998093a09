/*
 * Reports true only when none of the configured class names can be loaded; an empty list gives
 * true, and any exception from Class.forName counts as absent.
 */
package app.security

import te.SecurityConfig

class SensitiveClassChecker(private val config: SecurityConfig) {
    fun hasNoSensitiveClasses(): Boolean {
        return config.sensitiveClassNames.all { className ->
            !isClassLoadable(className)
        }
    }

    private fun isClassLoadable(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: Exception) {
            false
        }
    }
}
