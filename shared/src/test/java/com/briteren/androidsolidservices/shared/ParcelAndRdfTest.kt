/*
 * Passes parcelable models through a real Android Parcel under Robolectric and checks how RDF
 * resources, contact data and N3 patches are built and read back. Each parcel test writes with
 * writeToParcel, rewinds and reads with the class's CREATOR through roundTrip, so any field that
 * the writer and the creator order differently shows up as an inequality. Some tests write a raw
 * parcel layout by hand to pin how unknown tags and names are decoded. The RDF tests check which
 * source wins for size and times, and whether addQuad replaces or appends.
 */
package com.briteren.androidsolidservices.shared

import android.os.Parcel
import android.os.Parcelable
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.PhoneType
import com.briteren.androidsolidservices.shared.model.contacts.URLType
import com.briteren.androidsolidservices.shared.model.contacts.contactData
import com.briteren.androidsolidservices.shared.model.grant.AccessRequest
import com.briteren.androidsolidservices.shared.model.grant.RequestedTarget
import com.briteren.androidsolidservices.shared.model.resource.AccessProbe
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.model.sharing.ShareMode
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelAndRdfTest {

    /**
     * Returns whatever the creator rebuilds; the finally block recycles the parcel even when
     * writing or reading throws.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // Reading starts where writing stopped, so without the rewind the creator would read
            // past the data just written.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Reads the static CREATOR field by reflection, so it serves classes whose creator is not
     * reachable as a plain property.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> creator() = T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>

    @Test
    fun accessProbeKeepsKnownModesAndDecodesUnknownTagsAsDenied() {
        val probe = AccessProbe.Accessible(setOf(ShareMode.READ, ShareMode.WRITE), "https://p/me#i")
        assertEquals(probe, roundTrip({ probe.writeToParcel(it, 0) }, AccessProbe.CREATOR))
        // Hand-written layout: tag 0 for the accessible case, a mode list holding one unknown
        // name, then a null WebID.
        val unknownMode = roundTrip({
            it.writeInt(0); it.writeStringList(listOf("READ", "GONE")); it.writeString(null)
        }, AccessProbe.CREATOR)
        // The unknown "GONE" mode is dropped and only READ survives.
        assertEquals(AccessProbe.Accessible(setOf(ShareMode.READ), null), unknownMode)
        // A tag other than 0, here 7, decodes as Denied.
        assertEquals(AccessProbe.Denied, roundTrip({ it.writeInt(7) }, AccessProbe.CREATOR))
    }

    @Test
    fun resourcesSurviveAParcel() {
        val raw = NonRDFResource("https://p/a b.png", "image/png",
            SolidHeaders(mapOf("ETag" to listOf("\"1\""))), "png".byteInputStream())
        // The space in the path is percent-encoded when the resource is built.
        assertEquals("https://p/a%20b.png", raw.identifier)
        val back = roundTrip({ raw.writeToParcel(it, 0) }, NonRDFResource.CREATOR)
        assertEquals(raw.identifier, back.identifier)
        // The header written as "ETag" is found again under the lower-case name.
        assertEquals("\"1\"", back.headers.get("etag"))
        assertArrayEquals("png".toByteArray(), back.entity.readBytes())

        val rdf = SolidRDFResource("https://p/doc", listOf(RdfQuad("https://p/doc", "https://v/p", "x", "http://www.w3.org/2001/XMLSchema#string")),
            SolidHeaders(mapOf("Content-Length" to listOf("12"))))
        val rdfBack = roundTrip({ rdf.writeToParcel(it, 0) }, SolidRDFResource.CREATOR)
        assertEquals(rdf.quads, rdfBack.quads)
        // Size comes from the Content-Length header, 12 here.
        assertEquals(12L, rdfBack.size)

        val request = AccessRequest(targets = listOf(RequestedTarget.Path("contacts/"), RequestedTarget.Pod))
        assertEquals(request, roundTrip({ request.writeToParcel(it, 0) }, creator<AccessRequest>()))
    }

    @Test
    fun sizeAndTimesFollowTheirSourcesInOrder() {
        val doc = "https://p/doc"
        // Content-Length is negative on purpose, and Last-Modified gives a fallback time.
        val headers = SolidHeaders(mapOf("Content-Length" to listOf("-5"), "Last-Modified" to listOf("Tue, 02 Jan 2024 03:04:05 GMT")))
        fun resource(vararg quads: Pair<String, String>) = SolidRDFResource(doc, quads.map { RdfQuad(doc, it.first, it.second, "x") }, headers)
        val dcModified = "http://purl.org/dc/terms/modified"
        val mtime = "http://www.w3.org/ns/posix/stat#mtime"
        // The negative Content-Length yields a size of 0.
        assertEquals(0L, resource().size)
        // With no quads, lastModified is the Last-Modified header in milliseconds.
        assertEquals(1704164645000L, resource().lastModified)
        // An unparseable dcterms:modified is skipped and stat:mtime "1" is read as seconds: 1 ×
        // 1000 = 1000 ms.
        assertEquals(1000L, resource(dcModified to "not a date", mtime to "1").lastModified)
        // A parseable dcterms:modified wins over stat:mtime.
        assertEquals(1704067200000L, resource(dcModified to "2024-01-01T00:00:00Z", mtime to "1").lastModified)
        // stat:ctime "2" gives 2 × 1000 = 2000 ms; with no ctime, createdTime is null.
        assertEquals(2000L, resource("http://www.w3.org/ns/posix/stat#ctime" to "2").createdTime)
        assertNull(resource().createdTime)
    }

    @Test
    fun builderSeedsNameAndContactRdfKeepsEveryField() {
        val seed = contactData {
            name { given = "Ann"; family = "Lee" }
            phone("+3212", PhoneType.TEXT_PHONE)
            email("ann@example.org")
            url(URLType.WebId, "https://ann.example/card#me")
        }
        // The effective full name joins the given and family names.
        assertEquals("Ann Lee", seed.effectiveFullName())
        // A blank given name becomes null while the family name is kept.
        val edited = contactData(seed) { name { given = "  " } }
        assertEquals("Lee", edited.name?.familyName)
        assertNull(edited.name?.givenName)
        // With both parts null the whole name is null.
        assertNull(contactData(seed) { name { family = null; given = null } }.name)
        // With no name, the first phone number stands in as the effective name; with nothing at
        // all it is empty.
        assertEquals("+32", ContactData(phones = seed.phones.map { it.copy(number = "+32") }).effectiveFullName())
        assertEquals("", ContactData().effectiveFullName())

        val rdf = ContactRDF("https://p/Person/1/index.ttl#this").apply { contactData = seed.copy(uid = "urn:uuid:1") }
        // Serializes the contact, then parses the bytes as Turtle under the same identifier.
        val text = rdf.entity.readBytes()
        val parsed = ContactRDF(rdf.identifier, "text/turtle",
            RDFResource.parse(text.inputStream(), "text/turtle", rdf.identifier), null)
        // After the round trip, fullName is filled in from the effective name.
        assertEquals(seed.copy(uid = "urn:uuid:1", fullName = "Ann Lee"), parsed.contactData)
        assertEquals("https://ann.example/card#me", parsed.contactData.webId())
        parsed.setPhoto("https://p/Person/1/photo.png")
        // Replacing the data without phones drops the tel: objects but keeps the photo set
        // beforehand.
        parsed.contactData = parsed.contactData.copy(phones = emptyList())
        assertEquals("https://p/Person/1/photo.png", parsed.photoUrl)
        assertTrue(parsed.quads.none { it.`object`.startsWith("tel:") })

        val back = roundTrip({ seed.writeToParcel(it, 0) }, creator<ContactData>())
        assertEquals(seed, back)
    }

    /**
     * By default addQuad replaces the object for a subject and predicate; with Int.MAX_VALUE it
     * appends, yet a repeated identical quad is still added only once.
     */
    @Test
    fun addQuadReplacesByDefaultAndKeepsAllWithMax() {
        val rdf = RDFResource("https://p/d", "application/ld+json", null, null)
        rdf.addQuad("s", "p", "https://o/1")
        rdf.addQuad("s", "p", "https://o/2")
        rdf.addQuad("s", "q", "https://o/1", Int.MAX_VALUE)
        rdf.addQuad("s", "q", "https://o/2", Int.MAX_VALUE)
        rdf.addQuad("s", "q", "https://o/2", Int.MAX_VALUE)
        assertEquals(listOf("https://o/2"), rdf.quads.filter { it.predicate == "p" }.map { it.`object` })
        assertEquals(listOf("https://o/1", "https://o/2"), rdf.quads.filter { it.predicate == "q" }.map { it.`object` })
    }

    @Test
    fun n3PatchBindsDeletesAndEscapesInserts() {
        val patch = N3Patch.build {
            where("https://p/card#me", "http://xmlns.com/foaf/0.1/name", "old0")
            deleteVar("https://p/card#me", "http://xmlns.com/foaf/0.1/name", "old0")
            insertLiteral("https://p/card#me", "http://xmlns.com/foaf/0.1/name", "A \"B\"")
        }
        // The where clause binds the object to ?old0, and the inserted literal has its quotes
        // escaped with backslashes.
        assertTrue(patch.body.contains("solid:where { <https://p/card#me> <http://xmlns.com/foaf/0.1/name> ?old0. }"))
        assertTrue(patch.body.contains("solid:inserts { <https://p/card#me> <http://xmlns.com/foaf/0.1/name> \"A \\\"B\\\"\". }"))
        // Clauses with no statements are left out of the body, so a patch with only an insert has
        // no solid:where.
        assertTrue(!N3Patch.build { insert("s:a", "s:b", "s:c") }.body.contains("solid:where"))
    }
}
