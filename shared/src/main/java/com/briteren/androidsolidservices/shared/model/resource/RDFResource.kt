/*
 * Holds an RDF document as a mutable list of string quads and converts it between three forms: RDF
 * text through rdf4j Rio, an Android Parcel, and the list itself. parse and serialize choose the
 * Rio format from the MIME type and fall back to JSON-LD. They map between rdf4j statements and
 * quads, writing blank nodes as "_:id". writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order: identifier, content type, headers as JSON, a count, then
 * four strings for each quad. addQuad caps how many values a subject keeps for one predicate.
 */
package com.briteren.androidsolidservices.shared.model.resource

import android.os.Parcel
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.eclipse.rdf4j.model.BNode
import org.eclipse.rdf4j.model.Literal
import org.eclipse.rdf4j.model.Statement
import org.eclipse.rdf4j.model.impl.SimpleValueFactory
import org.eclipse.rdf4j.rio.RDFFormat
import org.eclipse.rdf4j.rio.Rio
import org.eclipse.rdf4j.rio.helpers.StatementCollector

/**
 * An RDF resource held as a list of quads. Its [entity] is the quads written in [contentType]
 * (JSON-LD or Turtle).
 */
open class RDFResource : Resource {

    final override val identifier: String
    final override val contentType: String
    final override val headers: SolidHeaders
    val quads: MutableList<RdfQuad>

    constructor(identifier: String, contentType: String, quads: List<RdfQuad>?, headers: SolidHeaders?) {
        this.identifier = identifier
        this.contentType = contentType
        // Copies the given list so that later adds and removals leave the caller's list alone;
        // null becomes an empty list.
        this.quads = quads?.toMutableList() ?: mutableListOf()
        this.headers = headers ?: SolidHeaders.EMPTY
    }

    protected constructor(inParcel: Parcel) {
        identifier = inParcel.readString()!!
        contentType = inParcel.readString()!!
        // Headers travel as a JSON map from name to values, the same form writeToParcel produces.
        headers = SolidHeaders(Json.decodeFromString<Map<String, List<String>>>(inParcel.readString()!!))
        quads = MutableList(inParcel.readInt()) {
            // The datatype is read without !! because a resource object was written as a null
            // string.
            RdfQuad(inParcel.readString()!!, inParcel.readString()!!, inParcel.readString()!!, inParcel.readString())
        }
    }

    /**
     * Serialized again on every read, so the stream matches the quads as they stand at that
     * moment.
     */
    override val entity: InputStream
        get() = ByteArrayInputStream(serialize(quads, contentType, identifier))

    /**
     * Adds the statement, keeping at most [max] values of [predicate] on [subject]: the oldest
     * values make room, so the default of 1 replaces the value, and `Int.MAX_VALUE` keeps all.
     */
    fun addQuad(subject: String, predicate: String, `object`: String, max: Int = 1) =
        add(RdfQuad(subject, predicate, `object`), max)

    /** As [addQuad], for a literal [value] of [datatype]. */
    fun addQuadLiteral(subject: String, predicate: String, value: String, datatype: String, max: Int = 1) =
        add(RdfQuad(subject, predicate, value, datatype), max)

    private fun add(quad: RdfQuad, max: Int) {
        // An equal quad is dropped first, so adding it again moves it to the end instead of
        // duplicating it.
        quads.remove(quad)
        val same = quads.filter { it.subject == quad.subject && it.predicate == quad.predicate }
        // Removes the oldest matches so that, counting the new quad, at most max remain. For
        // example, with 3 existing values and max 2, 3-2+1=2 are removed and 1 stays beside the
        // new one. With Int.MAX_VALUE the count is negative and is coerced to 0.
        quads.removeAll(same.take((same.size - max + 1).coerceAtLeast(0)).toSet())
        quads.add(quad)
    }

    /** The first value of [predicate] on [subject], or null. */
    fun findPropertyForSubject(subject: String, predicate: String): String? =
        quads.firstOrNull { it.subject == subject && it.predicate == predicate }?.`object`

    /**
     * The content lives in memory, so there is nothing to release.
     */
    override fun close() = Unit

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(contentType)
        dest.writeString(Json.encodeToString<Map<String, List<String>>>(headers.toMultimap()))
        dest.writeInt(quads.size)
        quads.forEach {
            dest.writeString(it.subject)
            dest.writeString(it.predicate)
            dest.writeString(it.`object`)
            // writeString accepts null, and a null here tells the reader that the object is a
            // resource.
            dest.writeString(it.datatype)
        }
    }

    companion object {
        private val values = SimpleValueFactory.getInstance()

        private fun format(contentType: String): RDFFormat =
            Rio.getParserFormatForMIMEType(contentType.substringBefore(';').trim()).orElse(RDFFormat.JSONLD)

        /** Reads RDF text of [contentType] into quads; relative IRIs resolve against [baseUri]. */
        fun parse(input: InputStream, contentType: String, baseUri: String): MutableList<RdfQuad> {
            val collector = StatementCollector()
            Rio.createParser(format(contentType)).setRDFHandler(collector).parse(input, baseUri)
            return collector.statements.map { it.toQuad() }.toMutableList()
        }

        /** Writes [quads] as RDF text of [contentType]. */
        fun serialize(quads: List<RdfQuad>, contentType: String, baseUri: String): ByteArray {
            val out = ByteArrayOutputStream()
            // Strips the fragment so that the base is the document, e.g. "doc#me" is written
            // relative to "doc".
            Rio.write(quads.map { it.toStatement() }, out, baseUri.substringBefore('#'), format(contentType))
            return out.toByteArray()
        }

        private fun Statement.toQuad(): RdfQuad {
            val obj = `object`
            // A language-tagged literal keeps its text but is recorded as xsd:string, so the tag
            // is not kept. Other literals keep their datatype, and IRIs and blank nodes get a null
            // datatype.
            return RdfQuad(
                subject.name(), predicate.stringValue(),
                if (obj is Literal) obj.label else obj.name(),
                (obj as? Literal)?.let { if (it.language.isPresent) XSD_STRING else it.datatype.stringValue() },
            )
        }

        private fun org.eclipse.rdf4j.model.Value.name(): String =
            if (this is BNode) "_:$id" else stringValue()

        /**
         * Reverses name(): a "_:" prefix becomes a blank node with the rest as its id, and
         * anything else becomes an IRI.
         */
        private fun String.resource() =
            if (startsWith("_:")) values.createBNode(substring(2)) else values.createIRI(this)

        /**
         * A null datatype makes the object a resource; any other datatype makes it a typed
         * literal.
         */
        private fun RdfQuad.toStatement(): Statement = values.createStatement(
            subject.resource(), values.createIRI(predicate),
            if (datatype == null) `object`.resource() else values.createLiteral(`object`, values.createIRI(datatype)),
        )

        private const val XSD_STRING = "http://www.w3.org/2001/XMLSchema#string"
    }
}
