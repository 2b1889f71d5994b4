/*
 * Runs contact work and converts thrown exceptions into a failed result. ContactsPodAccess is the
 * pod work the contact engines share: containers, the address book's documents and indexes, the
 * person's storage and type indexes.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.contacts.Group
import com.briteren.androidsolidservices.shared.model.profile.WebId
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.model.typeindex.PrivateTypeIndex
import com.briteren.androidsolidservices.shared.model.typeindex.PublicTypeIndex
import com.briteren.androidsolidservices.shared.model.typeindex.SettingTypeIndex
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupsIndexRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.NameEmailIndexRDF
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidResult
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException

/** Runs [block] and wraps its result or failure in [SolidResult]; cancellation is rethrown. */
internal suspend fun <T> runResult(block: suspend () -> T): SolidResult<T> = try {
    SolidResult.Success(block())
} catch (e: CancellationException) {
    // Rethrown so coroutine cancellation still propagates instead of becoming an ordinary Failure.
    throw e
} catch (e: Exception) {
    SolidResult.Failure(SolidError.fromThrowable(e))
}

class ContactsPodAccess(val solidResourceManager: SolidResourceManager) {

    /** Creates the container [uri] (ending in '/') unless it exists, and returns it. */
    suspend fun ensureContainer(webId: String, uri: String): SolidRDFResource {
        val existing = solidResourceManager.read(webId, uri, SolidRDFResource::class.java)
        if (existing is SolidResult.Success || (existing as SolidResult.Failure).error.status != 404) {
            return existing.getOrThrow()
        }
        solidResourceManager.putRaw(webId, uri, "text/turtle", ByteArray(0), null, CONTAINER_LINK).getOrThrow()
        return solidResourceManager.read(webId, uri, SolidRDFResource::class.java).getOrThrow()
    }

    suspend fun addressBook(webId: String, uri: String): SolidRDFResource =
        solidResourceManager.read(webId, uri, SolidRDFResource::class.java).getOrThrow()

    suspend fun contact(webId: String, uri: String): ContactRDF =
        solidResourceManager.read(webId, uri, ContactRDF::class.java).getOrThrow()

    suspend fun group(webId: String, uri: String): GroupRDF =
        solidResourceManager.read(webId, uri, GroupRDF::class.java).getOrThrow()

    suspend fun updateGroup(webId: String, groupUri: String, mutate: (GroupRDF) -> Boolean): GroupRDF =
        update(webId, groupUri, GroupRDF::class.java, mutate)

    /** Updates the people index of the address book [addressBookUri]. */
    suspend fun updatePeopleIndex(webId: String, addressBookUri: String, mutate: (NameEmailIndexRDF) -> Boolean) =
        update(webId, peopleIndex(addressBookUri), NameEmailIndexRDF::class.java, mutate)

    /** Updates the groups index of the address book [addressBookUri]. */
    suspend fun updateGroupsIndex(webId: String, addressBookUri: String, mutate: (GroupsIndexRDF) -> Boolean) =
        update(webId, groupsIndex(addressBookUri), GroupsIndexRDF::class.java, mutate)

    /** Stores [newName] as the contact's name in the people index and in the groups that list it. */
    suspend fun refreshCachedName(webId: String, addressBookUri: String, contactUri: String, newName: String) {
        updatePeopleIndex(webId, addressBookUri) { it.updateContactName(contactUri, newName) }
        groups(webId, addressBookUri).forEach { group -> updateGroup(webId, group.uri) { it.renameMember(contactUri, newName) } }
    }

    /** The groups of the address book [addressBookUri], from its groups index. */
    suspend fun groups(webId: String, addressBookUri: String): List<Group> =
        solidResourceManager.read(webId, groupsIndex(addressBookUri), GroupsIndexRDF::class.java).getOrThrow().getGroups(addressBookUri)

    suspend fun privateTypeIndex(webId: String): PrivateTypeIndex =
        typeIndex(webId, PrivateTypeIndex::class.java, WebId::privateTypeIndex, "privateTypeIndex") {
            PrivateTypeIndex(it, "text/turtle", null, null)
        }

    suspend fun publicTypeIndex(webId: String): PublicTypeIndex =
        typeIndex(webId, PublicTypeIndex::class.java, WebId::publicTypeIndex, "publicTypeIndex") {
            PublicTypeIndex(it, "text/turtle", null, null)
        }

    /** Updates the private or the public type index. */
    suspend fun updateTypeIndex(webId: String, isPrivate: Boolean, mutate: (SettingTypeIndex) -> Boolean) {
        if (isPrivate) {
            update(webId, privateTypeIndex(webId).identifier, PrivateTypeIndex::class.java, mutate)
        } else {
            update(webId, publicTypeIndex(webId).identifier, PublicTypeIndex::class.java, mutate)
        }
    }

    /**
     * The person's storage: the profile's `pim:storage`, else the nearest container above the
     * profile that the server types as a storage.
     */
    suspend fun storage(webId: String): String {
        profile(webId).storage?.let { return it }
        var container = webId.substringBefore('#').substringBeforeLast('/') + "/"
        while (container.count { it == '/' } > 2) {
            val read = solidResourceManager.read(webId, container, SolidRDFResource::class.java).getOrNull()
            if (read?.headers?.values("Link")?.any { STORAGE_TYPE in it && "rel=\"type\"" in it } == true) return container
            container = container.dropLast(1).substringBeforeLast('/') + "/"
        }
        throw IllegalStateException("No storage found for $webId")
    }

    /** Deletes the container [uri] with everything below it. */
    suspend fun deleteContainer(webId: String, uri: String) {
        val container = solidResourceManager.read(webId, uri, SolidRDFResource::class.java).getOrThrow()
        container.quads.filter { it.subject == uri && it.predicate == LDP_CONTAINS }.forEach {
            if (it.`object`.endsWith('/')) deleteContainer(webId, it.`object`) else delete(webId, it.`object`)
        }
        solidResourceManager.delete(webId, container).getOrThrow()
    }

    /** Deletes the resource [uri]. */
    suspend fun delete(webId: String, uri: String) {
        solidResourceManager.delete(webId, NonRDFResource(uri, "", ByteArrayInputStream(ByteArray(0)))).getOrThrow()
    }

    private suspend fun profile(webId: String): WebId =
        solidResourceManager.read(webId, webId, WebId::class.java).getOrThrow()

    private suspend fun <T : RDFResource> update(webId: String, uri: String, clazz: Class<T>, mutate: (T) -> Boolean): T =
        solidResourceManager.casUpdate(webId, read = { solidResourceManager.read(webId, uri, clazz) }, mutate).getOrThrow()

    /**
     * The type index the profile links through [link]; one that is not linked yet is created in
     * the storage's settings, typed with setTypes, and linked from the profile.
     */
    private suspend fun <T : SettingTypeIndex> typeIndex(
        webId: String, clazz: Class<T>, link: (WebId) -> String?, name: String, newIndex: (String) -> T,
    ): T {
        link(profile(webId))?.let { return solidResourceManager.read(webId, it, clazz).getOrThrow() }
        val uri = "${storage(webId)}settings/$name.ttl"
        val index = newIndex(uri).apply { setTypes() }
        val created = solidResourceManager.create(webId, index)
        if (created is SolidResult.Failure && created.error.status != 412) created.getOrThrow()
        solidResourceManager.patch(webId, webId.substringBefore('#'), N3Patch.build {
            insert(webId, "http://www.w3.org/ns/solid/terms#$name", uri)
        }).getOrThrow()
        return solidResourceManager.read(webId, uri, clazz).getOrThrow()
    }

    /** The container of the address book [addressBookUri], and its two index documents. */
    internal fun bookContainer(addressBookUri: String) = addressBookUri.substring(0, addressBookUri.lastIndexOf("/") + 1)
    internal fun peopleIndex(addressBookUri: String) = bookContainer(addressBookUri) + "people.ttl"
    internal fun groupsIndex(addressBookUri: String) = bookContainer(addressBookUri) + "groups.ttl"

    private companion object {
        const val CONTAINER_LINK = "<http://www.w3.org/ns/ldp#BasicContainer>; rel=\"type\""
        const val STORAGE_TYPE = "http://www.w3.org/ns/pim/space#Storage"
        const val LDP_CONTAINS = "http://www.w3.org/ns/ldp#contains"
    }
}
