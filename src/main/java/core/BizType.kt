package core

/** The business area a log line is filed under; its [name] goes into the log file. */
interface BizType {
    val name: String
}

/** The business type of lines logged without one. */
object DefaultBizType : BizType {
    override val name: String = "default"
}
