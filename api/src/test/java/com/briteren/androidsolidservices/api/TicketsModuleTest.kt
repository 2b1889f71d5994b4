/*
 * Takes one ticket through its whole life in the tickets data module on a fresh pod. It creates a
 * ticket with an artifact and a logo, creates a second in another container, then lists, reads,
 * updates, replaces the artifact and deletes. Raw file reads go through SolidResourceManager on
 * the same shared authenticator to show which files exist after each step. The person is signed in
 * before the module makes any call.
 */
package com.briteren.androidsolidservices.api

import com.briteren.androidsolidservices.api.datamodule.tickets.SolidTicketsDataModule
import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.tickets.NewTicket
import com.briteren.androidsolidservices.shared.model.tickets.NewTicketImages
import com.briteren.androidsolidservices.shared.model.tickets.TicketCategory
import com.briteren.androidsolidservices.shared.model.tickets.TicketSummary
import com.briteren.androidsolidservices.shared.model.tickets.TransportMode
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
class TicketsModuleTest {

    @Test
    fun ticketsAreCreatedListedUpdatedGivenArtifactsAndDeleted() = runBlocking {
        val person = TestPod.newPerson()
        TestPod.signIn(person)
        val tickets = SolidTicketsDataModule.getInstance(TestPod.authenticator).tickets
        val srm = SolidResourceManager.getInstance(TestPod.authenticator)
        val train = NewTicket("Train", TicketCategory.TRANSPORT, TransportMode.TRAIN, "2027-01-02T08:00:00Z", "Rail", "2027-01-03")
        // The ticket is public and carries a PDF artifact and a PNG logo; its details must come
        // back equal to the NewTicket passed in.
        val created = tickets.create(person.webId, train, artifact = "%PDF".toByteArray(), artifactContentType = "application/pdf",
            images = NewTicketImages(logo = byteArrayOf(1), logoContentType = "image/png"), isPrivate = false).getOrThrow()
        assertEquals(train, created.details)
        assertTrue(created.uri.startsWith("${person.pod}datamodule/tickets/"))
        // The container is given without a trailing slash and the ticket still lands under trips/;
        // with no artifact, artifactUri stays null.
        val concert = tickets.create(person.webId, NewTicket("Concert", TicketCategory.EVENT), container = "${person.pod}trips").getOrThrow()
        assertNull(concert.artifactUri)
        assertTrue(concert.uri.startsWith("${person.pod}trips/"))

        // Compared as a set, so order is ignored; the concert's summary leaves the optional fields
        // at their defaults.
        assertEquals(
            setOf(TicketSummary(created.uri, "Train", TicketCategory.TRANSPORT, "2027-01-02T08:00:00Z", "Rail", "2027-01-03"),
                TicketSummary(concert.uri, "Concert", TicketCategory.EVENT)),
            tickets.list(person.webId).getOrThrow().tickets.toSet(),
        )
        assertEquals(created, tickets.get(person.webId, created.uri).getOrThrow())
        // Setting transportMode to null must persist as absent, as the read after the update
        // confirms.
        val moved = train.copy(title = "Later train", transportMode = null)
        assertEquals(moved, tickets.update(person.webId, created.uri, moved).getOrThrow().details)
        assertEquals(moved, tickets.get(person.webId, created.uri).getOrThrow().details)

        // Replacing the artifact with a PNG keeps the logo URI, and the old PDF artifact can no
        // longer be read.
        val png = tickets.putArtifact(person.webId, created.uri, byteArrayOf(9), "image/png").getOrThrow()
        assertEquals(created.logoUri, png.logoUri)
        val artifact = tickets.getArtifact(person.webId, png.artifactUri!!).getOrThrow()
        assertArrayEquals(byteArrayOf(9), artifact.data)
        assertEquals("image/png", artifact.contentType)
        assertTrue(srm.read(person.webId, created.artifactUri!!, NonRDFResource::class.java) is SolidResult.Failure)

        assertEquals("Later train", tickets.delete(person.webId, created.uri).getOrThrow().details.title)
        assertEquals(listOf(concert.uri), tickets.list(person.webId).getOrThrow().tickets.map { it.uri })
        // Deleting the ticket also deletes its artifact and logo files, so each now reads as 404.
        listOf(png.artifactUri!!, png.logoUri!!).forEach {
            assertEquals(404, (srm.read(person.webId, it, NonRDFResource::class.java) as SolidResult.Failure).error.status)
        }
        assertEquals(404, (tickets.get(person.webId, created.uri) as SolidResult.Failure).error.status)
    }
}
