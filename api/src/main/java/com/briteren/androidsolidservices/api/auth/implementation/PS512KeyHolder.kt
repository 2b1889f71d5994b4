/*
 * Supplies SHA-512 to the shared RSA-PSS key holder, pairing the PS512 JWT algorithm with the
 * matching keystore digest.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import android.security.keystore.KeyProperties
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.SignatureAlgorithm

internal class PS512KeyHolder(
    provider: String,
    alias: String,
) : PSKeyHolder(provider, alias) {
    override val algorithm: SignatureAlgorithm
        get() = Jwts.SIG.PS512

    /**
     * Must match the hash of algorithm.
     */
    override val digest: String
        get() = KeyProperties.DIGEST_SHA512
}
