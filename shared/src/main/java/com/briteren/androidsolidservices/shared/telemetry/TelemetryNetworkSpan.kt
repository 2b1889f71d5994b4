package com.briteren.androidsolidservices.shared.telemetry

/**
 * A started, in-flight HTTP/network span. Callers fill in the response details as they become
 * known and close the span via [stop].
 */
public interface TelemetryNetworkSpan {
    /** Records the HTTP response status code. */
    public fun setResponseCode(code: Int)

    /** Records the outgoing request body size in bytes. */
    public fun setRequestPayloadSize(bytes: Long)

    /** Records the response body size in bytes. */
    public fun setResponsePayloadSize(bytes: Long)

    /** Records the response content-type, if known. */
    public fun setResponseContentType(contentType: String?)

    /** Adds a custom string attribute. */
    public fun putAttribute(name: String, value: String)

    /** Stops the span and submits it. */
    public fun stop()
}
