/*
 * Turns a contact document as it is stored (Turtle, or any RDF type the server answers with)
 * into its statements, and those into a ContactRDF that keeps the document's headers, so an
 * update can write it back against the ETag it was read with.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF

internal object TurtleParser {
    /** The statements of the stored contact document [raw]. */
    fun parseContact(raw: NonRDFResource): RDFResource = raw.use {
        RDFResource(raw.identifier, raw.contentType, RDFResource.parse(raw.entity, raw.contentType, raw.identifier.substringBefore('#')), raw.headers)
    }
}

/** The statements as the contact [uri]. */
internal fun RDFResource.asResource(uri: String): ContactRDF = ContactRDF(uri, contentType, quads, headers)
