/*
 * Provides two logging trees that each pass a record only when its priority reaches a minimum
 * level. The console tree prints to Logcat, splitting long messages and taking its tag from the
 * call stack. The Logan tree configures Logan in its constructor and hands every write to one
 * daemon thread, which wraps the message as JSON and passes it to the writer held in
 * LoganRegistry, in the order log was called.
 */
package app.logging

import android.content.Context
import android.os.Build
import android.util.Log
import com.minimax.blackbox.logger.LogConfig
import blackbox.DiskConfig
import logconfig.LoggerSettings
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import core.BizType
import core.DefaultBizType
import log.LogLevel
import core.LogTypeMapper
import log.Logger
import app.logging2.LoganWriter
import org.json.JSONObject

/**
 * 内置 Tree 集合
 *
 * 包含：
 * - DebugConsoleTree: Adb 调试输出（整合原生 Logcat）
 * - LoganTree: Logan 离线文件日志
 */
object BuiltInTrees {

    // ═════════════════════════════════════════════════════════
    //  Adb 调试输出
    // ═════════════════════════════════════════════════════════

    /**
     * Adb 调试输出 Tree
     *
     * 输出到 Adb Logcat。
     *
     * 功能整合：
     * - 长消息自动分段（单条最多 4000 字符）
     * - 自动 TAG 处理（调用栈解析，超长截断）
     *
     *
     * @param minLevel 最低输出等级
     * @param enabled 启用状态，默认 true
     */
    class DebugConsoleTree(
        private val minLevel: LogLevel = LogLevel.VERBOSE,
        private val enabled: Boolean = true
    ) : Tree() {

        companion object {
            /** Logcat 单条最大长度 */
            private const val MAX_MESSAGE_LENGTH = 4000

            /** TAG 最大长度（API 25 及以下） */
            private const val MAX_TAG_LENGTH = 23

            /** 匿名类后缀正则 */
            private val ANONYMOUS_CLASS_SUFFIX = Pattern.compile("(\\$\\d+)+$")
        }

        /** 过滤的类名列表（用于 TAG 自动解析） */
        private val ignoredClassNames = listOf(
            Logger::class.java.name,
            Logger.Dispatcher::class.java.name,
            Logger.Forwarder::class.java.name,
            Tree::class.java.name,
            DebugConsoleTree::class.java.name
        )

        override val isEnabled: Boolean
            get() = enabled

        /**
         * 生成 TAG（优先使用显式设置，否则从调用栈解析）
         */
        override fun tag(): String {
            // An explicitly set tag wins; only when super.tag() returns null is one derived from
            // the stack, which builds a Throwable on each call.
            return super.tag() ?: createStacktraceTag()
        }

        /**
         * 从调用栈生成 TAG
         */
        private fun createStacktraceTag(): String {
            // The first frame outside the logger, dispatcher, forwarder and tree classes is taken
            // as the caller; this method's own frame belongs to DebugConsoleTree and is skipped by
            // the same list.
            return Throwable().stackTrace.first { it.className !in ignoredClassNames }
                .let { element ->
                    // 获取类名（简短形式）
                    var tag = element.className.substringAfterLast('.')

                    // 处理匿名类
                    val matcher = ANONYMOUS_CLASS_SUFFIX.matcher(tag)
                    // Example: com.app.Main$1$2 becomes Main$1$2 and then Main, while Outer$Inner
                    // keeps its suffix because only trailing digit groups are removed.
                    if (matcher.find()) tag = matcher.replaceAll("")

                    // 处理超长 TAG（API 25 及以下）
                    if (tag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // Below API 26 a 30-character name is cut to its first 23 characters; from
                        // API 26 on it stays whole.
                        tag.substring(0, MAX_TAG_LENGTH)
                    } else tag
                }
        }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            return priority >= minLevel.priority
        }

        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            throwable: Throwable?,
            config: LogConfig?
        ) {
            // 消息过长时分段输出
            if (message.length < MAX_MESSAGE_LENGTH) {
                // Messages shorter than 4000 go out in one call with their newlines intact; a
                // message of exactly 4000 takes the splitting path.
                logChunk(priority, tag, message)
                return
            }

            // 按 \n 分割，保持原有格式
            val length = message.length
            // i marks the start of the current line; each line is cut into pieces of at most 4000
            // characters, and i++ steps over the newline itself.
            var i = 0
            while (i < length) {
                var newline = message.indexOf('\n', i)
                newline = if (newline != -1) newline else length
                // Example: 9000 characters with no newline give pieces 0-4000, 4000-8000 and
                // 8000-9000; an empty line still yields one empty piece because the do body runs
                // before its check.
                do {
                    val end = minOf(newline, i + MAX_MESSAGE_LENGTH)
                    val part = message.substring(i, end)
                    logChunk(priority, tag, part)
                    i = end
                } while (i < newline)
                i++
            }
        }

        /**
         * 输出日志分段
         */
        private fun logChunk(priority: Int, tag: String?, chunk: String) {
            // ASSERT goes through Log.wtf, and every other priority is passed unchanged to
            // Log.println.
            when (priority) {
                Log.ASSERT -> Log.wtf(tag, chunk)
                else -> Log.println(priority, tag, chunk)
            }
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Logan 离线日志
    // ═════════════════════════════════════════════════════════

    /**
     * Logan 离线日志 Tree
     * 写入到本地文件，可离线查看
     *
     * @param minLevel 最低输出等级
     * @param context 上下文
     * @param diskConfig 磁盘配置
     */
    class LoganTree(
        private val minLevel: LogLevel = LogLevel.INFO,
        private val context: Context,
        private val diskConfig: DiskConfig
    ) : Tree() {
        /** Off until init below has set up Logan and registered the writer. */
        private var enabled: Boolean = false

        /** 写入线程池，单线程 */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "LoganTree-Writer").apply { isDaemon = true }
        }

        /**
         * Runs after enabled and executor are initialised, since Kotlin runs initialisers in
         * declaration order, so enabled becomes true only once Logan is configured and the writer
         * is registered.
         */
        init {
            // The cache goes to the app's files directory and the logs to diskConfig.logDir; the
            // key and IV are the UTF-8 bytes of the configured strings.
            com.dianping.logan.Logan.init(
                com.dianping.logan.LoganConfig.Builder().
                setCachePath(context.filesDir.absolutePath).
                setPath(diskConfig.logDir.absolutePath).
                setEncryptKey16(diskConfig.encryptKey.toByteArray(Charsets.UTF_8)).
                setEncryptIV16(diskConfig.encryptIv.toByteArray(Charsets.UTF_8)).
                build()
            )
            com.dianping.logan.Logan.setDebug(LoggerSettings.isDebug)
            // The writer lives in the shared registry, and writeToLogan reads it on every write,
            // so whichever writer is registered at that moment is used.
            LoganRegistry.writer = LoganWriter(config = diskConfig)
            enabled = true
        }
        override val isEnabled: Boolean
            get() = enabled

        /**
         * 将日志包装为 Logan JSON 格式
         * @param custom 日志内容
         * @param bizType 业务类型（BizType.name）
         * @param userId 用户 ID
         * @return JSON 对象
         */
        private fun wrapJson(
            custom: String,
            bizType: BizType,
            userId: String
        ): JSONObject {
            val root = JSONObject()
            root.put("custom", custom)
            root.put("biz_type", bizType.name)
            root.put("user_id", userId)
            return root
        }

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            return priority >= minLevel.priority
        }

        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            throwable: Throwable?,
            config: LogConfig?
        ) {
            // Work is queued on the single writer thread, so log returns at once; tag and
            // throwable are not passed on, only message, priority and config.
            executor.execute {
                writeToLogan(config, message, priority)
            }
        }

        /**
         * 写入到 Logan
         */
        private fun writeToLogan(
            config: LogConfig?,
            message: String,
            priority: Int
        ) {
            // A missing config falls back to DefaultBizType and user id "0".
            val msgType = config?.bizType ?: DefaultBizType
            val userId = config?.userId ?: "0"
            try {
                // 捕获所有异常，防止因日志程序报错导致应用 Crash
                val provider = LoganRegistry.writer
                // With no writer registered, the record is dropped without error.
                if (provider != null) {
                    // 关键点：把 Json 对象转为字符串再传给 Logan
                    val logJson = wrapJson(message, msgType, userId)
                    // For message hello without config, the string holds custom hello, biz_type
                    // set to the name of DefaultBizType, and user_id 0.
                    val logString = logJson.toString()

                    // LogTypeMapper turns the priority into the log type handed to the writer.
                    val logType = LogTypeMapper.map(priority)
                    provider.writeLog(logString, logType)
                }
            } catch (e: Throwable) {
                // 静默忽略写入异常
            }
        }
    }
}
