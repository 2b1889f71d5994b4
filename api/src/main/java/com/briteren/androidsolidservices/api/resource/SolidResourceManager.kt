/*
 * Reads and writes the resources of a Solid pod as a signed-in person (or anonymously, for
 * readPublic). Every call returns a SolidResult; HTTP errors become failures carrying the status.
 */
package com.briteren.androidsolidservices.api.resource

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.resource.implementation.SolidResourceManagerImplementation
import com.briteren.androidsolidservices.api.resource.implementation.UrlUtils
import com.briteren.androidsolidservices.shared.http.EntityTag
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.Resource
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import com.briteren.androidsolidservices.shared.result.SolidResult

interface SolidResourceManager {
    /**
     * Reads [uri] as [webId] into a [clazz]: an RDF resource class gets the parsed statements, a
     * [NonRDFResource] the bytes.
     */
    suspend fun <T : Resource> read(webId: String, uri: String, clazz: Class<T>): SolidResult<T>

    /** Reads [uri] as [webId], as it is stored: its bytes, content type and headers. */
    suspend fun read(uri: String, webId: String): SolidResult<NonRDFResource>

    /** As [read], without credentials. */
    suspend fun <T : Resource> readPublic(uri: String, clazz: Class<T>): SolidResult<T>

    /** Stores [resource] at its identifier, failing if something is there already. */
    suspend fun <T : Resource> create(webId: String, resource: T): SolidResult<T>

    /**
     * Stores [bytes] at [uri] as [contentType], replacing what is there; with [ifMatch], only if
     * the stored entity still has that tag. [link] is sent as a `Link` header (a resource type).
     */
    suspend fun putRaw(
        webId: String, uri: String, contentType: String, bytes: ByteArray,
        ifMatch: EntityTag? = null, link: String? = null,
    ): SolidResult<SolidHeaders>

    /** Applies [patch] to the document [uri]. */
    suspend fun patch(webId: String, uri: String, patch: N3Patch): SolidResult<Unit>

    /** Deletes [resource] from the pod. */
    suspend fun <T : Resource> delete(webId: String, resource: T): SolidResult<T>

    fun urlUtils(): UrlUtils

    companion object {
        @Volatile
        private var instance: SolidResourceManager? = null

        /** The shared resource manager over [authenticator]'s accounts. */
        fun getInstance(authenticator: Authenticator): SolidResourceManager =
            instance ?: synchronized(this) {
                instance ?: SolidResourceManagerImplementation(authenticator).also { instance = it }
            }
    }
}
