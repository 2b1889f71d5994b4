/*
 * The resource manager over HTTP. Authenticated requests carry the account's DPoP-bound token and
 * a fresh DPoP proof from the Authenticator; readPublic sends none. Every request is reported as
 * a network span through Telemetry. Fragments are dropped from request URLs but kept as the
 * identifier of what is read, so a WebID or a contact keeps naming its subject.
 */
package com.briteren.androidsolidservices.api.resource.implementation

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.contacts.implementation.runResult
import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.shared.http.EntityTag
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.model.resource.Resource
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidException
import com.briteren.androidsolidservices.shared.result.SolidResult
import com.briteren.androidsolidservices.shared.telemetry.Telemetry
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Handed out as a singleton by SolidResourceManager.getInstance, so one OkHttpClient with a 60 s
 * read timeout serves every caller. The authenticator supplies the per-request authorization
 * headers for a webId.
 */
internal class SolidResourceManagerImplementation(
    private val authenticator: Authenticator,
    private val http: OkHttpClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build(),
) : SolidResourceManager {

    /**
     * The parts of a successful answer that decode needs, with the body already read in full. The
     * content type falls back to application/octet-stream when the server sends none.
     */
    private class Response(val contentType: String, val headers: SolidHeaders, val body: ByteArray)

    private val urlUtils = UrlUtils()

    /**
     * The Accept header follows clazz, and decode keeps the full uri, fragment included, as the
     * identifier. A non-success status makes send throw a SolidException carrying the status code.
     */
    override suspend fun <T : Resource> read(webId: String, uri: String, clazz: Class<T>): SolidResult<T> =
        runResult { decode(uri, clazz, send(webId, "GET", uri, accept(clazz))) }

    /**
     * Same read as above with the parameters in the order uri, webId, always decoding as
     * NonRDFResource.
     */
    override suspend fun read(uri: String, webId: String): SolidResult<NonRDFResource> =
        read(webId, uri, NonRDFResource::class.java)

    /**
     * A null webId makes send add no authorization headers.
     */
    override suspend fun <T : Resource> readPublic(uri: String, clazz: Class<T>): SolidResult<T> =
        runResult { decode(uri, clazz, send(null, "GET", uri, accept(clazz))) }

    /**
     * If-None-Match: * makes the server refuse the PUT when any representation already exists at
     * that URL. The entity stream is read and then closed by use. The resource passed in is
     * returned as is and is not read back.
     */
    override suspend fun <T : Resource> create(webId: String, resource: T): SolidResult<T> = runResult {
        send(webId, "PUT", resource.identifier, headers = mapOf("If-None-Match" to "*"),
            body = resource.entity.use(InputStream::readBytes), contentType = resource.contentType)
        resource
    }

    override suspend fun putRaw(
        webId: String, uri: String, contentType: String, bytes: ByteArray, ifMatch: EntityTag?, link: String?,
    ): SolidResult<SolidHeaders> = runResult {
        // Each header is present only when its argument is. A weak tag with value abc becomes
        // W/"abc" and a strong one "abc". With neither argument the map is empty.
        val headers = listOfNotNull(
            ifMatch?.let { "If-Match" to (if (it.weak) "W/" else "") + "\"${it.value}\"" },
            link?.let { "Link" to it },
        ).toMap()
        // Only the response headers are returned, for example a new ETag that a later conditional
        // write can use.
        send(webId, "PUT", uri, headers = headers, body = bytes, contentType = contentType).headers
    }

    override suspend fun patch(webId: String, uri: String, patch: N3Patch): SolidResult<Unit> = runResult {
        // Kotlin's toByteArray encodes the patch text as UTF-8.
        send(webId, "PATCH", uri, body = patch.body.toByteArray(), contentType = N3Patch.CONTENT_TYPE)
        Unit
    }

    /**
     * The resource passed in is returned after the server accepts the DELETE.
     */
    override suspend fun <T : Resource> delete(webId: String, resource: T): SolidResult<T> = runResult {
        send(webId, "DELETE", resource.identifier)
        resource
    }

    override fun urlUtils(): UrlUtils = urlUtils

    /**
     * RDF classes ask for Turtle so that decode can parse the body; anything else accepts whatever
     * is stored.
     */
    private fun accept(clazz: Class<*>) =
        if (RDFResource::class.java.isAssignableFrom(clazz)) "text/turtle" else "*/*"

    /** Builds the [clazz] for what [uri] answered: RDF classes through their four-argument constructor. */
    private fun <T : Resource> decode(uri: String, clazz: Class<T>, response: Response): T =
        if (RDFResource::class.java.isAssignableFrom(clazz)) {
            // The base IRI is the fragment-free document URL, so relative IRIs such as <#a>
            // resolve against the document. An RDF class without a public (String, String, List,
            // SolidHeaders) constructor fails here by reflection.
            val quads = RDFResource.parse(response.body.inputStream(), response.contentType, uri.substringBefore('#'))
            clazz.getConstructor(String::class.java, String::class.java, List::class.java, SolidHeaders::class.java)
                .newInstance(uri, response.contentType, quads, response.headers)
        } else {
            // The cast holds for NonRDFResource and its supertypes.
            clazz.cast(NonRDFResource(uri, response.contentType, response.headers, response.body.inputStream()))
        }

    private suspend fun send(
        webId: String?, method: String, uri: String, accept: String? = null,
        headers: Map<String, String> = emptyMap(), body: ByteArray? = null, contentType: String? = null,
    ): Response {
        // The fragment is never sent. The authorization headers are made for this same method and
        // fragment-free URL before switching threads.
        val url = uri.substringBefore('#')
        val auth = webId?.let { authenticator.authorizationHeaders(it, method, url) } ?: emptyMap()
        // OkHttp's execute blocks, so the call runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val span = Telemetry.startNetworkSpan(url, method)
            try {
                // Headers are applied in the order authorization, caller headers, then Accept. Map
                // addition lets a later entry with the same name replace an earlier one, and
                // header() replaces any value already set.
                val request = Request.Builder().url(url)
                    .method(method, body?.toRequestBody(contentType?.toMediaType()))
                    .apply { (auth + headers + listOfNotNull(accept?.let { "Accept" to it })).forEach { (n, v) -> header(n, v) } }
                    .build()
                span.setRequestPayloadSize(body?.size?.toLong() ?: 0L)
                // use closes the response. The body is read before the status check, so the span
                // records its size for failed requests too.
                http.newCall(request).execute().use { response ->
                    val bytes = response.body?.bytes() ?: ByteArray(0)
                    span.setResponseCode(response.code)
                    span.setResponseContentType(response.header("Content-Type"))
                    span.setResponsePayloadSize(bytes.size.toLong())
                    // Any non-2xx status, for example 412 from a failed If-Match, becomes a
                    // SolidException whose error carries the code. casUpdate relies on that code
                    // to retry.
                    if (!response.isSuccessful) {
                        throw SolidException(SolidError("$method $url failed: ${response.code} ${response.message}", response.code))
                    }
                    Response(response.header("Content-Type") ?: "application/octet-stream",
                        SolidHeaders(response.headers.toMultimap()), bytes)
                }
            } finally {
                // Runs on success, on a thrown SolidException and on cancellation, so every span
                // is closed.
                span.stop()
            }
        }
    }
}
