/*
 * Checks sign-in and the profile helpers against the local Solid server. The first test signs a
 * person into a fresh Authenticator and into the shared one. It then shows that private data needs
 * authorization, that refresh yields a different Authorization header, and that a new
 * Authenticator still lists the account. The second test links an extra public document from the
 * WebID profile, reads the merged profile, updates name fields and sets an avatar twice. All pod
 * calls go through SolidResourceManager bound to TestPod.authenticator.
 */
package com.briteren.androidsolidservices.api

import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.api.resource.readProfile
import com.briteren.androidsolidservices.api.resource.setAvatar
import com.briteren.androidsolidservices.api.resource.updateProfile
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import com.briteren.androidsolidservices.shared.result.SolidResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInAndProfileTest {

    @Test
    fun signInReadsPrivateDataRefreshesAndSurvivesANewAuthenticator() = runBlocking {
        val person = TestPod.newPerson()
        val authenticator = TestPod.newAuthenticator()
        TestPod.signIn(person, authenticator)
        // accounts is a flow; first takes its current value, which must list this WebID with the
        // local server as issuer.
        assertTrue(authenticator.accounts.first().any { it.webId == person.webId && it.issuer == TestPod.baseUrl })

        val srm = SolidResourceManager.getInstance(TestPod.authenticator)
        val privateUri = "${person.pod}private/note.txt"
        // The resource manager uses the shared authenticator, so the person is signed in there as
        // well, apart from the fresh one above.
        TestPod.signIn(person)
        srm.putRaw(person.webId, privateUri, "text/plain", "secret".toByteArray()).getOrThrow()
        // readPublic sends no credentials, so the private note answers 401.
        assertEquals(401, (srm.readPublic(privateUri, NonRDFResource::class.java) as SolidResult.Failure).error.status)
        assertArrayEquals("secret".toByteArray(), srm.read(person.webId, privateUri, NonRDFResource::class.java).getOrThrow().entity.readBytes())

        // Builds the header for a GET of the note on each call, so values from before and after
        // the refresh can be compared.
        val token = { runBlocking { TestPod.authenticator.authorizationHeaders(person.webId, "GET", privateUri)["Authorization"] } }
        val before = token()
        TestPod.authenticator.refresh(person.webId).getOrThrow()
        assertTrue(before != token())
        // This overload takes the URI before the WebID.
        assertEquals("secret", String(srm.read(privateUri, person.webId).getOrThrow().entity.readBytes()))

        // The new Authenticator lists the account without any sign-in, and lists only this person.
        val again = TestPod.newAuthenticator()
        assertEquals(listOf(person.webId), again.accounts.first().map { it.webId })
    }

    @Test
    fun profileIsReadMergedUpdatedAndGetsAnAvatar() = runBlocking {
        val person = TestPod.newPerson()
        TestPod.signIn(person)
        val srm = SolidResourceManager.getInstance(TestPod.authenticator)
        val extra = "${person.pod}profile/extra.ttl"
        srm.putRaw(person.webId, extra, "text/turtle",
            "<${person.webId}> <http://xmlns.com/foaf/0.1/nick> \"ali\".".toByteArray()).getOrThrow()
        // Links extra.ttl from the profile document, which is the WebID without its fragment,
        // through rdfs:seeAlso, so readProfile can follow it.
        srm.patch(person.webId, person.webId.substringBefore('#'), N3Patch.build {
            insert(person.webId, "http://www.w3.org/2000/01/rdf-schema#seeAlso", extra)
        }).getOrThrow()
        // The extra document is private, so readProfile's public reads skip it; make it public.
        srm.putRaw(person.webId, "$extra.acl", "text/turtle", """
            @prefix acl: <http://www.w3.org/ns/auth/acl#>.
            <#owner> a acl:Authorization; acl:agent <${person.webId}>; acl:accessTo <extra.ttl>; acl:mode acl:Read, acl:Write, acl:Control.
            <#public> a acl:Authorization; acl:agentClass <http://xmlns.com/foaf/0.1/Agent>; acl:accessTo <extra.ttl>; acl:mode acl:Read.
        """.trimIndent().toByteArray()).getOrThrow()
        // allQuads takes in triples from the linked document too; the nick from extra.ttl proves
        // the link was followed.
        val profile = srm.readProfile(person.webId).getOrThrow()
        assertTrue(profile.allQuads.any { it.predicate == "http://xmlns.com/foaf/0.1/nick" && it.`object` == "ali" })

        assertEquals("Alice", srm.updateProfile(person.webId, name = "Alice", givenName = "Al").getOrThrow().name)
        // Updating only name replaces the old value, leaving one foaf:name, and keeps the
        // givenName from the previous update.
        val renamed = srm.updateProfile(person.webId, name = "Zoë").getOrThrow()
        assertEquals(listOf("Zoë"), renamed.quads.filter { it.predicate == "http://xmlns.com/foaf/0.1/name" }.map { it.`object` })
        assertEquals("Al", renamed.givenName)

        srm.setAvatar(person.webId, byteArrayOf(1, 2), "image/png").getOrThrow()
        // The second avatar replaces the first. The profile keeps a single foaf:img, pointing to
        // avatar.gif, whose extension comes from the new content type.
        val avatar = srm.setAvatar(person.webId, byteArrayOf(3), "image/gif").getOrThrow()
        assertEquals(listOf("${person.pod}profile/avatar.gif"), avatar.quads.filter { it.predicate == "http://xmlns.com/foaf/0.1/img" }.map { it.`object` })
        assertArrayEquals(byteArrayOf(3), srm.read(person.webId, avatar.photo!!, NonRDFResource::class.java).getOrThrow().entity.readBytes())
        // The pod root's Link headers must mark it as a storage.
        assertTrue(srm.read(person.webId, person.pod, SolidRDFResource::class.java).getOrThrow().headers.values("Link")
            .any { "pim/space#Storage" in it })
    }
}
