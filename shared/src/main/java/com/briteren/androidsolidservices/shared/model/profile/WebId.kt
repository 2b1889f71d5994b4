/*
 * Reads a person's profile out of a quad list by subject and predicate. Each single-value getter
 * returns the object of the first quad whose subject is the WebID itself and whose predicate is
 * one FOAF, Solid or pim:space term. Values on other subjects are therefore ignored, and a later
 * quad with the same predicate is not returned. The list getters instead gather every matching
 * quad: the documents that have the person as primary topic, and the documents the profile links
 * onward to.
 */
package com.briteren.androidsolidservices.shared.model.profile

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * A WebID profile: the statements about the person [identifier] names, read from their profile
 * document (and any document it points to).
 */
class WebId(
    identifier: String,
    contentType: String,
    quads: List<RdfQuad>?,
    headers: SolidHeaders?,
) : SolidRDFResource(identifier, contentType, quads, headers) {

    /**
     * Builds a profile from quads already in hand, labels it as Turtle and passes no headers.
     */
    constructor(webId: String, quads: List<RdfQuad>) : this(webId, "text/turtle", quads, null)

    val name: String? get() = findPropertyForSubject(identifier, "${FOAF}name")
    val givenName: String? get() = findPropertyForSubject(identifier, "${FOAF}givenName")
    val familyName: String? get() = findPropertyForSubject(identifier, "${FOAF}familyName")
    val photo: String? get() = findPropertyForSubject(identifier, "${FOAF}img")
    val oidcIssuer: String? get() = findPropertyForSubject(identifier, "${SOLID}oidcIssuer")
    val storage: String? get() = findPropertyForSubject(identifier, "http://www.w3.org/ns/pim/space#storage")
    val privateTypeIndex: String? get() = findPropertyForSubject(identifier, "${SOLID}privateTypeIndex")
    val publicTypeIndex: String? get() = findPropertyForSubject(identifier, "${SOLID}publicTypeIndex")

    /** The documents whose primary topic is this person. */
    val primaryTopicDocuments: List<String>
        get() = quads.filter { it.predicate == "${FOAF}primaryTopic" && it.`object` == identifier }.map { it.subject } +
            quads.filter { it.subject == identifier && it.predicate == "${FOAF}isPrimaryTopicOf" }.map { it.`object` }

    /** The documents the profile points to for more about this person (`rdfs:seeAlso`, `owl:sameAs`). */
    val relatedResources: List<String>
        get() = quads.filter {
            // A quad with a datatype holds a literal, which is text rather than a document, so it
            // is skipped.
            it.subject == identifier && it.datatype == null &&
                (it.predicate == "http://www.w3.org/2000/01/rdf-schema#seeAlso" ||
                    it.predicate == "http://www.w3.org/2002/07/owl#sameAs")
        }.map { it.`object` }

    /**
     * toList copies the quads, so callers cannot change the profile's own mutable list through
     * this.
     */
    val allQuads: List<RdfQuad> get() = quads.toList()

    private companion object {
        const val FOAF = "http://xmlns.com/foaf/0.1/"
        const val SOLID = "http://www.w3.org/ns/solid/terms#"
    }
}
