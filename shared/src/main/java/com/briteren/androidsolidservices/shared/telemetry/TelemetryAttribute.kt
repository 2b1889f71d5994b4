package com.briteren.androidsolidservices.shared.telemetry

/**
 * Canonical span-attribute keys and values (outcome, HTTP host/method, operation name, calling
 * app, error type).
 */
public object TelemetryAttribute {
    /**
     * Set on every span closed by traced, with the value OUTCOME_SUCCESS or OUTCOME_ERROR.
     */
    public const val OUTCOME: String = "outcome"
    public const val OUTCOME_SUCCESS: String = "success"
    public const val OUTCOME_ERROR: String = "error"
    /**
     * Carries the span name on exceptions recorded by traced.
     */
    public const val SPAN: String = "span"
    public const val HOST: String = "host"
    public const val METHOD: String = "method"
    public const val OPERATION: String = "operation"
    public const val CALLING_APP: String = "calling_app"
    public const val ERROR_TYPE: String = "error_type"
}
