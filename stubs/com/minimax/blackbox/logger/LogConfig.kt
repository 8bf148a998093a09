/*
 * Stand-in for the per-line log settings of the in-house diagnostic-log SDK ("Blackbox"), which
 * cannot be had here: the business type and the user id a log line is filed under.
 */
package com.minimax.blackbox.logger

import core.BizType

class LogConfig(
    val bizType: BizType? = null,
    val userId: String? = null,
)
