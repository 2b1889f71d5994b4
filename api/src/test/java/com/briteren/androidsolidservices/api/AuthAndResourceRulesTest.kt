/*
 * Exercises three rules of the API layer: which key holder a list of signing algorithms yields and
 * how keys follow their keystore alias, how TokenRefreshCoordinator refreshes and shares tokens
 * under a fake clock, and how casUpdate behaves against a live test pod. The auth tests build
 * AppAuth state by hand and need no network. The CAS test writes real documents through
 * SolidResourceManager and makes a competing write from inside the mutate step. Robolectric
 * supplies android.net.Uri, and AndroidKeyStoreStub stands in for the Android key store.
 */
package com.briteren.androidsolidservices.api

import android.net.Uri
import com.briteren.androidsolidservices.api.auth.implementation.KeyHolder
import com.briteren.androidsolidservices.api.auth.implementation.PS512KeyHolder
import com.briteren.androidsolidservices.api.auth.implementation.RS384KeyHolder
import com.briteren.androidsolidservices.api.auth.implementation.TokenRefreshCoordinator
import com.briteren.androidsolidservices.api.resource.SolidResourceManager
import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidException
import com.briteren.androidsolidservices.stubs.AndroidKeyStoreStub
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthAndResourceRulesTest {

    @Test
    fun keyHoldersReuseTheKeyOfTheirAliasAndFollowTheIssuer() {
        // The stub must be installed before any KeyHolder touches the Android key store.
        AndroidKeyStoreStub.install()
        val first = KeyHolder.forAlgorithms(listOf("ES256", "PS512", "RS384"), "alias-a")
        assertTrue(first is RS384KeyHolder)
        // Both algorithms' holders reuse the key already stored under alias-a, so the key depends
        // on the alias and not on the holder class.
        assertEquals(first.keyPair.public, RS384KeyHolder(KeyHolder.ANDROID_KEY_STORE, "alias-a").keyPair.public)
        assertEquals(first.keyPair.public, PS512KeyHolder(KeyHolder.ANDROID_KEY_STORE, "alias-a").keyPair.public)
        assertNotEquals(first.keyPair.public, KeyHolder.forAlgorithms(listOf("RS384"), "alias-b").keyPair.public)
        assertTrue(KeyHolder.forAlgorithms(listOf("PS512"), "alias-c") is PS512KeyHolder)
        assertTrue(runCatching { KeyHolder.forAlgorithms(listOf("ES256"), "alias-d") }.isFailure)
    }

    /**
     * The access token is token0, of type DPoP, expiring at the epoch millisecond expiresAt, with
     * an optional refresh token.
     */
    private fun state(refreshToken: String?, expiresAt: Long): AuthState {
        val config = AuthorizationServiceConfiguration(Uri.parse("http://issuer/auth"), Uri.parse("http://issuer/token"))
        val authorization = AuthorizationResponse.Builder(
            AuthorizationRequest.Builder(config, "client", "code", Uri.parse("http://app/cb")).build()
        ).setAuthorizationCode("code").build()
        val token = TokenResponse.Builder(authorization.createTokenExchangeRequest()).setAccessToken("token0")
            .setTokenType("DPoP").setAccessTokenExpirationTime(expiresAt).setRefreshToken(refreshToken).build()
        return AuthState(authorization, token, null)
    }

    /**
     * The n-th refresh yields access token tokenN and refresh token rN, each valid for 3600 s.
     */
    private fun refreshed(request: TokenRequest, n: Int) = TokenResponse.Builder(request)
        .setAccessToken("token$n").setTokenType("DPoP").setAccessTokenExpiresIn(3600).setRefreshToken("r$n").build()

    @Test
    fun refreshComesNearExpiryAndIsSharedByCallersThatArriveTogether() = runBlocking {
        // A fake clock in milliseconds, so expiry is controlled by the test.
        var now = 1_000_000L
        var calls = 0
        val saved = mutableListOf<String?>()
        val coordinator = TokenRefreshCoordinator(state("r0", now + 3_600_000), { refreshed(it, ++calls) },
            onRefreshed = { saved += it.accessToken }, clock = { now })
        assertEquals("token0", coordinator.accessToken())
        // Now 4_540_000 against an expiry at 4_600_000. With 60 s left the next call is expected
        // to refresh.
        now += 3_600_000 - 60_000
        // Three concurrent callers get the same token1, and calls is 1 at this point, so a single
        // refresh served all three.
        assertEquals(listOf("token1", "token1", "token1"), (1..3).map { async { coordinator.accessToken() } }.awaitAll())
        // A forced call right after a refresh returns token1 again without calling the refresher.
        assertEquals("token1", coordinator.accessToken(force = true))
        // After 5 s more a forced call refreshes for real, bringing calls to 2.
        now += 5_000
        assertEquals("token2", coordinator.accessToken(force = true))
        assertEquals(2, calls)
        // onRefreshed fires once per actual refresh, with the new token.
        assertEquals(listOf<String?>("token1", "token2"), saved)
    }

    @Test
    fun refreshFailsWithoutARefreshTokenAndWhenTheSessionExpired() = runBlocking {
        // Returns the SolidError code of the exception a forced refresh throws.
        fun code(coordinator: TokenRefreshCoordinator) =
            ((runCatching { runBlocking { coordinator.accessToken(force = true) } }.exceptionOrNull()) as SolidException).error.code
        // Without a refresh token the refresher is never called.
        assertEquals("no_refresh_token", code(TokenRefreshCoordinator(state(null, 0), { error("not called") }, {})))
        // An invalid_grant answer from the token endpoint is reported as session_expired.
        assertEquals("session_expired", code(TokenRefreshCoordinator(state("r0", 0),
            { throw SolidException(SolidError("invalid_grant", 400, "invalid_grant")) }, {})))
    }

    @Test
    fun casUpdateReadsAgainWhenAnotherWriterWonTheRace() = runBlocking {
        val person = TestPod.newPerson()
        TestPod.signIn(person)
        val srm = SolidResourceManager.getInstance(TestPod.authenticator)
        val uri = "${person.pod}race.ttl"
        // Seeds the document with the one triple <#a> <#p> "0".
        srm.putRaw(person.webId, uri, "text/turtle", "<#a> <#p> \"0\".".toByteArray()).getOrThrow()
        var reads = 0
        // The first mutate writes a competing version, so the ETag taken from the first read is
        // stale. The conditional PUT then gets 412 and casUpdate reads again.
        val updated = srm.casUpdate(person.webId, read = { reads++; srm.read(person.webId, uri, SolidRDFResource::class.java) }) {
            // mutate is not a suspending function, so the competing write is made with
            // runBlocking.
            if (reads == 1) runBlocking {
                srm.putRaw(person.webId, uri, "text/turtle", "<#a> <#p> \"other\".".toByteArray()).getOrThrow()
            }
            it.addQuadLiteral("$uri#a", "$uri#q", "mine", "http://www.w3.org/2001/XMLSchema#string")
            true
        }.getOrThrow()
        // Exactly two reads: the stale cycle and the one that succeeded.
        assertEquals(2, reads)
        val stored = srm.read(person.webId, uri, SolidRDFResource::class.java).getOrThrow()
        // The second cycle starts from the other writer's "other", so both that value and "mine"
        // survive.
        assertEquals(listOf("other", "mine"), listOf("$uri#p", "$uri#q").map { stored.findPropertyForSubject("$uri#a", it) })
        assertEquals(updated.quads.toSet(), stored.quads.toSet())
        // Reading a missing document fails, and casUpdate returns that failure instead of a
        // Success.
        assertEquals(false, srm.casUpdate(person.webId, read = { srm.read(person.webId, "${person.pod}gone.ttl", SolidRDFResource::class.java) }) { true }
            .let { it is com.briteren.androidsolidservices.shared.result.SolidResult.Success })
    }
}
