/*
 * Models an RDF resource from a Solid server, deriving metadata from its headers. Size and
 * timestamps come from RDF properties on its own identifier, falling back to header values;
 * CREATOR rebuilds instances from a Parcel.
 */
package com.briteren.androidsolidservices.shared.model.resource

import android.os.Parcel
import android.os.Parcelable
import com.briteren.androidsolidservices.shared.http.SolidHeaders

open class SolidRDFResource : RDFResource, SolidResource {

    /**
     * Runs after the superclass constructor, so headers is read only once the superclass has been
     * initialized.
     */
    override val metadata: SolidMetadata = SolidMetadata.from(headers)

    protected constructor(inParcel: Parcel) : super(inParcel)
    
    /**
     * Every generated overload fixes the content type to JSON-LD.
     */
    @JvmOverloads
    constructor(
        identifier: String,
        quads: List<RdfQuad>? = null,
        headers: SolidHeaders? = null,
    ) : this(identifier, "application/ld+json", quads, headers)

    constructor(
        identifier: String,
        contentType: String,
        quads: List<RdfQuad>?,
        headers: SolidHeaders?,
    ) : super(identifier, contentType, quads, headers)

    /**
     * A negative content length such as -1 reports 0.
     */
    val size: Long
        get() = metadata.contentLength.takeIf { it >= 0L } ?: 0L

    // Prefers dcterms:modified, then posix mtime, then the Last-Modified header.
    val lastModified: Long?
        get() {
            val modified = findPropertyForSubject(identifier, "http://purl.org/dc/terms/modified")
            // An unparseable value falls through to mtime.
            modified?.let { value ->
                parseIsoInstantMillis(value)?.let { return it }
            }

            val statMtime = findPropertyForSubject(identifier, "http://www.w3.org/ns/posix/stat#mtime")
            // A non-numeric mtime becomes null, so the header is tried.
            return statSecondsToMillis(statMtime?.toLongOrNull())
                ?: parseHttpDateMillis(metadata.lastModified)
        }

    val createdTime: Long?
        get() {
            val created = findPropertyForSubject(identifier, "http://purl.org/dc/terms/created")
            created?.let { value ->
                parseIsoInstantMillis(value)?.let { return it }
            }

            val statCtime = findPropertyForSubject(identifier, "http://www.w3.org/ns/posix/stat#ctime")
            // No header fallback here: without either property this is null.
            return statSecondsToMillis(statCtime?.toLongOrNull())
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SolidRDFResource> {
            override fun createFromParcel(parcel: Parcel): SolidRDFResource = SolidRDFResource(parcel)
            override fun newArray(size: Int): Array<SolidRDFResource?> = arrayOfNulls(size)
        }
    }
}
