package com.briteren.androidsolidservices.shared.telemetry

/**
 * A started performance span. Stop it via [stop] when the measured region ends.
 */
public interface TelemetrySpan {
    /** Adds a custom string attribute. */
    public fun putAttribute(name: String, value: String)

    /** Adds a custom numeric metric. */
    public fun putMetric(name: String, value: Long)

    /** Stops the span and submits it. */
    public fun stop()
}
