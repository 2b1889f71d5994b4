package com.briteren.androidsolidservices.shared.telemetry

/**
 * Pluggable observability seam.
 *
 * Performance (spans) and errors (recorded exceptions) are captured through this object rather
 * than a vendor SDK directly. By default a [NoOpTelemetrySink] is installed, so capturing is a
 * no-op. An app opts in by calling [install] with its own [TelemetrySink].
 *
 * Guarantees:
 * - `install` is optional; un-installed capture is a no-op.
 * - Failures thrown by the sink are swallowed; span starters fall back to no-op spans.
 * - [install] / [uninstall] write a volatile reference, so they may be called from any thread.
 */
public object Telemetry {

    /**
     * Volatile, so a sink installed on one thread is seen by capture calls on other threads
     * without locking.
     */
    @Volatile
    private var sink: TelemetrySink = NoOpTelemetrySink

    /** True once a real (non-no-op) sink has been installed. */
    public val isInstalled: Boolean
        get() = sink !== NoOpTelemetrySink

    /** Installs [sink] as the process-wide observability destination. */
    public fun install(sink: TelemetrySink) {
        // Only spans started after this call use the new sink; spans already returned keep their
        // original sink.
        this.sink = sink
    }

    /** Reverts to the no-op sink. */
    public fun uninstall() {
        this.sink = NoOpTelemetrySink
    }

    /** Starts a named span. Always non-null; safe to call with no sink installed. */
    public fun startSpan(name: String): TelemetrySpan =
        try { sink.startSpan(name) } catch (_: Throwable) { NoOpTelemetrySpan }

    /** Starts an HTTP span for [url]/[method]. Always non-null; safe with no sink installed. */
    public fun startNetworkSpan(url: String, method: String): TelemetryNetworkSpan =
        try { sink.startNetworkSpan(url, method) } catch (_: Throwable) { NoOpTelemetryNetworkSpan }

    /** Records a non-fatal [throwable] with optional [attributes] context. */
    public fun recordException(throwable: Throwable, attributes: Map<String, String> = emptyMap()) {
        // Catches Throwable rather than Exception, so even an Error thrown by the sink never
        // reaches the caller.
        try { sink.recordException(throwable, attributes) } catch (_: Throwable) { /* never crash */ }
    }

    /** Vararg convenience: `Telemetry.recordException(t, "span" to name)`. */
    public fun recordException(throwable: Throwable, vararg attributes: Pair<String, String>) =
        recordException(throwable, attributes.toMap())

    /** Adds a breadcrumb [message] for diagnostic context. */
    public fun log(message: String) {
        try { sink.log(message) } catch (_: Throwable) { /* never crash */ }
    }

    /** Sets a custom [key]/[value] pair on the sink. */
    public fun setKey(key: String, value: String) {
        // A sink failure here is dropped silently; nothing is retried or logged.
        try { sink.setKey(key, value) } catch (_: Throwable) { /* never crash */ }
    }
}
