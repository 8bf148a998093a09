/*
 * Gives the video player a PlayerLogger so its log lines go into the app's Logger. The same logger
 * also fixes the player's maximum log file size and log level.
 */
package app.init

import android.app.Application
import android.content.Context
import android.util.Log
import app.lifecycle.AppLifecycleHook
import log.Logger
import videolog.PlayerLogger
import videoplayer.VideoPlayer

class LoggerInitTask : AppLifecycleHook {
    override fun start(application: Application) {
        VideoPlayer.setLogger(LoggerConfig(application))
    }

    class LoggerConfig(private val app: Application) : PlayerLogger {
        override val context: Context
            get() = app
        /**
         * (100 * 1024) is computed as Int, giving 102400, and is then multiplied by 1024L as a
         * Long. The result is 104,857,600 bytes, or 100 MiB.
         */
        override val maxLogFileSize: Long
            get() = 100 * 1024 * 1024L
        override val logLevel: Int
            get() = 2

        /**
         * Only DEBUG, INFO, WARN and ERROR map to Logger; any other level is dropped because the
         * when has no else.
         */
        override fun log(level: Int, tag: String, msg: String) {
            when (level) {
                Log.DEBUG -> Logger.debug(tag) {
                    msg
                }

                Log.INFO -> Logger.info(tag) {
                    msg
                }

                Log.WARN -> Logger.warn(tag) {
                    msg
                }

                Log.ERROR -> Logger.error(tag) {
                    msg
                }
            }
        }
    }
}
