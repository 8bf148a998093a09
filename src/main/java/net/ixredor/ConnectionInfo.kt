package net.ixredor

import app.dns.isConfigured
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * What happened on the wire for one request, built by [NetworkMetricsBuilder]: the time stamps of
 * each phase (0 when a phase did not happen), where it connected and how it ended.
 */
data class ConnectionInfo(
    val requestId: String = "",
    val url: String = "",
    val method: String = "",
    val dnsStartTime: Long = 0,
    val dnsEndTime: Long = 0,
    val connectStartTime: Long = 0,
    val connectEndTime: Long = 0,
    val addresses: List<InetAddress> = emptyList(),
    val tcpStartTime: Long = 0,
    val tcpEndTime: Long = 0,
    val remoteAddress: InetSocketAddress? = null,
    val responseStartTime: Long = 0,
    val responseEndTime: Long = 0,
    val sendStartTime: Long = 0,
    val sendEndTime: Long = 0,
    val writeStartTime: Long = 0,
    val writeEndTime: Long = 0,
    val readStartTime: Long = 0,
    val readEndTime: Long = 0,
    val parseStartTime: Long = 0,
    val parseEndTime: Long = 0,
    val responseCode: Int = 0,
    val headerStartTime: Long = 0,
    val headerEndTime: Long = 0,
    val exception: Exception? = null,
    val errorMessage: String? = null,
    val statusCode: Int = 0,
    val protocolVersion: String = "",
    val tlsVersion: String = "",
    val isReuseConnection: Boolean = false,
    val proxyInfo: String = "",
) {

    /** True when the connection went to an IP taken from the DNS setting rather than from DNS. */
    fun isUseIp(): Boolean = remoteAddress?.address?.isConfigured() == true

    /** The phases as durations (-1 for a phase that did not happen) and the connection's details. */
    fun toParams(): Map<String, Any?> = mapOf(
        "request_id" to requestId,
        "method" to method,
        "dns_duration" to span(dnsStartTime, dnsEndTime),
        "connect_duration" to span(connectStartTime, connectEndTime),
        "tcp_duration" to span(tcpStartTime, tcpEndTime),
        "send_duration" to span(sendStartTime, sendEndTime),
        "write_duration" to span(writeStartTime, writeEndTime),
        "header_duration" to span(headerStartTime, headerEndTime),
        "response_duration" to span(responseStartTime, responseEndTime),
        "read_duration" to span(readStartTime, readEndTime),
        "parse_duration" to span(parseStartTime, parseEndTime),
        "response_code" to responseCode,
        "status_code" to statusCode,
        "remote_address" to remoteAddress?.address?.hostAddress,
        "protocol" to protocolVersion,
        "tls_version" to tlsVersion,
        "reuse_connection" to isReuseConnection,
        "proxy" to proxyInfo,
        "exception_msg" to (errorMessage ?: exception?.message),
    )

    private fun span(start: Long, end: Long): Long = if (start > 0 && end >= start) end - start else -1
}
