/*
 * Compare-and-swap update of an RDF resource: read it, let the caller change it, and write it
 * back only if the stored entity still has the ETag that was read. When another writer got there
 * first (412), the cycle starts again from a fresh read.
 */
package com.briteren.androidsolidservices.api.resource.implementation

import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.shared.http.EntityTag
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidResult

private const val CAS_ATTEMPTS = 5

/**
 * Reads with [read], applies [mutate] and writes the result back. [mutate] returns false when
 * nothing needs writing; the resource as read is then returned.
 */
suspend fun <T : RDFResource> SolidResourceManager.casUpdate(
    webId: String,
    read: suspend () -> SolidResult<T>,
    mutate: (T) -> Boolean,
): SolidResult<T> {
    repeat(CAS_ATTEMPTS) {
        val current = when (val r = read()) {
            is SolidResult.Success -> r.value
            is SolidResult.Failure -> return r
        }
        if (!mutate(current)) return SolidResult.Success(current)
        val tag = EntityTag.parse(current.headers.get("ETag"))
        val uri = current.identifier.substringBefore('#')
        when (val written = putRaw(webId, uri, current.contentType, current.entity.readBytes(), tag)) {
            is SolidResult.Success -> return SolidResult.Success(current)
            is SolidResult.Failure -> if (written.error.status != 412) return written
        }
    }
    return SolidResult.Failure(SolidError("Changed by others $CAS_ATTEMPTS times while updating", status = 412))
}
