package com.briteren.androidsolidservices.shared.rdf.contacts

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.contacts.Contact
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * A vCard group document: its title, the address book that includes it and its members, each
 * with the member's name cached beside the membership.
 */
class GroupRDF(
    identifier: String,
    contentType: String? = null,
    quads: List<RdfQuad>? = null,
    headers: SolidHeaders? = null,
) : SolidRDFResource(identifier, contentType ?: "application/ld+json", quads, headers) {

    var title: String
        get() = findPropertyForSubject(identifier, FN) ?: ""
        set(value) {
            addQuad(identifier, TYPE, "${VCARD}Group")
            addQuadLiteral(identifier, FN, value, XSD_STRING)
        }

    /** The address book that includes this group, stored as `<book> vcard:includesGroup <group>`. */
    var includesInAddressBook: String?
        get() = quads.firstOrNull { it.predicate == INCLUDES_GROUP && it.`object` == identifier }?.subject
        set(value) {
            quads.removeAll { it.predicate == INCLUDES_GROUP && it.`object` == identifier }
            value?.let { addQuad(it, INCLUDES_GROUP, identifier) }
        }

    val members: List<Contact>
        get() = quads.filter { it.subject == identifier && it.predicate == HAS_MEMBER }
            .map { Contact(it.`object`, findPropertyForSubject(it.`object`, FN) ?: "") }

    fun addMember(contact: ContactRDF) {
        addQuad(identifier, HAS_MEMBER, contact.identifier, Int.MAX_VALUE)
        addQuadLiteral(contact.identifier, FN, contact.fullName, XSD_STRING)
    }

    /** Stores [name] as the cached name of the member [contactUri]; false when it is not a member. */
    fun renameMember(contactUri: String, name: String): Boolean =
        members.any { it.uri == contactUri }.also { if (it) addQuadLiteral(contactUri, FN, name, XSD_STRING) }

    /** Removes [contactUri] from the members; false when it was not a member. */
    fun removeMember(contactUri: String): Boolean {
        if (!quads.removeAll { it.subject == identifier && it.predicate == HAS_MEMBER && it.`object` == contactUri }) {
            return false
        }
        quads.removeAll { it.subject == contactUri }
        return true
    }

    private companion object {
        const val VCARD = "http://www.w3.org/2006/vcard/ns#"
        const val TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"
        const val XSD_STRING = "http://www.w3.org/2001/XMLSchema#string"
        const val FN = "${VCARD}fn"
        const val HAS_MEMBER = "${VCARD}hasMember"
        const val INCLUDES_GROUP = "${VCARD}includesGroup"
    }
}
