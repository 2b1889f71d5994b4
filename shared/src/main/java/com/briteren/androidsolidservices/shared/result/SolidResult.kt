package com.briteren.androidsolidservices.shared.result

/**
 * The outcome of a pod operation: a value, or the [SolidError] that stopped it.
 */
sealed class SolidResult<out T> {
    data class Success<out T>(val value: T) : SolidResult<T>()
    data class Failure(val error: SolidError) : SolidResult<Nothing>()

    /** Transforms a success value; a failure passes through unchanged. */
    inline fun <R> map(transform: (T) -> R): SolidResult<R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    /** The value, or a [SolidException] carrying the error. */
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw SolidException(error)
    }

    fun getOrNull(): T? = (this as? Success)?.value
}
