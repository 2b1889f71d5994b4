/*
 * A key pair kept in a key store under an alias, with the JWT algorithm it signs with. Each
 * account signs its DPoP proofs with the key of its holder.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Jwks
import io.jsonwebtoken.security.SignatureAlgorithm
import java.security.KeyPair
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.Date
import java.util.UUID

internal abstract class KeyHolder {
    abstract val provider: String
    abstract val alias: String
    abstract val keyPair: KeyPair
    abstract val algorithm: SignatureAlgorithm

    /**
     * A DPoP proof (RFC 9449) for one request: [method] and [url] (without query or fragment) are
     * bound, the public key (with its algorithm) travels in the header, and [accessToken], when given, is bound by
     * its hash.
     */
    fun dpopProof(method: String, url: String, accessToken: String? = null): String =
        Jwts.builder()
            .header().type("dpop+jwt").add("jwk", Jwks.builder().key(keyPair.public as RSAPublicKey).algorithm(algorithm.id).build()).and()
            .id(UUID.randomUUID().toString())
            .claim("htm", method)
            .claim("htu", url.substringBefore('#').substringBefore('?'))
            .issuedAt(Date())
            .apply {
                accessToken?.let {
                    val hash = MessageDigest.getInstance("SHA-256").digest(it.toByteArray(Charsets.US_ASCII))
                    claim("ath", Base64.getUrlEncoder().withoutPadding().encodeToString(hash))
                }
            }
            .signWith(keyPair.private, algorithm)
            .compact()

    companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"

        /** The holders in order of preference, by the algorithm each signs with. */
        private val holders: List<Pair<String, (String, String) -> KeyHolder>> = listOf(
            "RS256" to ::RS256KeyHolder,
            "RS384" to ::RS384KeyHolder,
            "RS512" to ::RS512KeyHolder,
            "PS384" to ::PS384KeyHolder,
            "PS512" to ::PS512KeyHolder,
        )

        /** The first holder whose algorithm the issuer [supported], over the key under [alias]. */
        fun forAlgorithms(supported: List<String>, alias: String): KeyHolder =
            holders.firstOrNull { it.first in supported }?.second?.invoke(ANDROID_KEY_STORE, alias)
                ?: throw IllegalStateException("The issuer supports none of the DPoP algorithms ${holders.map { it.first }}")
    }
}
