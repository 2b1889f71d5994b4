package com.briteren.androidsolidservices.shared.telemetry

/**
 * Default install state: a sink that captures nothing. When no real sink has been installed,
 * calls through [Telemetry] land here and do nothing, returning the no-op span singletons.
 */
internal object NoOpTelemetrySink : TelemetrySink {
    /**
     * Returns the shared singleton rather than a new span, so stopping it any number of times has
     * no effect.
     */
    override fun startSpan(name: String): TelemetrySpan = NoOpTelemetrySpan
    override fun startNetworkSpan(url: String, method: String): TelemetryNetworkSpan =
        NoOpTelemetryNetworkSpan
    override fun recordException(throwable: Throwable, attributes: Map<String, String>) = Unit
    override fun log(message: String) = Unit
    override fun setKey(key: String, value: String) = Unit
}
