/*
 * Stand-in for EasyFloat's SidePattern (com.github.princekin-f:EasyFloat 2.x, not served here):
 * where a float settles after a drag. See EasyFloat.kt.
 */
package com.lzf.easyfloat.enums

enum class SidePattern {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM,
    RESULT_HORIZONTAL, RESULT_VERTICAL, RESULT_SIDE
}
