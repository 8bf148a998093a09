package app.download

import android.net.Uri
import okhttp3.Call
import java.io.File

/**
 * 下载任务
 */
data class DownloadTask(
    val urlString: String, // 下载链接
    var isSuccess: Boolean, // 是否成功
    var isError: Boolean, // 是否错误
    var progress: Int = 0, // 完成度
    var call: Call? = null, // 网络请求
    var file: File? = null, // 本地文件
    var uri: Uri? = null, // uri地址
    var contentType: String = "", // 文件类型
)
