/*
 * Collects the timings and details of one network request in mutable fields and turns them into a
 * ConnectionInfo with build(). Callers fill it step by step, either through the public vars or
 * through the set methods, each of which returns the builder itself via apply so that calls can be
 * chained. Most setters overwrite a field only when the matching argument is non-null, so a later
 * call can fill one value without clearing earlier ones. Fields never set keep their defaults: 0
 * for times and codes, empty strings, an empty address list, null or false.
 */
package net.ixredor

import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * 请求指标构建器
 */
class NetworkMetricsBuilder {
    // 基本信息
    var requestId: String = ""
    var url: String = ""
    var method: String = ""

    // DNS解析阶段
    var dnsStartTime: Long = 0
    var dnsEndTime: Long = 0

    // 连接阶段
    var connectStartTime: Long = 0
    var connectEndTime: Long = 0
    var addresses: List<InetAddress> = emptyList()

    // TCP连接信息
    var tcpStartTime: Long = 0
    var tcpEndTime: Long = 0
    var remoteAddress: InetSocketAddress? = null

    var responseStartTime: Long = 0
    var responseEndTime: Long = 0
    var sendStartTime: Long = 0
    var sendEndTime: Long = 0

    var writeStartTime: Long = 0
    var writeEndTime: Long = 0
    var readStartTime: Long = 0
    var readEndTime: Long = 0
    var parseStartTime: Long = 0
    var parseEndTime: Long = 0

    var responseCode: Int = 0
    var responseMessage: String? = null
    var headerStartTime: Long = 0
    var headerEndTime: Long = 0

    // 错误/异常
    var exception: Exception? = null
    var errorMessage: String? = null

    // 其他
    var statusCode: Int = 0
    var protocolVersion: String = ""
    var tlsVersion: String = ""
    var proxyInfo: String? = null
    var connectionReused: Boolean = false

    /**
     * Copies the current field values into a new ConnectionInfo, passing connectionReused as
     * isReuseConnection and a null proxyInfo as an empty string; calling it again later takes a
     * fresh snapshot.
     */
    fun build(): ConnectionInfo {
        return ConnectionInfo(
            requestId = requestId,
            url = url,
            method = method,
            // DNS时间
            dnsStartTime = dnsStartTime,
            dnsEndTime = dnsEndTime,

            // 连接时间
            connectStartTime = connectStartTime,
            connectEndTime = connectEndTime,
            addresses = addresses,

            // TCP信息
            tcpStartTime = tcpStartTime,
            tcpEndTime = tcpEndTime,
            remoteAddress = remoteAddress,

            responseStartTime = responseStartTime,
            responseEndTime = responseEndTime,
            sendStartTime = sendStartTime,
            sendEndTime = sendEndTime,

            writeStartTime = writeStartTime,
            writeEndTime = writeEndTime,
            readStartTime = readStartTime,
            readEndTime = readEndTime,
            parseStartTime = parseStartTime,
            parseEndTime = parseEndTime,

            // 响应信息
            responseCode = responseCode,
            headerStartTime = headerStartTime,
            headerEndTime = headerEndTime,

            // 错误信息
            exception = exception,
            errorMessage = errorMessage,

            // 其他信息
            statusCode = statusCode,
            protocolVersion = protocolVersion,
            tlsVersion = tlsVersion,
            isReuseConnection = connectionReused,
            proxyInfo = proxyInfo.orEmpty()
        )
    }

    fun setRequest(requestId: String, url: String, method: String) = apply {
        this.requestId = requestId
        this.url = url
        this.method = method
    }

    /**
     * Only non-null arguments are stored: for example, setDnsTimes(dnsEndTime = 120) after
     * setDnsTimes(100) leaves dnsStartTime at 100 and sets dnsEndTime to 120.
     */
    fun setDnsTimes(dnsStartTime: Long? = null, dnsEndTime: Long? = null) = apply {
        dnsStartTime?.let { this.dnsStartTime = it }
        dnsEndTime?.let { this.dnsEndTime = it }
    }

    /**
     * Fills in the send and write phases; pass only the values known so far, since omitted ones
     * keep their current values.
     */
    fun setSendTimes(sendStartTime: Long? = null, sendEndTime: Long? = null, writeStartTime: Long? = null, writeEndTime: Long? = null) = apply {
        sendStartTime?.let { this.sendStartTime = it }
        sendEndTime?.let { this.sendEndTime = it }
        writeStartTime?.let { this.writeStartTime = it }
        writeEndTime?.let { this.writeEndTime = it }
    }

    /**
     * Stores the connect start and end times and the resolved addresses; a null addresses argument
     * keeps the earlier list rather than emptying it.
     */
    fun setAddressInfo(connectStartTime: Long? = null, connectEndTime: Long? = null, addresses: List<InetAddress>? = null) = apply {
        connectStartTime?.let { this.connectStartTime = it }
        connectEndTime?.let { this.connectEndTime = it }
        addresses?.let { this.addresses = it }
    }

    /**
     * Stores the TCP timing and the remote socket address, with the same keep-if-null rule.
     */
    fun setConnectInfo(tcpStartTime: Long? = null, tcpEndTime: Long? = null, remoteAddress: InetSocketAddress? = null) = apply {
        tcpStartTime?.let { this.tcpStartTime = it }
        tcpEndTime?.let { this.tcpEndTime = it }
        remoteAddress?.let { this.remoteAddress = it }
    }

    /**
     * Stores the response code, message and header times; a null code keeps the previous one,
     * which starts at 0.
     */
    fun setResponseInfo(responseCode: Int? = null, responseMessage: String? = null, headerStartTime: Long? = null, headerEndTime: Long? = null) = apply {
        responseCode?.let { this.responseCode = it }
        responseMessage?.let { this.responseMessage = it }
        headerStartTime?.let { this.headerStartTime = it }
        headerEndTime?.let { this.headerEndTime = it }
    }

    fun setBodyTimes(responseStartTime: Long? = null, responseEndTime: Long? = null) = apply {
        responseStartTime?.let { this.responseStartTime = it }
        responseEndTime?.let { this.responseEndTime = it }
    }

    fun setReadTimes(readStartTime: Long? = null, readEndTime: Long? = null, parseStartTime: Long? = null, parseEndTime: Long? = null) = apply {
        readStartTime?.let { this.readStartTime = it }
        readEndTime?.let { this.readEndTime = it }
        parseStartTime?.let { this.parseStartTime = it }
        parseEndTime?.let { this.parseEndTime = it }
    }

    /**
     * Unlike the other setters, this assigns both fields outright, so setError() with no arguments
     * clears any earlier exception and message.
     */
    fun setError(exception: Exception? = null, errorMessage: String? = null) = apply {
        this.exception = exception
        this.errorMessage = errorMessage
    }

    fun setStatusInfo(
        statusCode: Int? = null,
        protocolVersion: String? = null,
        tlsVersion: String? = null,
        connectionReused: Boolean? = null
    ) = apply {
        // Only null is skipped here, so passing connectionReused = false does overwrite an earlier
        // true.
        statusCode?.let { this.statusCode = it }
        protocolVersion?.let { this.protocolVersion = it }
        tlsVersion?.let { this.tlsVersion = it }
        connectionReused?.let { this.connectionReused = it }
    }

    /**
     * Takes a non-null string and always replaces the stored value.
     */
    fun setProxyInfo(proxyInfo: String) = apply {
        this.proxyInfo = proxyInfo
    }
}
