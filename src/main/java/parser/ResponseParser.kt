package parser

import java.lang.reflect.Type

/** Turns the text of a reply into an object of the given type; null text or null JSON gives null. */
interface ResponseParser {
    fun <T> getObject(json: String?, type: Type): T?
}
