package app.upload2

/**
 * OSS 配置数据类
 * @param uriPrefix OSS 对象前缀（如 "app/" 或 "upload/"）
 * @param urlPrefix 公网访问基础 URL
 * @param endpoint OSS 服务端点
 * @param accessKeyId AccessKeyId
 * @param accessKeySecret AccessKeySecret
 * @param bucket Bucket 名称
 */
data class OssConfig(
    val uriPrefix: String,
    val urlPrefix: String,
    val endpoint: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val bucket: String
)
