/*
 * Obtains an RSA key pair from a key store during construction. It reuses the entry already stored
 * under the alias, or it generates a 2048-bit signing key with the subclass's digest. Subclasses
 * supply only the digest and the algorithm.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import javax.security.auth.x500.X500Principal

/**
 * An abstract class for managing RSA key pairs in the Android Keystore.
 * This class handles the shared logic for generating or retrieving a key pair.
 */
internal abstract class RSKeyHolder(
    override val provider: String,
    override val alias: String
) : KeyHolder() {

    /** The specific digest algorithm to be used, as defined by Android's [KeyProperties]. */
    abstract val digest: String

    final override val keyPair: KeyPair

    init {
        val keyStore = KeyStore.getInstance(provider).apply { load(null) }
        // Reusing the stored entry keeps the same public key across instances, and that key keeps
        // whatever digest it was first created with.
        if (keyStore.containsAlias(alias)) {
            // The cast throws ClassCastException if the alias holds an entry that is not a private
            // key entry.
            val existingKey = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
            keyPair = KeyPair(existingKey.certificate.publicKey, existingKey.privateKey)
        } else {
            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, provider
            )
            // The digest is read inside the superclass constructor, so a subclass must return it
            // from a getter, because a backed field would still be unset at this point.
            val parameterSpec = KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setCertificateSerialNumber(BigInteger.valueOf(777L))
                .setCertificateSubject(X500Principal("CN=$alias"))
                .setDigests(digest) // Use the specified digest
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setKeySize(2048)
                .build()
            keyPairGenerator.initialize(parameterSpec)
            keyPair = keyPairGenerator.generateKeyPair()
        }
    }
}
