package com.briteren.androidsolidservices.shared.telemetry

/**
 * The destination telemetry is emitted into. The default [NoOpTelemetrySink] discards everything.
 */
public interface TelemetrySink {
    /** Starts a named span; the returned [TelemetrySpan] must be stopped by the caller. */
    public fun startSpan(name: String): TelemetrySpan

    /** Starts an HTTP span for [url]/[method]. */
    public fun startNetworkSpan(url: String, method: String): TelemetryNetworkSpan

    /** Records a non-fatal/exception [throwable] with string [attributes]. */
    public fun recordException(throwable: Throwable, attributes: Map<String, String>)

    /** Appends a breadcrumb [message] for diagnostic context. */
    public fun log(message: String)

    /** Sets a custom [key]/[value] pair for crash/report context. */
    public fun setKey(key: String, value: String)
}
