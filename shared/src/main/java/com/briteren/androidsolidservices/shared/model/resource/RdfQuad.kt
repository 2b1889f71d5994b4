package com.briteren.androidsolidservices.shared.model.resource

/**
 * One RDF statement. A null [datatype] makes [object] a resource (an IRI, or a blank node written
 * `_:id`); otherwise [object] is the lexical form of a literal of that datatype.
 */
data class RdfQuad(
    val subject: String,
    val predicate: String,
    val `object`: String,
    val datatype: String? = null,
)
