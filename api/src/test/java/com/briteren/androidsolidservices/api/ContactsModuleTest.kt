/*
 * Exercises the contacts data module against a live local Solid server. Each test makes a fresh
 * person with TestPod and signs them in on the shared authenticator. It then drives address books,
 * contacts, photos, WebID lookup and groups through SolidContactsDataModule. Results are
 * SolidResult values: getOrThrow unwraps successes, and status casts a failure to read its HTTP
 * status. Every test uses a new person and pod, so tests share no pod state, but the person must
 * be signed in before the first module call.
 */
package com.briteren.androidsolidservices.api

import com.briteren.androidsolidservices.api.datamodule.contacts.SolidContactsDataModule
import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.shared.model.contacts.AddressBook
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.PhoneType
import com.briteren.androidsolidservices.shared.model.contacts.URLType
import com.briteren.androidsolidservices.shared.model.contacts.contactData
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.result.SolidResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsModuleTest {
    /**
     * A getter rather than a stored value, so getInstance runs on every access, always with the
     * run-wide TestPod.authenticator.
     */
    private val module get() = SolidContactsDataModule.getInstance(TestPod.authenticator)
    private val srm get() = SolidResourceManager.getInstance(TestPod.authenticator)

    /**
     * Creates a pod account and signs it in on the shared authenticator before returning, so the
     * caller's first module call is already authorised. runBlocking is needed because signIn
     * suspends and this helper does not.
     */
    private fun signedIn(): TestPod.Person = TestPod.newPerson().also { runBlocking { TestPod.signIn(it) } }

    /**
     * On a success result the cast throws ClassCastException, which fails the test just as a wrong
     * status would.
     */
    private fun status(result: SolidResult<*>) = (result as SolidResult.Failure).error.status

    @Test
    fun addressBooksAreEnsuredCreatedListedRenamedAndDeleted() = runBlocking {
        val person = signedIn()
        val books = module.books
        val default = books.ensureDefault(person.webId, title = "Mine").getOrThrow()
        // A second ensureDefault, this time without a title, must return an equal book, so the
        // call finds the existing default instead of making another.
        assertEquals(default, books.ensureDefault(person.webId).getOrThrow())
        // The default book is placed under the pod's datamodule/contacts/ container.
        assertTrue(default.uri.startsWith("${person.pod}datamodule/contacts/"))
        val public = books.create(person.webId, "Public", isPrivate = false).getOrThrow()
        // Compared as sets, so the order in which list returns the books does not matter.
        assertEquals(setOf(default.uri, public.uri), books.list(person.webId).getOrThrow().map(AddressBook::uri).toSet())
        assertEquals("Public", books.get(person.webId, public.uri).getOrThrow().title)
        assertEquals("Shared", books.rename(person.webId, public.uri, "Shared").getOrThrow().title)
        // With an explicit container, ensureContainer answers with that container's resource,
        // whose identifier is the URI passed in.
        assertEquals("${person.pod}other/", books.ensureContainer(person.webId, container = "${person.pod}other/").getOrThrow().identifier)
        // delete returns the book as it was just before removal, which is why it carries the
        // renamed title.
        assertEquals("Shared", books.delete(person.webId, public.uri).getOrThrow().title)
        assertEquals(listOf(default.uri), books.list(person.webId).getOrThrow().map(AddressBook::uri))
        // After deletion, reading the book fails with 404 rather than returning an empty book.
        assertEquals(404, status(books.get(person.webId, public.uri)))
    }

    @Test
    fun contactsAreCreatedListedUpdatedAndDeleted() = runBlocking {
        val person = signedIn()
        val book = module.books.ensureDefault(person.webId).getOrThrow()
        val group = module.groups.create(person.webId, book.uri, "Friends", emptyList()).getOrThrow()
        val data = contactData {
            name { given = "Ann"; family = "Lee" }
            phone("+32 12", PhoneType.CELL)
            email("ann@example.org")
            // The URL keeps a space inside it, and the equality check below requires it to survive
            // the round trip unchanged.
            url(URLType.Homepage, "https://ann.example/a b")
        }
        val ann = module.contacts.createContact(person.webId, book.uri, data, listOf(group.uri)).getOrThrow()
        // The stored contact equals the input except for two things: fullName is filled in from
        // given and family as "Ann Lee", and a uid is assigned, which is cleared before comparing.
        assertEquals(data.copy(fullName = "Ann Lee"), ann.data.copy(uid = null))
        // The book URI is cut before index.ttl to get its folder, so a book at X/index.ttl must
        // give a contact at X/Person/<one segment>/index.ttl#this.
        assertTrue(ann.uri.matches(Regex("${book.uri.substringBefore("index.ttl")}Person/[^/]+/index.ttl#this")))
        // Passing the group's URI at creation makes the new contact a member of that group.
        assertEquals(listOf(ann.uri), module.groups.get(person.webId, group.uri).getOrThrow().members.map { it.uri })

        assertEquals(listOf(ann), module.contacts.listContacts(person.webId, book.uri).getOrThrow())
        assertEquals(ann, module.contacts.getContact(person.webId, ann.uri).getOrThrow())
        // An update holding only fullName still keeps the existing uid. The new name then shows up
        // both in the book's contact list and in the group's member list.
        val renamed = module.contacts.updateContact(person.webId, book.uri, ann.uri, ContactData(fullName = "Annie")).getOrThrow()
        assertEquals(ann.data.uid, renamed.data.uid)
        assertEquals(listOf("Annie"), module.books.get(person.webId, book.uri).getOrThrow().contacts.map { it.name })
        assertEquals(listOf("Annie"), module.groups.get(person.webId, group.uri).getOrThrow().members.map { it.name })

        // deleteContact returns the last state of the contact, the renamed one.
        assertEquals(renamed, module.contacts.deleteContact(person.webId, book.uri, ann.uri).getOrThrow())
        assertEquals(emptyList<Any>(), module.contacts.listContacts(person.webId, book.uri).getOrThrow())
        assertEquals(404, status(module.contacts.getContact(person.webId, ann.uri)))
        // Deleting a contact also drops it from the group that listed it.
        assertEquals(emptyList<Any>(), module.groups.get(person.webId, group.uri).getOrThrow().members)

        // A full name made only of a space counts as no name. Creation fails with a message about
        // needing at least a name, and the book's contact list stays empty afterwards.
        val empty = module.contacts.createContact(person.webId, book.uri, ContactData(fullName = " "))
        assertTrue((empty as SolidResult.Failure).error.message.contains("at least a name"))
        assertEquals(emptyList<Any>(), module.books.get(person.webId, book.uri).getOrThrow().contacts)
    }

    @Test
    fun photosAreSetReplacedReadAndRemoved() = runBlocking {
        val person = signedIn()
        val book = module.books.ensureDefault(person.webId).getOrThrow()
        // A contact with only an email and no name is accepted, unlike the blank-name case above.
        val contact = module.contacts.createContact(person.webId, book.uri, ContactData(emails = listOf("b@example.org"))).getOrThrow()
        val png = module.contacts.setContactPhoto(person.webId, contact.uri, byteArrayOf(1), "image/png").getOrThrow()
        // The photo file sits beside the contact's index.ttl and is named from the content type;
        // for example, image/png gives photo.png.
        assertEquals(contact.uri.substringBefore("index.ttl#this") + "photo.png", png.photoUrl)
        val jpg = module.contacts.setContactPhoto(person.webId, contact.uri, byteArrayOf(2, 3), "image/jpeg").getOrThrow()
        // Setting a JPEG replaces the PNG, so the old photo.png now reads as 404.
        assertEquals(404, status(srm.read(person.webId, png.photoUrl!!, NonRDFResource::class.java)))
        val photo = module.contacts.getContactPhoto(person.webId, jpg.photoUrl!!).getOrThrow()
        assertArrayEquals(byteArrayOf(2, 3), photo.entity.readBytes())
        assertEquals("image/jpeg", photo.contentType)
        // Removing the photo clears photoUrl on the returned contact and deletes the stored file,
        // as the 404 below shows.
        assertNull(module.contacts.removeContactPhoto(person.webId, contact.uri).getOrThrow().photoUrl)
        assertEquals(404, status(srm.read(person.webId, jpg.photoUrl!!, NonRDFResource::class.java)))
    }

    @Test
    fun contactsAreFoundByWebId() = runBlocking {
        val person = signedIn()
        val book = module.books.create(person.webId, "Public", isPrivate = false).getOrThrow()
        val bob = module.contacts.createContact(person.webId, book.uri,
            ContactData(fullName = "Bob", urls = listOf(com.briteren.androidsolidservices.shared.model.contacts.UrlEntry(URLType.WebId, "https://bob.example/card#me")))).getOrThrow()
        // The WebID is passed with spaces around it and still matches, so leading and trailing
        // spaces are ignored.
        val match = module.contacts.findContactByWebId(person.webId, " https://bob.example/card#me ").getOrThrow()
        assertEquals(bob, match.contact)
        assertEquals(book.uri, match.addressBookUri)
        // No match is a success with both fields null, not a failure.
        val none = module.contacts.findContactByWebId(person.webId, "https://nobody.example/card#me").getOrThrow()
        assertNull(none.contact)
        assertNull(none.addressBookUri)
    }

    @Test
    fun groupsAreCreatedReadChangedAndDeleted() = runBlocking {
        val person = signedIn()
        val book = module.books.ensureDefault(person.webId).getOrThrow()
        // Destructuring takes the first two created contacts, named A and B.
        val (a, b) = listOf("A", "B").map { module.contacts.createContact(person.webId, book.uri, ContactData(fullName = it)).getOrThrow() }
        val group = module.groups.create(person.webId, book.uri, "Team", listOf(a.uri)).getOrThrow()
        assertEquals(book.uri, group.addressBookUri)
        assertEquals(listOf("A"), group.members.map { it.name })
        assertEquals(group, module.groups.get(person.webId, group.uri).getOrThrow())
        // addMember and removeMember each return the whole updated group, and members appear in
        // the order they were added.
        assertEquals(listOf("A", "B"), module.groups.addMember(person.webId, group.uri, b.uri).getOrThrow().members.map { it.name })
        assertEquals(listOf("B"), module.groups.removeMember(person.webId, group.uri, a.uri).getOrThrow().members.map { it.name })
        assertEquals(listOf("Team"), module.books.get(person.webId, book.uri).getOrThrow().groups.map { it.name })
        // Deleting the group takes it out of the book's group list, and a later read gives 404.
        assertEquals("Team", module.groups.delete(person.webId, book.uri, group.uri).getOrThrow().name)
        assertEquals(emptyList<Any>(), module.books.get(person.webId, book.uri).getOrThrow().groups)
        assertEquals(404, status(module.groups.get(person.webId, group.uri)))
    }
}
