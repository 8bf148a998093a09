package com.pelneren.moss.common.util

/** An advertising id (OAID) is valid when it is set and not all zeros, which means tracking is limited. */
val String?.isValid: Boolean
    get() = !isNullOrBlank() && any { it != '0' && it != '-' }
