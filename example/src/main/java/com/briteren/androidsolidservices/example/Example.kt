/*
 * An app that uses the library, with Robolectric as its Android host and the local Solid server
 * as the person's pod: it signs a new person in, binds the contacts service and calls it through
 * IASSContactsModuleInterface, then uses the tickets module and the profile operations, printing
 * what each call gives back.
 */
package com.briteren.androidsolidservices.example

import android.content.Intent
import android.os.Parcelable
import com.briteren.androidsolidservices.api.TestPod
import com.briteren.androidsolidservices.api.datamodule.tickets.SolidTicketsDataModule
import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.api.resource.readProfile
import com.briteren.androidsolidservices.api.resource.updateProfile
import com.briteren.androidsolidservices.api.service.SolidContactsService
import com.briteren.androidsolidservices.shared.IASSParcelableCallback
import com.briteren.androidsolidservices.shared.model.contacts.AddressBook
import com.briteren.androidsolidservices.shared.model.contacts.FullGroup
import com.briteren.androidsolidservices.shared.model.contacts.IASSContactsModuleInterface
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.model.contacts.URLType
import com.briteren.androidsolidservices.shared.model.contacts.contactData
import com.briteren.androidsolidservices.shared.model.tickets.NewTicket
import com.briteren.androidsolidservices.shared.model.tickets.TicketCategory
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Example {

    /** Calls the service and waits for its callback's answer. */
    private fun call(name: String, operation: (IASSParcelableCallback) -> Unit): Parcelable? {
        // Unlike the tests' helper, onError completes the future exceptionally, so get throws an
        // ExecutionException wrapping the IllegalStateException. A wait past 60 seconds throws
        // TimeoutException. Each answer is printed with the name of its call.
        val answer = CompletableFuture<Parcelable?>()
        operation(object : IASSParcelableCallback.Stub() {
            override fun onSuccess(result: Parcelable?) { answer.complete(result) }
            override fun onError(message: String?) { answer.completeExceptionally(IllegalStateException(message)) }
        })
        return answer.get(60, TimeUnit.SECONDS).also { println("$name -> $it") }
    }

    @Test
    fun run() = runBlocking {
        val person = TestPod.newPerson()
        TestPod.signIn(person)
        val me = person.webId
        println("signed in -> $me")

        // The binder is used as is, not wrapped as in ContactsServiceTest, so asInterface returns
        // the service's own Stub and the calls do not go through parcels.
        val service = IASSContactsModuleInterface.Stub.asInterface(
            Robolectric.buildService(SolidContactsService::class.java).create().get().onBind(Intent()))
        // The cast throws if the callback answers with another type.
        val book = call("ensureDefaultAddressBook") { service.ensureDefaultAddressBook(me, null, "Friends", it) } as AddressBook
        // Only the name parts are given; the contacts module fills in the full name from them.
        val data = contactData {
            name { given = "Ann"; family = "Lee" }
            email("ann@example.org")
            url(URLType.WebId, "https://ann.example/profile/card#me")
        }
        val ann = call("createContact") { service.createContact(me, book.uri, data, null, it) } as SolidContact
        // The photo goes on the contact just created; the answer is only printed.
        call("setContactPhoto") { service.setContactPhoto(me, ann.uri, byteArrayOf(1, 2, 3), "image/png", it) }
        // Finds Ann by the WebID entry added to her URLs above.
        call("findContactByWebId") { service.findContactByWebId(me, "https://ann.example/profile/card#me", it) }
        val group = call("createGroup") { service.createGroup(me, book.uri, "Family", listOf(ann.uri), it) } as FullGroup
        call("getGroup") { service.getGroup(me, group.uri, it) }
        call("listContacts") { service.listContacts(me, book.uri, it) }

        val tickets = SolidTicketsDataModule.getInstance(TestPod.authenticator).tickets
        // The printed values are SolidResult objects, not unwrapped, so a failure is printed
        // instead of thrown.
        println("tickets.create -> ${tickets.create(me, NewTicket("Concert", TicketCategory.EVENT, eventStart = "2027-05-01T20:00:00Z"))}")
        println("tickets.list -> ${tickets.list(me)}")

        val srm = SolidResourceManager.getInstance(TestPod.authenticator)
        // getOrThrow makes a failed profile update end the run.
        println("updateProfile -> ${srm.updateProfile(me, name = "Alice Example").getOrThrow().name}")
        // Counts the statements across the profile and the documents it links.
        println("readProfile -> ${srm.readProfile(me).getOrThrow().allQuads.size} statements")
    }
}
