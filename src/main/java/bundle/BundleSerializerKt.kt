/*
 * Turns kotlinx.serialization serializers into Compose Saver objects that save values as Android
 * Bundles and restore them, through the savedstate serialization functions. The reified entry
 * point finds a serializer in the configuration's serializers module and passes it to the variant
 * that takes the serializer directly. That variant puts the encode helper in the Saver's save
 * lambda and the decode helper in its restore lambda, and both use the same configuration.
 */
package bundle

import androidx.savedstate.serialization.SavedStateConfiguration
import androidx.savedstate.serialization.decodeFromSavedState
import androidx.savedstate.serialization.encodeToSavedState

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

import android.os.Bundle

/**
 * Creates a [Saver] that stores values of type [Serializable] in a [Bundle], using the serializer
 * looked up in the configuration's serializers module.
 */
public inline fun <reified Serializable : Any> bundleSerializer(format: SavedStateConfiguration = SavedStateConfiguration.DEFAULT): Saver<Serializable, Bundle> {
    return bundleSerializerWithModule(format.serializersModule.serializer<Serializable>(), format)
}

/**
 * The save lambda runs with SaverScope as its receiver, which is why the lambda passes this on to
 * encodeBundle.
 */
public fun <Serializable : Any> bundleSerializerWithModule(serializer: KSerializer<Serializable>, format: SavedStateConfiguration = SavedStateConfiguration.DEFAULT): Saver<Serializable, Bundle> {
    return Saver(
        { value -> encodeBundle(serializer, format, this, value) },
    { bundle -> decodeBundle(serializer, format, bundle) })
}

private fun <Serializable : Any> encodeBundle(serializer: KSerializer<Serializable>, format: SavedStateConfiguration, encoder: SaverScope, value: Serializable): Bundle {
    return encodeToSavedState(serializer, value, format)
}

private fun <Serializable : Any> decodeBundle(serializer: KSerializer<Serializable>, format: SavedStateConfiguration, bundle: Bundle): Serializable {
    return decodeFromSavedState(serializer, bundle, format)
}
