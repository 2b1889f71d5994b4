package com.briteren.androidsolidservices.shared.telemetry

/** No-op implementation used when no sink is installed. Every method is a cheap no-op. */
internal object NoOpTelemetryNetworkSpan : TelemetryNetworkSpan {
    /**
     * Every setter discards its value, so calling order and repeated calls make no difference.
     */
    override fun setResponseCode(code: Int) = Unit
    override fun setRequestPayloadSize(bytes: Long) = Unit
    override fun setResponsePayloadSize(bytes: Long) = Unit
    override fun setResponseContentType(contentType: String?) = Unit
    override fun putAttribute(name: String, value: String) = Unit
    override fun stop() = Unit
}
