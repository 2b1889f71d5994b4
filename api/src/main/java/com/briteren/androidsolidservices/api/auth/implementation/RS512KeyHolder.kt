/*
 * Supplies the SHA-512 digest and the matching RS512 JWT signature algorithm to the shared RSA
 * logic, which loads or generates the key for the given provider and alias.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import android.security.keystore.KeyProperties
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.SignatureAlgorithm

/**
 * Concrete key holder for the RS512 signing algorithm (RSA with SHA-512 digest).
 */
internal class RS512KeyHolder(
    provider: String,
    alias: String
) : RSKeyHolder(provider, alias) {

    override val digest: String
        get() = KeyProperties.DIGEST_SHA512

    override val algorithm: SignatureAlgorithm
        get() = Jwts.SIG.RS512
}
