/*
 * Creates a contact in a fixed order: validate, derive and ensure the person container, write the
 * contact, then index it and add it to groups. Each later step uses the instance returned by the
 * resource manager, so nothing is indexed or grouped unless the write succeeded.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import java.util.UUID

/**
 * Creates a contact on a Solid pod: mints a per-contact URI, writes the contact resource, registers
 * it in the address book's people index and adds it to the requested groups.
 */
internal class CreateContactBlock(
    private val data: ContactData,
    private val addressBookUri: String,
    private val engine: ContactEngine,
    private val ownerWebId: String,
    private val groupUris: List<String>,
) {
    suspend fun invoke(): SolidContact {
        // Runs before any pod call, so rejected input leaves nothing on the pod.
        if (data.effectiveFullName().isBlank()) {
            throw IllegalArgumentException("A contact needs at least a name, phone number, or email address")
        }

        // Each contact lives in its own child container: <book container>Person/<id>/index.ttl#this
        val id = UUID.randomUUID().toString()
        val bookContainer = addressBookUri.substring(0, addressBookUri.lastIndexOf("/") + 1)
        val personContainer = "${bookContainer}Person/$id/"
        val personUri = "${personContainer}index.ttl#this"
        engine.pod.ensureContainer(ownerWebId, personContainer)
        // An existing uid is kept; otherwise the same UUID as the container path is used.
        val withUid = if (data.uid == null) data.copy(uid = "urn:uuid:$id") else data

        val contactRdf = ContactRDF(personUri).apply { contactData = withUid }
        // getOrThrow throws on a failed write.
        val created = engine.pod
            .solidResourceManager
            .create(ownerWebId, contactRdf)
            .getOrThrow()

        engine.pod.updatePeopleIndex(ownerWebId, addressBookUri) {
            it.addContact(addressBookUri, created)
            true
        }

        // Assign to any requested groups.
        groupUris.forEach { groupUri -> engine.groupEngine.addMemberInternal(ownerWebId, groupUri, created) }

        return SolidContact.createFromRdf(created)
    }
}
