/*
 * The contact store: runs each operation through its block (create, fetch all, find by WebID,
 * photos, update) over the shared pod access, and wraps the outcome in a SolidResult.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.datamodule.contacts.ContactStore
import com.briteren.androidsolidservices.api.resource.avatarExtension
import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.ContactMatch
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.rdf.contacts.NameEmailIndexRDF
import com.briteren.androidsolidservices.shared.result.SolidResult
import kotlinx.coroutines.coroutineScope

/**
 * The fields are internal so the operation blocks, which receive this engine, can reach the pod
 * access and the group engine through it.
 */
class ContactEngine(internal val pod: ContactsPodAccess, internal val groupEngine: GroupEngine) : ContactStore {

    override suspend fun getContact(ownerWebId: String, contactUri: String): SolidResult<SolidContact> = runResult {
        SolidContact.createFromRdf(pod.contact(ownerWebId, contactUri))
    }

    override suspend fun listContacts(ownerWebId: String, addressBookUri: String): SolidResult<List<SolidContact>> =
        runResult { fetchAll(ownerWebId, addressBookUri) }

    override suspend fun createContact(
        ownerWebId: String, addressBookUri: String, data: ContactData, groupUris: List<String>,
    ): SolidResult<SolidContact> = runResult {
        CreateContactBlock(data, addressBookUri, this, ownerWebId, groupUris).invoke()
    }

    override suspend fun updateContact(
        ownerWebId: String, addressBookUri: String, contactUri: String, data: ContactData,
    ): SolidResult<SolidContact> = update(ownerWebId, addressBookUri, contactUri, data)

    override suspend fun deleteContact(ownerWebId: String, addressBookUri: String, contactUri: String): SolidResult<SolidContact> =
        runResult {
            // The contact is read first so it can be returned, and so its photo can be found once
            // the document is gone.
            val contact = UpdateReader(this, ownerWebId, contactUri)().getOrThrow()
            // The order is: people index entry, group memberships, document, photo, then folder.
            // Each index and group stops pointing at the contact before its document is removed.
            pod.updatePeopleIndex(ownerWebId, addressBookUri) { it.removeContact(contactUri) }
            pod.groups(ownerWebId, addressBookUri).forEach { groupEngine.removeMemberInternal(ownerWebId, it.uri, contactUri) }
            pod.delete(ownerWebId, contactUri.substringBefore('#'))
            contact.photoUrl?.let { deleteTolerant(ownerWebId, it) }
            // The contact's own container goes too, once it is empty.
            deleteTolerant(ownerWebId, contactUri.substringBefore("index.ttl#this"))
            SolidContact.createFromRdf(contact)
        }

    override suspend fun setContactPhoto(
        ownerWebId: String, contactUri: String, photo: ByteArray, contentType: String,
    ): SolidResult<SolidContact> = runResult { SetPhotoOperation(this, ownerWebId, contactUri, photo, contentType)() }

    override suspend fun removeContactPhoto(ownerWebId: String, contactUri: String): SolidResult<SolidContact> = runResult {
        var oldPhotoUri: String? = null
        // The block reports a change only when a photo was set, so a contact without one is not
        // rewritten. oldPhotoUri keeps the URI so the file can be deleted afterwards.
        val updated = pod.solidResourceManager.casUpdate(ownerWebId, read = { RemovePhotoReader(this, ownerWebId, contactUri)() }) {
            oldPhotoUri = it.photoUrl
            it.setPhoto(null)
            oldPhotoUri != null
        }.getOrThrow()
        // The photo file is deleted only after the contact stops linking to it. A failed delete
        // still leaves the contact updated.
        oldPhotoUri?.let { deleteTolerant(ownerWebId, it) }
        SolidContact.createFromRdf(updated)
    }

    /**
     * Not wrapped in runResult, because read already returns a SolidResult.
     */
    override suspend fun getContactPhoto(ownerWebId: String, photoUri: String): SolidResult<NonRDFResource> =
        pod.solidResourceManager.read(ownerWebId, photoUri, NonRDFResource::class.java)

    override suspend fun findContactByWebId(ownerWebId: String, webId: String): SolidResult<ContactMatch> =
        runResult { FindByWebIdSearch(this, ownerWebId, webId)() }

    /** Every contact of the address book's people index, read in parallel. */
    internal suspend fun fetchAll(ownerWebId: String, addressBookUri: String): List<SolidContact> {
        // Only contacts listed in the people index are fetched.
        val entries = pod.solidResourceManager.read(ownerWebId, pod.peopleIndex(addressBookUri), NameEmailIndexRDF::class.java)
            .getOrThrow().getContacts(addressBookUri)
        // coroutineScope makes the parallel reads children of this call. It returns when all of
        // them finish, and a failure in one cancels the others and is rethrown.
        return coroutineScope { FetchAllBlock(entries, this@ContactEngine, ownerWebId).invoke(this) }
    }

    /** The file extension for a photo of [contentType], with its dot; empty when unknown. */
    internal fun extensionFor(contentType: String): String = avatarExtension(contentType)

    /** Deletes [uri], ignoring a failure (a resource already gone, a container not empty). */
    internal suspend fun deleteTolerant(ownerWebId: String, uri: String) {
        // The result of runResult is dropped, so any exception is swallowed, not only the two
        // kinds named.
        runResult { pod.delete(ownerWebId, uri) }
    }
}
