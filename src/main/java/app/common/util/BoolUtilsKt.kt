/*
 * Turns nullable or plain booleans into ints, digit strings and on/off words, with null counting
 * as false.
 */
package app.common.util

fun Boolean?.toInt(): Int {
    return if (this == true) {
        1
    } else {
        0
    }
}

fun Boolean?.toDigitString(): String {
    return if (this == true) {
        "1"
    } else {
        "2"
    }
}

fun Boolean.toOnOff(): String {
    return if (this) {
        "on"
    } else {
        "off"
    }
}
