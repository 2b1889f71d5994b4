package com.briteren.androidsolidservices.shared.result

/**
 * Why a pod operation failed. [status] is the HTTP status when the server answered with an error,
 * [code] a machine-readable reason such as `no_refresh_token`.
 */
data class SolidError(
    val message: String,
    val status: Int? = null,
    val code: String? = null,
) {
    companion object {
        /** A [SolidException] keeps its error; any other throwable is described by its message. */
        fun fromThrowable(throwable: Throwable): SolidError =
            (throwable as? SolidException)?.error
                ?: SolidError(throwable.message ?: throwable.javaClass.simpleName)
    }
}

/** Thrown by [SolidResult.getOrThrow] so the error survives a later [SolidError.fromThrowable]. */
class SolidException(val error: SolidError) : Exception(error.message)
