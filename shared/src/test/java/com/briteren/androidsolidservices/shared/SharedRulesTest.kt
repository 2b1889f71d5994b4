/*
 * Checks the shared rules that need no Android runtime: entity-tag and header parsing, access
 * levels and grant coverage, path resolution, share modes, telemetry tracing, type indexes and the
 * contacts indexes. Each test builds its models directly and asserts on the values and quads they
 * expose. The telemetry test installs a recording sink, so the sink is removed after every test to
 * keep the global Telemetry from leaking into others.
 */
package com.briteren.androidsolidservices.shared

import com.briteren.androidsolidservices.shared.http.EntityTag
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.grant.AccessLevel
import com.briteren.androidsolidservices.shared.model.grant.GrantTarget
import com.briteren.androidsolidservices.shared.model.grant.RequestedTarget
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.sharing.ShareMode
import com.briteren.androidsolidservices.shared.model.typeindex.PrivateTypeIndex
import com.briteren.androidsolidservices.shared.model.typeindex.PublicTypeIndex
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupsIndexRDF
import com.briteren.androidsolidservices.shared.rdf.contacts.NameEmailIndexRDF
import com.briteren.androidsolidservices.shared.telemetry.Telemetry
import com.briteren.androidsolidservices.shared.telemetry.TelemetryNetworkSpan
import com.briteren.androidsolidservices.shared.telemetry.TelemetrySink
import com.briteren.androidsolidservices.shared.telemetry.TelemetrySpan
import com.briteren.androidsolidservices.shared.telemetry.traced
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SharedRulesTest {

    /**
     * Telemetry is a single global object, so a sink installed by one test would otherwise stay
     * for the next.
     */
    @After
    fun uninstall() = Telemetry.uninstall()

    @Test
    fun entityTagParsesWeakQuotedAndBlank() {
        // A case-insensitive "w/" prefix and surrounding spaces are accepted, and the quotes are
        // stripped from a weak tag.
        assertEquals(EntityTag("abc", true), EntityTag.parse(" w/ \"abc\" "))
        // An unbalanced quote is kept as part of a strong tag, and a blank value gives null.
        assertEquals(EntityTag("\"abc", false), EntityTag.parse("\"abc"))
        assertNull(EntityTag.parse("   "))
    }

    @Test
    fun headersMergeNamesCaseInsensitively() {
        // Two header names that differ only in case merge: get returns the last value, values
        // returns all in order, and a missing name gives an empty list.
        val headers = SolidHeaders(mapOf("ETag" to listOf("a"), "etag" to listOf("b")))
        assertEquals("b", headers.get("ETAG"))
        assertEquals(listOf("a", "b"), headers.values("Etag"))
        assertEquals(emptyList<String>(), headers.values("Link"))
    }

    @Test
    fun grantsRankCoverAndResolve() {
        // Levels are ranked, so a higher one includes a lower one but not the reverse; strongest
        // of an empty list is null.
        assertTrue(AccessLevel.EDIT.includes(AccessLevel.ADD))
        assertFalse(AccessLevel.ADD.includes(AccessLevel.EDIT))
        assertEquals(AccessLevel.FULL, AccessLevel.strongest(listOf(AccessLevel.VIEW, AccessLevel.FULL)))
        assertNull(AccessLevel.strongest(emptyList()))

        // A target ending in "/" covers everything below it; one without the slash covers only
        // itself.
        assertTrue(GrantTarget.Resource("https://p/a/").covers("https://p/a/b/c"))
        assertFalse(GrantTarget.Resource("https://p/a").covers("https://p/a/b"))
        assertTrue(GrantTarget.Resource("https://p/a").covers("https://p/a"))

        // A leading slash in the path and a trailing double slash in the base collapse to one
        // separator.
        assertEquals("https://p/Public/a.png", RequestedTarget.Path("/Public/a.png").resolveAgainst("https://p//"))
        assertEquals("https://p/contacts/", RequestedTarget.Path("contacts/").resolveAgainst("https://p/"))
        // Empty segments, dot segments, absolute URLs and a path of only slashes all resolve to
        // null.
        listOf("a//b", "../x", "./x", "https://evil/x", "///").forEach {
            assertNull(it, RequestedTarget.Path(it).resolveAgainst("https://p/"))
        }
    }

    @Test
    fun shareModesMapToAclModes() {
        // WRITE implies both the READ and the WRITE ACL modes, and strongest picks WRITE back out
        // of them.
        assertEquals(setOf(ShareMode.READ.toAclPredicate(), ShareMode.WRITE.toAclPredicate()), ShareMode.WRITE.impliedAclModes())
        assertEquals(ShareMode.WRITE, ShareMode.strongest(ShareMode.WRITE.impliedAclModes()))
        assertEquals(ShareMode.APPEND, ShareMode.strongest(listOf(ShareMode.READ, ShareMode.APPEND)))
        // An ACL predicate that maps to no share mode gives null.
        assertNull(ShareMode.strongest(setOf("http://example/other")))
        assertEquals(ShareMode.APPEND, ShareMode.fromAclPredicate(ShareMode.APPEND.toAclPredicate()))
        // Ordinal 3 is expected to map to no share mode.
        assertNull(ShareMode.fromOrdinal(3))
    }

    @Test
    fun tracedTagsOutcomeRecordsAndStopsOnce() {
        val events = mutableListOf<String>()
        // The sink records span attributes, stops and exceptions as strings; startNetworkSpan and
        // log throw, so the test also shows those failures are contained.
        Telemetry.install(object : TelemetrySink {
            override fun startSpan(name: String) = object : TelemetrySpan {
                override fun putAttribute(name: String, value: String) { events += "$name=$value" }
                override fun putMetric(name: String, value: Long) = Unit
                override fun stop() { events += "stop" }
            }
            override fun startNetworkSpan(url: String, method: String): TelemetryNetworkSpan = error("unused")
            override fun recordException(throwable: Throwable, attributes: Map<String, String>) {
                events += "exception ${throwable.message} $attributes"
            }
            override fun log(message: String) = error("sink failure")
            override fun setKey(key: String, value: String) = Unit
        })
        // traced returns the block's value, tags the span with outcome=success and stops it.
        assertEquals(42, traced("ok") { 42 })
        // A throwing block tags outcome=error, records the exception with the span name as an
        // attribute, stops the span once and rethrows, which runCatching absorbs.
        runCatching { traced("bad") { throw IllegalStateException("boom") } }
        Telemetry.log("a failing sink is swallowed")
        // The network span falls back to the no-op span when the sink throws.
        Telemetry.startNetworkSpan("https://p/", "GET").stop()
        // The network span adds no event because the no-op span replaces the one the sink failed
        // to make.
        assertEquals(
            listOf("outcome=success", "stop", "outcome=error", "exception boom {span=bad}", "stop"),
            events,
        )
    }

    @Test
    fun typeIndexesAreTypedOnceByKind() {
        val private = PrivateTypeIndex("https://p/settings/private.ttl", "text/turtle", null, null)
        // Calling setTypes twice still leaves the type-index type and the unlisted-document type
        // exactly once each.
        private.setTypes()
        private.setTypes()
        assertEquals(listOf(private.typeIndex, private.unlistedDocument),
            private.quads.filter { it.predicate == private.typeKey }.map { it.`object` })
        val public = PublicTypeIndex("https://p/settings/public.ttl", "text/turtle", null, null)
        public.setTypes()
        // The public index is typed as a listed document instead.
        assertTrue(public.quads.any { it.`object` == public.listedDocument })

        private.register("http://www.w3.org/2006/vcard/ns#AddressBook", "https://p/contacts/index.ttl")
        // Registering the same address book twice keeps one entry, and unregister reports true
        // when it removes it.
        private.register("http://www.w3.org/2006/vcard/ns#AddressBook", "https://p/contacts/index.ttl")
        assertEquals(listOf("https://p/contacts/index.ttl"), private.addressBooks)
        assertTrue(private.unregister("https://p/contacts/index.ttl"))
        assertEquals(emptyList<String>(), private.addressBooks)
    }

    @Test
    fun peopleIndexAddsRenamesAndRemoves() {
        val book = "https://p/contacts/index.ttl#this"
        val index = NameEmailIndexRDF("https://p/contacts/people.ttl")
        val contact = ContactRDF("https://p/contacts/Person/1/index.ttl#this").apply { fullName = "Ann" }
        // Adding then renaming updates the cached name; renaming an unknown contact returns false.
        index.addContact(book, contact)
        assertEquals("Ann", index.getContacts(book).single().name)
        assertTrue(index.updateContactName(contact.identifier, "Anna"))
        assertEquals("Anna", index.getContacts(book).single().name)
        assertFalse(index.updateContactName("https://p/other#this", "X"))
        // Removing the contact empties the index, and a second removal returns false.
        assertTrue(index.removeContact(contact.identifier))
        assertTrue(index.quads.isEmpty())
        assertFalse(index.removeContact(contact.identifier))
    }

    @Test
    fun groupsIndexListsNamedGroupsAndRemovesLinks() {
        val book = "https://p/contacts/index.ttl#this"
        val index = GroupsIndexRDF("https://p/contacts/groups.ttl")
        val group = GroupRDF("https://p/contacts/Group/1.ttl").apply { title = "Friends" }
        index.addGroup(book, group)
        // Links a group that has no title quads to the book directly.
        index.quads.add(RdfQuad(book, "http://www.w3.org/2006/vcard/ns#includesGroup", "https://p/unnamed.ttl"))
        // Only the titled group is listed, so a linked group without a name is skipped.
        assertEquals(listOf("Friends"), index.getGroups(book).map { it.name })
        // Removal drops every quad that points at the group, and a second removal returns false.
        assertTrue(index.removeGroup(group.identifier))
        assertFalse(index.quads.any { it.`object` == group.identifier })
        assertFalse(index.removeGroup(group.identifier))
    }
}
