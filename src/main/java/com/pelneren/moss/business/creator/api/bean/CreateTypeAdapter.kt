/*
 * Gson adapter that writes a CreateType as its value string and reads it back by matching that
 * string; JSON null reads back as I2V.
 */
package com.pelneren.moss.business.creator.api.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import app.generation.CreateType

class CreateTypeAdapter : TypeAdapter<CreateType>() {
    override fun read(reader: JsonReader): CreateType {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return CreateType.I2V
        }
        val value = reader.nextString()
        // Searches every entry for a matching value; a string that matches no entry also yields
        // I2V, so read never returns null.
        return CreateType.entries.firstOrNull { it.value == value } ?: CreateType.I2V
    }

    override fun write(out: JsonWriter, value: CreateType?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }
}
