package ext

/** A list id from a key's first character ([prefix], the high bits) and a hash ([suffix], the low bits). */
fun stableId(prefix: Char, suffix: Int): Long = (prefix.code.toLong() shl 32) or (suffix.toLong() and 0xFFFFFFFFL)
