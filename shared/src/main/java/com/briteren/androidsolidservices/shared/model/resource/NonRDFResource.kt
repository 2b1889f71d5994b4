/*
 * Holds a non-RDF resource's identifier, content type, headers and body stream, and carries it
 * across a Parcel. The public constructors URI-encode the identifier, but the parcel constructor
 * reads it back unchanged. writeToParcel reads the whole body into a byte array, and the parcel
 * constructor rebuilds it as an in-memory stream. The field order in writeToParcel must match the
 * protected parcel constructor.
 */
package com.briteren.androidsolidservices.shared.model.resource

import android.os.Parcel
import android.os.Parcelable
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.util.encodeUriString
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.UncheckedIOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * just a class to encapsulate any [NonRDFResource]
 *
 * @param identifier identifier string of this [NonRDFResource]
 * @param contentType content type of this [NonRDFResource] as [String]
 * @param headers headers of this resource
 * @param entity the entity content as [InputStream]
 */
open class NonRDFResource: Resource {

    constructor(identifier: String, contentType: String, entity: InputStream) {
        // encodeUriString is applied before storing, so identifier may differ from the argument
        // passed in.
        this.identifier = identifier.encodeUriString().toString()
        this.contentType = contentType
        this.headers = SolidHeaders.EMPTY
        this.entity = entity
    }

    constructor(
        identifier: String,
        contentType: String,
        headers: SolidHeaders?,
        entity: InputStream
    ) {
        this.identifier = identifier.encodeUriString().toString()
        this.contentType = contentType
        // A null headers argument falls back to SolidHeaders.EMPTY, the same value the
        // three-argument constructor uses.
        this.headers = headers ?: SolidHeaders.EMPTY
        this.entity = entity
    }

    /**
     * see the documentation in [InputStream.close]
     */
    override fun close() {
        try {
            entity.close()
        } catch (e: IOException) {
            // The checked IOException is wrapped, so callers of close need not declare it.
            throw UncheckedIOException("Unable to close NonRDFSource entity.", e)
        }
    }

    final override val identifier: String
    final override val contentType: String
    final override val headers: SolidHeaders
    final override val entity: InputStream

    /**
     * Reads fields in the order writeToParcel writes them. A missing string fails at the !! check.
     */
    protected constructor(inParcel: Parcel) {
        identifier = inParcel.readString()!!
        contentType = inParcel.readString()!!
        // Headers are stored as a JSON map of name to value list, mirroring toMultimap on the
        // write side.
        headers = SolidHeaders(Json.decodeFromString<Map<String, List<String>>>(inParcel.readString()!!))
        // A null byte array gives an empty body.
        entity = ByteArrayInputStream(inParcel.createByteArray() ?: byteArrayOf())
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(contentType)
        dest.writeString(Json.encodeToString<Map<String, List<String>>>(headers.toMultimap()))
        // use reads the entire entity into memory and then closes it, so writing to a parcel
        // consumes this instance's stream.
        dest.writeByteArray(entity.use { it.readBytes() })
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NonRDFResource> {
            override fun createFromParcel(parcel: Parcel): NonRDFResource {
                return NonRDFResource(parcel)
            }

            override fun newArray(size: Int): Array<NonRDFResource?> = Array(size) { null }
        }
    }

}
