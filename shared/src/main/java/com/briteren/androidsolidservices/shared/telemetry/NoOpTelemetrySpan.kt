package com.briteren.androidsolidservices.shared.telemetry

/** No-op span used when no sink is installed, or when the sink fails to start one. */
internal object NoOpTelemetrySpan : TelemetrySpan {
    override fun putAttribute(name: String, value: String) = Unit
    override fun putMetric(name: String, value: Long) = Unit
    override fun stop() = Unit
}
