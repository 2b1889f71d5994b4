/*
 * STAND-IN for the Android Keystore, a device facility that Robolectric does not provide
 * ("AndroidKeyStore not found"). It registers a security provider named "AndroidKeyStore" with a
 * KeyStore that keeps entries by alias in this process's memory, and an RSA KeyPairGenerator that
 * honours the alias and key size of the KeyGenParameterSpec it is given and stores the pair it
 * makes under that alias. Keys are plain JDK RSA keys; nothing is hardware-backed. Tests and the
 * example call install().
 */
package com.briteren.androidsolidservices.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

object AndroidKeyStoreStub {
    private const val NAME = "AndroidKeyStore"

    /** The pairs generated so far, by alias. */
    internal val entries = ConcurrentHashMap<String, KeyPair>()

    /** Registers the provider once per process. */
    @Synchronized
    fun install() {
        if (Security.getProvider(NAME) != null) return
        Security.addProvider(object : Provider(NAME, "1.0", "Stand-in for the Android Keystore") {
            init {
                put("KeyStore.$NAME", StubKeyStore::class.java.name)
                put("KeyPairGenerator.RSA", StubKeyPairGenerator::class.java.name)
            }
        })
    }
}

/** A certificate that only carries its public key, as the key holders read it. */
private class StubCertificate(private val key: PublicKey) : Certificate("X.509") {
    override fun getEncoded(): ByteArray = key.encoded
    override fun verify(key: PublicKey) = Unit
    override fun verify(key: PublicKey, sigProvider: String) = Unit
    override fun toString() = "StubCertificate(${key.algorithm})"
    override fun getPublicKey(): PublicKey = key
}

class StubKeyStore : KeyStoreSpi() {
    private val entries get() = AndroidKeyStoreStub.entries

    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
    override fun engineSize() = entries.size
    override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.private
    // Like the device's key store, entries need no password.
    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
        entries[alias]?.let { KeyStore.PrivateKeyEntry(it.private, arrayOf(StubCertificate(it.public))) }
    override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.let { StubCertificate(it.public) }
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
    override fun engineGetCreationDate(alias: String): Date? = if (entries.containsKey(alias)) Date() else null
    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }
    override fun engineGetCertificateAlias(cert: Certificate): String? =
        entries.entries.firstOrNull { it.value.public == cert.publicKey }?.key
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>) {
        entries[alias] = KeyPair(chain.first().publicKey, key as PrivateKey)
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException("Encoded keys are not kept")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw UnsupportedOperationException("Certificate entries are not kept")
}

class StubKeyPairGenerator : KeyPairGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun initialize(keysize: Int, random: SecureRandom?) =
        throw UnsupportedOperationException("Initialize with a KeyGenParameterSpec")

    override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
        spec = params as KeyGenParameterSpec
    }

    override fun generateKeyPair(): KeyPair {
        val spec = checkNotNull(spec) { "Not initialized" }
        val generator = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign")
        generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
        return generator.generateKeyPair().also { AndroidKeyStoreStub.entries[spec.keystoreAlias] = it }
    }
}
