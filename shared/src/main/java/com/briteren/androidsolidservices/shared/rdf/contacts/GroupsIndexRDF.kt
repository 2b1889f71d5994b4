/*
 * Keeps a groups index as RDF quads in the vCard vocabulary, defaulting to JSON-LD content.
 * addGroup writes a group's type and name and links it from an address book, getGroups reads those
 * links back with each group's name, and removeGroup deletes a group's quads, all through the one
 * quads list inherited from SolidRDFResource.
 */
package com.briteren.androidsolidservices.shared.rdf.contacts

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.contacts.Group
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * GroupsIndexRDF - RDF document for managing groups index
 */
class GroupsIndexRDF(
    identifier: String,
    contentType: String? = null,
    quads: List<RdfQuad>? = null,
    headers: SolidHeaders? = null
) : SolidRDFResource(identifier, contentType ?: "application/ld+json", quads, headers) {

    /**
     * Get groups from address book
     */
    fun getGroups(addressBookUri: String): List<Group> {
        return quads.filter { quad ->
            quad.predicate == "http://www.w3.org/2006/vcard/ns#includesGroup" && quad.subject == addressBookUri
        }.mapNotNull { quad ->
            val groupNameQuad = quads.firstOrNull { it.subject == quad.`object` && it.predicate == "http://www.w3.org/2006/vcard/ns#fn" }
            // A linked group with no fn quad is skipped, and if several exist only the first name
            // is used.
            groupNameQuad?.let { Group(quad.`object`, it.`object`) }
        }
    }

    /**
     * Add group to address book
     */
    fun addGroup(addressBookUri: String, group: GroupRDF) {
        val groupUri = group.identifier
        addQuad(groupUri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2006/vcard/ns#Group")
        addQuadLiteral(groupUri, "http://www.w3.org/2006/vcard/ns#fn", group.title,
            "http://www.w3.org/2001/XMLSchema#string")
        addQuad(addressBookUri, "http://www.w3.org/2006/vcard/ns#includesGroup", groupUri, Int.MAX_VALUE)
    }

    /**
     * Remove group from index
     */
    fun removeGroup(groupUri: String): Boolean {
        // Matching on object too also drops includesGroup links from every address book that
        // points at this group.
        val quadsToRemove = quads.filter { it.subject == groupUri || it.`object` == groupUri }
        // Returns false when nothing matched, so the quads list is left unchanged.
        if (quadsToRemove.isEmpty()) return false
        quads.removeAll(quadsToRemove)
        return true
    }
}
