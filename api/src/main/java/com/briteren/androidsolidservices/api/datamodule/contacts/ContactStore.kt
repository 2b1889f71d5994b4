package com.briteren.androidsolidservices.api.datamodule.contacts

import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.ContactMatch
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.result.SolidResult

/** Contacts of [ownerWebId]'s address books, and their photos. */
interface ContactStore {
    suspend fun getContact(ownerWebId: String, contactUri: String): SolidResult<SolidContact>
    suspend fun listContacts(ownerWebId: String, addressBookUri: String): SolidResult<List<SolidContact>>
    /** Creates a contact in the address book and adds it to [groupUris]. */
    suspend fun createContact(
        ownerWebId: String, addressBookUri: String, data: ContactData, groupUris: List<String> = emptyList(),
    ): SolidResult<SolidContact>
    suspend fun updateContact(ownerWebId: String, addressBookUri: String, contactUri: String, data: ContactData): SolidResult<SolidContact>
    /** Deletes the contact and its photo; returns it as it was. */
    suspend fun deleteContact(ownerWebId: String, addressBookUri: String, contactUri: String): SolidResult<SolidContact>
    suspend fun setContactPhoto(ownerWebId: String, contactUri: String, photo: ByteArray, contentType: String): SolidResult<SolidContact>
    suspend fun removeContactPhoto(ownerWebId: String, contactUri: String): SolidResult<SolidContact>
    suspend fun getContactPhoto(ownerWebId: String, photoUri: String): SolidResult<NonRDFResource>
    /** The first contact whose WebID is [webId], with its address book; empty when none. */
    suspend fun findContactByWebId(ownerWebId: String, webId: String): SolidResult<ContactMatch>
}
