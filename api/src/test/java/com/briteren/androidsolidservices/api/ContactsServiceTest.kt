/*
 * Drives every operation of the contacts service through its binder interface, the way another app
 * would. The service is built with Robolectric and its binder is wrapped in Remote, so asInterface
 * returns a Proxy that parcels every argument and result. Each operation gets a callback stub
 * whose onSuccess or onError completes a future, which call and answer wait on. The steps run in
 * order on one signed-in person's pod, each using URIs returned by earlier steps. The test ends
 * with failure cases and a check that the manifest declares the service.
 */
package com.briteren.androidsolidservices.api

import android.content.Intent
import android.os.IBinder
import android.os.Parcelable
import com.briteren.androidsolidservices.api.service.SolidContactsService
import com.briteren.androidsolidservices.shared.IASSParcelableCallback
import com.briteren.androidsolidservices.shared.model.contacts.AddressBook
import com.briteren.androidsolidservices.shared.model.contacts.AddressBookList
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.ContactMatch
import com.briteren.androidsolidservices.shared.model.contacts.FullGroup
import com.briteren.androidsolidservices.shared.model.contacts.IASSContactsModuleInterface
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.model.contacts.SolidContactList
import com.briteren.androidsolidservices.shared.model.contacts.URLType
import com.briteren.androidsolidservices.shared.model.contacts.UrlEntry
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsServiceTest {

    /** Hides the service's local interface, so calls go through the Proxy and its parcels. */
    private class Remote(private val binder: IBinder) : IBinder by binder {
        /**
         * Returning null makes asInterface build a Proxy instead of handing back the service
         * object itself.
         */
        override fun queryLocalInterface(descriptor: String) = null
    }

    /**
     * An onError answer is rethrown by getOrThrow, and a result of another type throws
     * ClassCastException.
     */
    private inline fun <reified T : Parcelable> call(noinline operation: (IASSParcelableCallback) -> Unit): T =
        answer(operation).getOrThrow() as T

    private fun answer(operation: (IASSParcelableCallback) -> Unit): Result<Parcelable?> {
        // The callback may fire on another thread or before the operation returns, and the future
        // handles both. get throws TimeoutException if neither method is called within 60 seconds.
        val outcome = CompletableFuture<Result<Parcelable?>>()
        operation(object : IASSParcelableCallback.Stub() {
            override fun onSuccess(result: Parcelable?) { outcome.complete(Result.success(result)) }
            // onError's message is wrapped in an IllegalStateException so callers can check its
            // text.
            override fun onError(message: String?) { outcome.complete(Result.failure(IllegalStateException(message))) }
        })
        return outcome.get(60, TimeUnit.SECONDS)
    }

    @Test
    fun everyOperationAnswersThroughTheCallback() {
        val person = TestPod.newPerson()
        runBlocking { TestPod.signIn(person) }
        // The service is only created, then onBind is called directly with an empty Intent.
        val binder = Robolectric.buildService(SolidContactsService::class.java).create().get().onBind(Intent())
        val service = IASSContactsModuleInterface.Stub.asInterface(Remote(binder))
        val me = person.webId

        // The null arguments here and below cross the parcels as nulls, so the service must accept
        // them.
        val book = call<AddressBook> { service.ensureDefaultAddressBook(me, null, "Friends", it) }
        val container = "${person.pod}datamodule/contacts/"
        // With no container given, the answer is the pod's datamodule/contacts/ container.
        assertEquals(container, call<SolidRDFResource> { service.ensureAddressBookContainer(me, null, null, it) }.identifier)
        val other = call<AddressBook> { service.createAddressBook(me, "Other", false, null, container, it) }
        assertEquals("Renamed", call<AddressBook> { service.renameAddressBook(me, other.uri, "Renamed", it) }.title)
        // Two books exist at this point: the default one and Other.
        assertEquals(2, call<AddressBookList> { service.listAddressBooks(me, it) }.addressBooks.size)
        call<AddressBook> { service.deleteAddressBook(me, other.uri, it) }
        assertEquals("Friends", call<AddressBook> { service.getAddressBook(me, book.uri, it) }.title)

        val carol = call<SolidContact> {
            service.createContact(me, book.uri, ContactData(fullName = "Carol", urls = listOf(UrlEntry(URLType.WebId, "https://carol.example/#i"))), null, it)
        }
        // dan passes an empty group list where carol passed null, so both forms cross the parcel
        // boundary.
        val dan = call<SolidContact> { service.createContact(me, book.uri, ContactData(emails = listOf("dan@example.org")), emptyList(), it) }
        assertEquals("Caroline", call<SolidContact> { service.updateContact(me, book.uri, carol.uri, carol.data.copy(fullName = "Caroline"), it) }.data.fullName)
        assertEquals("Caroline", call<SolidContact> { service.getContact(me, carol.uri, it) }.data.fullName)
        assertEquals(2, call<SolidContactList> { service.listContacts(me, book.uri, it) }.contacts.size)

        val photo = call<SolidContact> { service.setContactPhoto(me, carol.uri, byteArrayOf(7), "image/png", it) }.photoUrl!!
        // The photo's bytes are read back through the NonRDFResource's entity.
        assertArrayEquals(byteArrayOf(7), call<NonRDFResource> { service.getContactPhoto(me, photo, it) }.entity.readBytes())
        assertEquals(null, call<SolidContact> { service.removeContactPhoto(me, carol.uri, it) }.photoUrl)
        assertEquals(carol.uri, call<ContactMatch> { service.findContactByWebId(me, "https://carol.example/#i", it) }.contact?.uri)

        val group = call<FullGroup> { service.createGroup(me, book.uri, "Team", listOf(carol.uri), it) }
        assertEquals(2, call<FullGroup> { service.addGroupMember(me, group.uri, dan.uri, it) }.members.size)
        // Removing dan leaves only carol, who joined when the group was created.
        assertEquals(1, call<FullGroup> { service.removeGroupMember(me, group.uri, dan.uri, it) }.members.size)
        assertEquals("Team", call<FullGroup> { service.getGroup(me, group.uri, it) }.name)
        call<FullGroup> { service.deleteGroup(me, book.uri, group.uri, it) }
        assertEquals(dan.uri, call<SolidContact> { service.deleteContact(me, book.uri, dan.uri, it) }.uri)

        // An empty ContactData is refused, and the refusal arrives through onError with its
        // message.
        val empty = answer { service.createContact(me, book.uri, ContactData(), null, it) }.exceptionOrNull()
        assertTrue(empty!!.message!!.contains("at least a name"))
        // A WebID that was never signed in makes listAddressBooks fail through onError.
        assertTrue(answer { service.listAddressBooks("https://stranger.example/#me", it) }.isFailure)
        // Reads the manifest relative to the working directory and checks that it declares the
        // service by its relative class name.
        assertTrue(File("src/main/AndroidManifest.xml").readText().contains("android:name=\".service.SolidContactsService\""))
    }
}
