/*
 * Loads or creates an RSA key pair kept in a keystore under the given alias. The key is limited to
 * signing and verifying with PSS padding and the digest a subclass supplies, and the pair is
 * resolved once, during construction.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import javax.security.auth.x500.X500Principal

internal abstract class PSKeyHolder(
    override val provider: String,
    override val alias: String,
) : KeyHolder() {
    // Reuses the stored key pair for this alias, or generates a new RSA-PSS one
    override val keyPair: KeyPair = with(KeyStore.getInstance(provider)) {
        load(null)

        if (containsAlias(alias)) {
            (getEntry(alias, null) as KeyStore.PrivateKeyEntry).let {
                KeyPair(it.certificate.publicKey, it.privateKey)
            }
        } else {
            val keyPairGenerator: KeyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                provider
            )

            val parameterSpec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
            )
                .setCertificateSerialNumber(BigInteger.valueOf(777))
                .setCertificateSubject(X500Principal("CN=${alias}"))
                .setDigests(digest)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                .setKeySize(2048)
                .build()

            // Generation stores the pair under the alias, so a later holder with the same alias
            // takes the reuse branch.
            keyPairGenerator.initialize(parameterSpec)
            keyPairGenerator.generateKeyPair()
        }
    }

    /**
     * This is read while this class initialises, before subclass state exists, so subclasses must
     * return it from a getter rather than a stored field.
     */
    abstract val digest: String
}
