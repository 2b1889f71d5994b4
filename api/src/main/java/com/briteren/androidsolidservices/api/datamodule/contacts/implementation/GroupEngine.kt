/*
 * Implements group create, read, delete and membership changes for an address book by combining
 * ContactsPodAccess calls, and each public method returns a SolidResult through runResult.
 * Creating a group stores the group resource, registers it in the address book's groups index,
 * adds the given contacts one at a time, and then rereads the group. Deleting a group edits the
 * index first and deletes the resource afterwards.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.datamodule.contacts.GroupStore
import com.briteren.androidsolidservices.shared.model.contacts.FullGroup
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupRDF
import com.briteren.androidsolidservices.shared.result.SolidResult
import java.util.UUID

class GroupEngine(private val pod: ContactsPodAccess) : GroupStore {

    override suspend fun create(
        ownerWebId: String,
        addressBookUri: String,
        title: String,
        contactUris: List<String>
    ): SolidResult<FullGroup> = runResult {
        val bookContainer = addressBookUri.substring(0, addressBookUri.lastIndexOf("/") + 1)
        pod.ensureContainer(ownerWebId, bookContainer + "Group/")
        // Each group file is named with a random UUID, so two groups with the same title get
        // different URIs.
        val groupUri = bookContainer + "Group/" + UUID.randomUUID() + ".ttl"
        val group = GroupRDF(groupUri, "application/ld+json", null, null).apply {
            this.title = title
            this.includesInAddressBook = addressBookUri
        }
        val created = pod.solidResourceManager.create(ownerWebId, group).getOrThrow()
        val bookIdentifier = pod.addressBook(ownerWebId, addressBookUri).identifier
        pod.updateGroupsIndex(ownerWebId, addressBookUri) { index ->
            index.addGroup(bookIdentifier, created)
            true
        }
        // Each contact is read and added in its own update, so if one fails, the earlier members
        // and the index entry stay.
        contactUris.forEach { contactUri ->
            val contact = pod.contact(ownerWebId, contactUri)
            addMemberInternal(ownerWebId, created.identifier, contact)
        }
        // The group is read again so the result includes the members added above.
        FullGroup.createFromRdf(pod.group(ownerWebId, created.identifier))
    }

    override suspend fun get(ownerWebId: String, groupUri: String): SolidResult<FullGroup> = runResult {
        FullGroup.createFromRdf(pod.group(ownerWebId, groupUri))
    }

    override suspend fun delete(
        ownerWebId: String,
        addressBookUri: String,
        groupUri: String
    ): SolidResult<FullGroup> = runResult {
        val group = pod.group(ownerWebId, groupUri)
        var removed = false
        pod.updateGroupsIndex(ownerWebId, addressBookUri) { index ->
            removed = index.removeGroup(groupUri)
            removed
        }
        // The resource is deleted only if removeGroup reported that the index listed it.
        if (removed) {
            pod.solidResourceManager.delete(ownerWebId, group).getOrThrow()
        }
        // The group was read before the deletion, so this returns its state from before it was
        // removed.
        FullGroup.createFromRdf(group)
    }

    override suspend fun addMember(ownerWebId: String, groupUri: String, contactUri: String): SolidResult<FullGroup> = runResult {
        val contact = pod.contact(ownerWebId, contactUri)
        addMemberInternal(ownerWebId, groupUri, contact)
        FullGroup.createFromRdf(pod.group(ownerWebId, groupUri))
    }

    override suspend fun removeMember(ownerWebId: String, groupUri: String, contactUri: String): SolidResult<FullGroup> = runResult {
        removeMemberInternal(ownerWebId, groupUri, contactUri)
        FullGroup.createFromRdf(pod.group(ownerWebId, groupUri))
    }

    // Helpers that update a group's member list

    internal suspend fun addMemberInternal(ownerWebId: String, groupUri: String, contact: ContactRDF) {
        pod.updateGroup(ownerWebId, groupUri) { group ->
            group.addMember(contact)
            true
        }
    }

    internal suspend fun removeMemberInternal(ownerWebId: String, groupUri: String, contactUri: String) {
        // The result of removeMember becomes the lambda's result, whereas addMemberInternal always
        // returns true.
        pod.updateGroup(ownerWebId, groupUri) { group -> group.removeMember(contactUri) }
    }
}
