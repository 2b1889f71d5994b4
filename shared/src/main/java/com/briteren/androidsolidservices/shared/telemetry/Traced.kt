@file:JvmName("TelemetryKt")

package com.briteren.androidsolidservices.shared.telemetry

/**
 * Convenience wrapper: runs [block] inside a span named [name], stopping the span on exit and
 * recording (then rethrowing) any throwable. Adds an `outcome` attribute reflecting pass/fail.
 */
public inline fun <T> traced(name: String, block: (TelemetrySpan) -> T): T {
    val span = Telemetry.startSpan(name)
    try {
        val result = block(span)
        // Reached only when block returns, so a span whose block throws is never tagged success.
        span.putAttribute(TelemetryAttribute.OUTCOME, TelemetryAttribute.OUTCOME_SUCCESS)
        return result
    } catch (t: Throwable) {
        span.putAttribute(TelemetryAttribute.OUTCOME, TelemetryAttribute.OUTCOME_ERROR)
        Telemetry.recordException(t, TelemetryAttribute.SPAN to name)
        throw t
    } finally {
        // Runs on both paths, after the exception is recorded, so the span is always stopped once.
        span.stop()
    }
}
