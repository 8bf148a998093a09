package args

import android.os.Bundle
import android.os.Parcelable

/** Puts [data] into the bundle under its class name, where [readArgument] finds it. */
fun Bundle.writeArgument(data: Parcelable) = putParcelable(data.javaClass.name, data)

/** The argument of type [T] that [writeArgument] put here, or null. */
inline fun <reified T : Parcelable> Bundle.readArgument(): T? = getParcelable(T::class.java.name, T::class.java)
