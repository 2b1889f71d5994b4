package com.briteren.androidsolidservices.shared.rdf.contacts

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.contacts.Contact
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * A null content type falls back to JSON-LD.
 */
class NameEmailIndexRDF(
    identifier: String,
    contentType: String? = null,
    quads: MutableList<RdfQuad>? = null,
    headers: SolidHeaders? = null
) : SolidRDFResource(identifier, contentType ?: "application/ld+json", quads, headers) {
    
    /**
     * Get all contacts from an address book
     */
    fun getContacts(addressBookUri: String): List<Contact> {
        // Find all contacts in address book
        val contactQuads = quads.filter { 
            // Links are stored with the address book as subject and the contact as object.
            it.predicate == "http://www.w3.org/2006/vcard/ns#inAddressBook" && 
            it.subject == addressBookUri 
        }
        
        // Contacts with no fn quad are dropped. Output follows the order of the link quads, so a
        // contact linked twice appears twice.
        return contactQuads.mapNotNull { quad ->
            val contactUri = quad.`object`
            // Only the first fn quad found for the contact supplies its name.
            val name = quads.find { 
                it.subject == contactUri && 
                it.predicate == "http://www.w3.org/2006/vcard/ns#fn" 
            }?.`object`
            
            if (name != null) {
                Contact(contactUri, name)
            } else null
        }
    }
    
    /**
     * Add a contact to the address book
     */
    fun addContact(addressBookUri: String, contact: ContactRDF) {
        val contactUri = contact.identifier
        
        // Link contact to address book
        addQuad(addressBookUri, "http://www.w3.org/2006/vcard/ns#inAddressBook", contactUri, Int.MAX_VALUE)
        
        // Add contact as an Individual
        addQuad(contactUri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", "http://www.w3.org/2006/vcard/ns#Individual")
        
        // Add the contact's name
        addQuadLiteral(contactUri, "http://www.w3.org/2006/vcard/ns#fn", contact.fullName, "http://www.w3.org/2001/XMLSchema#string")
    }
    
    /**
     * Update a contact's name
     */
    fun updateContactName(contactUri: String, newName: String): Boolean {
        // Check if contact exists
        val contactExists = quads.any { 
            // A link from any address book counts; the book is not checked.
            it.predicate == "http://www.w3.org/2006/vcard/ns#inAddressBook" && 
            it.`object` == contactUri 
        }
        
        if (!contactExists) return false
        
        // Update the name
        addQuadLiteral(contactUri, "http://www.w3.org/2006/vcard/ns#fn", newName, "http://www.w3.org/2001/XMLSchema#string")
        return true
    }
    
    /**
     * Remove a contact from the address book
     */
    fun removeContact(contactUri: String): Boolean {
        // Find the contact
        val contactQuads = quads.filter { 
            (it.predicate == "http://www.w3.org/2006/vcard/ns#inAddressBook" && 
             it.`object` == contactUri) ||
            it.subject == contactUri
        }
        
        // False only when no quad has the contact as subject and no address book links to it.
        if (contactQuads.isEmpty()) return false
        
        // Remove all quads related to this contact
        quads.removeAll { it.subject == contactUri || it.`object` == contactUri }
        
        return true
    }
}
