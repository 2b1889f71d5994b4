/*
 * Declares the group operations over a person's address books. Each one answers with the group as
 * a FullGroup inside a SolidResult, so a failure comes back as a value.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts

import com.briteren.androidsolidservices.shared.model.contacts.FullGroup
import com.briteren.androidsolidservices.shared.result.SolidResult

/** Groups of contacts in [ownerWebId]'s address books. */
interface GroupStore {
    suspend fun create(ownerWebId: String, addressBookUri: String, title: String, contactUris: List<String>): SolidResult<FullGroup>
    suspend fun get(ownerWebId: String, groupUri: String): SolidResult<FullGroup>
    /** Deletes the group; returns it as it was. */
    suspend fun delete(ownerWebId: String, addressBookUri: String, groupUri: String): SolidResult<FullGroup>
    /**
     * Member edits name only the group and the contact, not the address book.
     */
    suspend fun addMember(ownerWebId: String, groupUri: String, contactUri: String): SolidResult<FullGroup>
    suspend fun removeMember(ownerWebId: String, groupUri: String, contactUri: String): SolidResult<FullGroup>
}
