/*
 * Stand-in for the remote-config framework's annotations (the framework itself cannot be had). A
 * settings interface is a @ConfigGroup; each member names its remote key and default with
 * @ConfigItem, and an object or list value may name a @ConfigProvider whose provide() gives the
 * default. The app's settings service reads them at run time.
 */
package setting

import defaults.DefaultProvider
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ConfigGroup(val category: String, val name: String = "")

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class ConfigItem(
    val key: String,
    val defaultBoolean: Boolean = false,
    val defaultString: String = "",
    val defaultInt: Int = 0,
    val defaultDouble: Double = 0.0,
    val nullable: Boolean = false
)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class ConfigProvider(val provider: KClass<out DefaultProvider<*>>)
