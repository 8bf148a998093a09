/*
 * Models a parsed relink as a closed set of data classes, each fixing its own name string and
 * carrying a url and a duration.
 */
package app.relink2

/**
 * Subclasses override url and duration, so the data-class equality, copy and toString use those
 * values.
 */
sealed class Relink(
    val name: String,
    open val url: String,
    open val duration: Long
) {

    data class GoogleRelink(
        override val url: String,
        override val duration: Long
    ) : Relink("google", url, duration)

    data class FBRelink(
        override val url: String,
        override val duration: Long
    ) : Relink("facebook", url, duration)

    data class SensorRelink(
        override val url: String,
        override val duration: Long
    ) : Relink("sensordata", url, duration)

    data class AFRelink(
        override val url: String,
        override val duration: Long
    ) : Relink("appflyer", url, duration)

    data class MMRelink(
        override val url: String,
        override val duration: Long
    ) : Relink("mm", url, duration)
}
