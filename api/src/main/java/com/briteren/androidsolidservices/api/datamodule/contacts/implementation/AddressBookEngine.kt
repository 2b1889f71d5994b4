/*
 * The address book store. An address book lives in a container of its own: its document
 * (index.ttl#this, with its title and links to its indexes), a people index (people.ttl), a
 * groups index (groups.ttl), and the Person/ and Group/ folders. It is registered in the private
 * or the public type index.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.datamodule.contacts.AddressBookStore
import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.contacts.AddressBook
import com.briteren.androidsolidservices.shared.model.datamodule.DATA_MODULE_ROOT
import com.briteren.androidsolidservices.shared.model.datamodule.DataModuleId
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupsIndexRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.NameEmailIndexRDF
import com.briteren.androidsolidservices.shared.result.SolidResult
import java.util.UUID

/**
 * Every public method except ensureDefault runs inside runResult, so a getOrThrow failure anywhere
 * becomes a Failure. create, rename and get answer by re-reading the book through read.
 */
class AddressBookEngine(private val pod: ContactsPodAccess) : AddressBookStore {

    /**
     * distinct makes a book registered in both type indexes be read only once. Books are read one
     * after another, and any failed read fails the whole list.
     */
    override suspend fun list(ownerWebId: String): SolidResult<List<AddressBook>> = runResult {
        (pod.privateTypeIndex(ownerWebId).addressBooks + pod.publicTypeIndex(ownerWebId).addressBooks)
            .distinct()
            .map { read(ownerWebId, it) }
    }

    override suspend fun ensureContainer(ownerWebId: String, storage: String?, container: String?): SolidResult<SolidRDFResource> =
        runResult { pod.ensureContainer(ownerWebId, container?.withSlash() ?: defaultContainer(ownerWebId, storage)) }

    override suspend fun get(ownerWebId: String, addressBookUri: String): SolidResult<AddressBook> =
        runResult { read(ownerWebId, addressBookUri) }

    override suspend fun create(
        ownerWebId: String, title: String, isPrivate: Boolean, storage: String?, container: String?,
    ): SolidResult<AddressBook> = runResult {
        // Each book gets a new UUID folder under the container, so two books with the same title
        // never collide. A container given without a trailing '/' gets one added first.
        val bookContainer = (container?.withSlash() ?: defaultContainer(ownerWebId, storage)) + UUID.randomUUID() + "/"
        // The book's folder is made before anything is written into it.
        pod.ensureContainer(ownerWebId, bookContainer)
        val bookUri = "${bookContainer}index.ttl#this"
        val book = SolidRDFResource(bookUri, "text/turtle", null, null).apply {
            addQuad(bookUri, TYPE, "${VCARD}AddressBook")
            addQuadLiteral(bookUri, TITLE, title, XSD_STRING)
            addQuad(bookUri, "${VCARD}nameEmailIndex", "${bookContainer}people.ttl")
            addQuad(bookUri, "${VCARD}groupIndex", "${bookContainer}groups.ttl")
        }
        val srm = pod.solidResourceManager
        // Writes the book document, then the people and groups indexes, then the type index. Each
        // getOrThrow stops at the first failure, so a book is registered only after all three
        // exist.
        srm.create(ownerWebId, book).getOrThrow()
        srm.create(ownerWebId, NameEmailIndexRDF("${bookContainer}people.ttl", "text/turtle")).getOrThrow()
        srm.create(ownerWebId, GroupsIndexRDF("${bookContainer}groups.ttl", "text/turtle")).getOrThrow()
        pod.updateTypeIndex(ownerWebId, isPrivate) {
            it.register("${VCARD}AddressBook", bookUri)
            true
        }
        read(ownerWebId, bookUri)
    }

    override suspend fun rename(ownerWebId: String, addressBookUri: String, newName: String): SolidResult<AddressBook> =
        runResult {
            pod.solidResourceManager.casUpdate(ownerWebId, read = {
                pod.solidResourceManager.read(ownerWebId, addressBookUri, SolidRDFResource::class.java)
            }) {
                it.addQuadLiteral(addressBookUri, TITLE, newName, XSD_STRING)
                true
            }.getOrThrow()
            read(ownerWebId, addressBookUri)
        }

    override suspend fun delete(ownerWebId: String, addressBookUri: String): SolidResult<AddressBook> = runResult {
        val book = read(ownerWebId, addressBookUri)
        // The book may be registered in either index, so both are cleaned. unregister's result is
        // handed back as the block's answer.
        listOf(true, false).forEach { isPrivate -> pod.updateTypeIndex(ownerWebId, isPrivate) { it.unregister(addressBookUri) } }
        // The whole folder goes, with the document, both indexes and the Person/ and Group/
        // folders.
        pod.deleteContainer(ownerWebId, pod.bookContainer(addressBookUri))
        book
    }

    /**
     * Not wrapped in runResult, since create and get already return results. A failed type index
     * read is returned as it is; only a successful read that finds no book leads to creating one,
     * titled DEFAULT_TITLE when title is null.
     */
    override suspend fun ensureDefault(ownerWebId: String, storage: String?, title: String?): SolidResult<AddressBook> {
        val existing = runResult { pod.privateTypeIndex(ownerWebId).addressBooks.firstOrNull() }
        return when (val uri = existing.getOrNull()) {
            null -> if (existing is SolidResult.Failure) existing else create(ownerWebId, title ?: DEFAULT_TITLE, true, storage, null)
            else -> get(ownerWebId, uri)
        }
    }

    /**
     * A document without a title gives an empty string. Contacts and groups come from the people
     * and groups indexes found through pod, and any failed read throws.
     */
    private suspend fun read(ownerWebId: String, addressBookUri: String): AddressBook {
        val book = pod.addressBook(ownerWebId, addressBookUri)
        val srm = pod.solidResourceManager
        return AddressBook(
            uri = addressBookUri,
            title = book.findPropertyForSubject(addressBookUri, TITLE) ?: "",
            contacts = srm.read(ownerWebId, pod.peopleIndex(addressBookUri), NameEmailIndexRDF::class.java).getOrThrow().getContacts(addressBookUri),
            groups = srm.read(ownerWebId, pod.groupsIndex(addressBookUri), GroupsIndexRDF::class.java).getOrThrow().getGroups(addressBookUri),
        )
    }

    /** `<storage>datamodule/contacts/`: the data module's default container. */
    private suspend fun defaultContainer(ownerWebId: String, storage: String?): String =
        (storage ?: pod.storage(ownerWebId)).withSlash() + DATA_MODULE_ROOT + DataModuleId.CONTACTS + "/"

    /**
     * Leaves a URI that already ends in '/' unchanged, so 'a/' and 'a' both become 'a/'.
     */
    private fun String.withSlash() = if (endsWith('/')) this else "$this/"

    /**
     * Vocabulary URIs that are written into the book document and read from it.
     */
    private companion object {
        const val VCARD = "http://www.w3.org/2006/vcard/ns#"
        const val TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"
        const val TITLE = "http://purl.org/dc/terms/title"
        const val XSD_STRING = "http://www.w3.org/2001/XMLSchema#string"
        const val DEFAULT_TITLE = "Contacts"
    }
}
