/*
 * Runs contact work and converts thrown exceptions into a failed result.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidResult
import java.util.concurrent.CancellationException

/** Runs [block] and wraps its result or failure in [SolidResult]; cancellation is rethrown. */
internal suspend fun <T> runResult(block: suspend () -> T): SolidResult<T> = try {
    SolidResult.Success(block())
} catch (e: CancellationException) {
    // Rethrown so coroutine cancellation still propagates instead of becoming an ordinary Failure.
    throw e
} catch (e: Exception) {
    SolidResult.Failure(SolidError.fromThrowable(e))
}
