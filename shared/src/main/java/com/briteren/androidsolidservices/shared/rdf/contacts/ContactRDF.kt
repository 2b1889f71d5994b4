/*
 * Maps a ContactData onto a vCard graph and back. Reading collects the contact's own fn and
 * hasUID, plus the name, phone, email and URL nodes linked from the contact, turning each node's
 * type and value into a PhoneType, a URLType or a string. Writing first deletes the quads of every
 * linked node and the contact's data links. It then adds fresh nodes named after the document,
 * such as #name, #phone0 or #email1, so a save replaces the earlier data instead of merging with
 * it. Photo links and the contact's other predicates survive a save.
 */
package com.briteren.androidsolidservices.shared.rdf.contacts

import android.net.Uri
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.Name
import com.briteren.androidsolidservices.shared.model.contacts.PhoneEntry
import com.briteren.androidsolidservices.shared.model.contacts.PhoneType
import com.briteren.androidsolidservices.shared.model.contacts.URLType
import com.briteren.androidsolidservices.shared.model.contacts.UrlEntry
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * A contact as a vCard document. The contact is the subject [identifier]; its name, phones,
 * emails and URLs are nodes of the same document.
 */
class ContactRDF(
    identifier: String,
    contentType: String? = null,
    quads: List<RdfQuad>? = null,
    headers: SolidHeaders? = null,
) : SolidRDFResource(identifier, contentType ?: "text/turtle", quads, headers) {

    /**
     * The document part of the contact IRI, used to name the nodes the setter creates.
     */
    private val document = identifier.substringBefore('#')

    /**
     * Empty when the contact has no fn. Setting it replaces any earlier value with an xsd:string
     * literal.
     */
    var fullName: String
        get() = findPropertyForSubject(identifier, FN) ?: ""
        set(value) = addQuadLiteral(identifier, FN, value, XSD_STRING)

    val uid: String?
        get() = findPropertyForSubject(identifier, UID)

    val photoUrl: String?
        get() = findPropertyForSubject(identifier, PHOTO)

    /** Links the photo at [uri]; null removes the link. */
    fun setPhoto(uri: String?) {
        // Removal comes first so that a null uri leaves no link at all.
        quads.removeAll { it.subject == identifier && it.predicate == PHOTO }
        uri?.let { addQuad(identifier, PHOTO, it) }
    }

    var contactData: ContactData
        get() = ContactData(
            uid = uid,
            fullName = findPropertyForSubject(identifier, FN),
            name = findPropertyForSubject(identifier, HAS_NAME)?.let { node ->
                Name(
                    familyName = findPropertyForSubject(node, "${VCARD}family-name"),
                    givenName = findPropertyForSubject(node, "${VCARD}given-name"),
                    additionalName = findPropertyForSubject(node, "${VCARD}additional-name"),
                    honorificPrefix = findPropertyForSubject(node, "${VCARD}honorific-prefix"),
                    honorificSuffix = findPropertyForSubject(node, "${VCARD}honorific-suffix"),
                )
            },
            phones = nodes(HAS_TELEPHONE).mapNotNull { node ->
                valueOf(node)?.let { value ->
                    PhoneEntry(value.removePrefix("tel:"), PhoneType.entries.firstOrNull { typeOf(node) == it.term() } ?: PhoneType.OTHER)
                }
            },
            emails = nodes(HAS_EMAIL).mapNotNull { valueOf(it)?.removePrefix("mailto:") },
            urls = nodes(URL).mapNotNull { node ->
                val type = URLType.entries.firstOrNull { typeOf(node) == VCARD + it.name } ?: return@mapNotNull null
                // Nodes whose type matches no URLType were dropped above; a node with no value is
                // dropped here.
                valueOf(node)?.let { UrlEntry(type, it) }
            },
        )
        set(data) {
            // The node set is collected before deletion, because the next step removes the links
            // that lead to these nodes.
            val nodes = (listOf(HAS_NAME, HAS_TELEPHONE, HAS_EMAIL, URL).flatMap(::nodes)).toSet()
            // Deletes the old nodes' quads and the contact's data links, so a field missing from
            // data ends up missing from the graph.
            quads.removeAll { it.subject in nodes || (it.subject == identifier && it.predicate in DATA_PREDICATES) }
            // With the default cap of 1, this replaces any earlier rdf:type of the contact with
            // Individual.
            addQuad(identifier, TYPE, "${VCARD}Individual")
            // Stores the derived name, so fn falls back to the name parts, then an email, then a
            // phone, and is empty when none is set. For example, given "Ada" and family "Lovelace"
            // give "Ada Lovelace".
            fullName = data.effectiveFullName()
            data.uid?.let { addQuadLiteral(identifier, UID, it, XSD_STRING) }
            data.name?.let { name ->
                val node = "$document#name"
                addQuad(identifier, HAS_NAME, node)
                listOf(
                    "family-name" to name.familyName, "given-name" to name.givenName,
                    "additional-name" to name.additionalName, "honorific-prefix" to name.honorificPrefix,
                    "honorific-suffix" to name.honorificSuffix,
                ).forEach { (term, value) -> value?.let { addQuadLiteral(node, VCARD + term, it, XSD_STRING) } }
            }
            data.phones.forEachIndexed { i, phone ->
                val node = "$document#phone$i"
                // Int.MAX_VALUE keeps every hasTelephone link; the default cap of 1 would leave
                // only the last phone.
                addQuad(identifier, HAS_TELEPHONE, node, Int.MAX_VALUE)
                addQuad(node, TYPE, phone.type.term())
                // Stored as a tel: IRI. The getter strips the prefix and decodes the
                // percent-encoding the writer may add.
                addQuad(node, VALUE, "tel:${phone.number}")
            }
            data.emails.forEachIndexed { i, email ->
                val node = "$document#email$i"
                addQuad(identifier, HAS_EMAIL, node, Int.MAX_VALUE)
                addQuad(node, VALUE, "mailto:$email")
            }
            data.urls.forEachIndexed { i, url ->
                val node = "$document#url$i"
                addQuad(identifier, URL, node, Int.MAX_VALUE)
                // The type term is the URLType name appended to the vCard namespace, which is the
                // same rule the getter matches against.
                addQuad(node, TYPE, VCARD + url.type.name)
                addQuad(node, VALUE, url.value)
            }
        }

    /**
     * The objects of the contact's links for predicate, in list order.
     */
    private fun nodes(predicate: String) =
        quads.filter { it.subject == identifier && it.predicate == predicate }.map { it.`object` }

    /** A value IRI as it was given: the Turtle writer percent-encodes what an IRI can't hold. */
    private fun valueOf(node: String) = findPropertyForSubject(node, VALUE)?.let(Uri::decode)

    /**
     * The first rdf:type of a node, so a node with several types is judged only by its first.
     */
    private fun typeOf(node: String) = findPropertyForSubject(node, TYPE)

    /**
     * Each underscore-separated part is lowercased, capitalised and joined, e.g. a name like
     * WORK_CELL gives vcard:WorkCell. The getter compares node types against this same term.
     */
    private fun PhoneType.term() =
        VCARD + name.split('_').joinToString("") { it.lowercase().replaceFirstChar(Char::uppercase) }

    private companion object {
        const val VCARD = "http://www.w3.org/2006/vcard/ns#"
        const val TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"
        const val XSD_STRING = "http://www.w3.org/2001/XMLSchema#string"
        const val FN = "${VCARD}fn"
        const val UID = "${VCARD}hasUID"
        const val PHOTO = "${VCARD}hasPhoto"
        const val HAS_NAME = "${VCARD}hasName"
        const val HAS_TELEPHONE = "${VCARD}hasTelephone"
        const val HAS_EMAIL = "${VCARD}hasEmail"
        const val URL = "${VCARD}url"
        const val VALUE = "${VCARD}value"
        /**
         * The contact's own predicates that the setter clears. TYPE and PHOTO are not in this set;
         * the setter resets TYPE itself and leaves PHOTO alone.
         */
        val DATA_PREDICATES = setOf(FN, UID, HAS_NAME, HAS_TELEPHONE, HAS_EMAIL, URL)
    }
}
