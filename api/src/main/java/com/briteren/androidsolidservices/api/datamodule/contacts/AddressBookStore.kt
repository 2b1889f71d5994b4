package com.briteren.androidsolidservices.api.datamodule.contacts

import com.briteren.androidsolidservices.shared.model.contacts.AddressBook
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.result.SolidResult

/**
 * Address books of [ownerWebId]'s pod. A null storage means the person's storage; a null
 * container means the contacts data module's default container in it.
 */
interface AddressBookStore {
    /** The address books registered in the private and the public type index. */
    suspend fun list(ownerWebId: String): SolidResult<List<AddressBook>>
    /** Makes sure the container for address books exists, and returns it. */
    suspend fun ensureContainer(ownerWebId: String, storage: String? = null, container: String? = null): SolidResult<SolidRDFResource>
    suspend fun get(ownerWebId: String, addressBookUri: String): SolidResult<AddressBook>
    /** Creates an address book, registered in the private or the public type index. */
    suspend fun create(
        ownerWebId: String, title: String, isPrivate: Boolean = true,
        storage: String? = null, container: String? = null,
    ): SolidResult<AddressBook>
    suspend fun rename(ownerWebId: String, addressBookUri: String, newName: String): SolidResult<AddressBook>
    /** Deletes the address book with everything in it; returns it as it was. */
    suspend fun delete(ownerWebId: String, addressBookUri: String): SolidResult<AddressBook>
    /** The first private address book, created with [title] when there is none. */
    suspend fun ensureDefault(ownerWebId: String, storage: String? = null, title: String? = null): SolidResult<AddressBook>
}
