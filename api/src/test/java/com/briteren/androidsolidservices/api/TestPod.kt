/*
 * Acts as the person's browser against a local Solid server, for tests. newPerson makes an account
 * with a password login and a pod through the server's JSON account API. signIn starts an
 * Authenticator's sign-in, does the login, WebID pick and consent, then hands the final redirect
 * back to the Authenticator. Each flow uses its own client from browser, whose cookie jar carries
 * the session between requests. The server URL comes from a system property, then an environment
 * variable, then a localhost default.
 */
package com.briteren.androidsolidservices.api

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.stubs.AndroidKeyStoreStub
import java.net.URI
import java.util.UUID
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The person's side of the local Solid server: makes an account with a pod, and does the
 * browser's part of a sign-in (password login, WebID pick, consent) over HTTP.
 */
object TestPod {
    /**
     * Always ends with a slash, so paths such as ".account/" can be appended directly; a
     * configured value without one gets it added.
     */
    val baseUrl: String = (System.getProperty("solid.server.url") ?: System.getenv("SOLID_SERVER_URL")
        ?: "http://localhost:3000/").let { if (it.endsWith('/')) it else "$it/" }

    /**
     * Used as the redirect URI for beginSignIn; follow stops at the first redirect that starts
     * with it instead of requesting it.
     */
    const val REDIRECT_URI = "http://localhost/callback"

    class Person(val email: String, val password: String, val webId: String, val pod: String)

    /** One Authenticator for the whole run, so the module singletons all use it. */
    val authenticator: Authenticator by lazy {
        /**
         * The key store stub is installed before any Authenticator is built; newAuthenticator does
         * the same.
         */
        AndroidKeyStoreStub.install()
        Authenticator.getInstance(RuntimeEnvironment.getApplication())
    }

    fun newAuthenticator(): Authenticator {
        AndroidKeyStoreStub.install()
        // Built with the constructor rather than getInstance, so it is a separate instance from
        // the shared one.
        return Authenticator(RuntimeEnvironment.getApplication())
    }

    private fun browser(): OkHttpClient {
        // Cookies are keyed by name alone, and every stored cookie is sent on every request
        // whatever the URL.
        val jar = mutableMapOf<String, Cookie>()
        // Automatic redirects are off so that follow can read each Location itself.
        return OkHttpClient.Builder().followRedirects(false).cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                cookies.forEach { jar[it.name] = it }
            }
            override fun loadForRequest(url: HttpUrl) = jar.values.toList()
        }).build()
    }

    /**
     * Sends a GET, or a POST when a body is given, and parses the reply as JSON. A non-success
     * status throws with the URL, code and body text.
     */
    private fun OkHttpClient.json(url: String, body: JSONObject? = null): JSONObject {
        val request = Request.Builder().url(url).header("Accept", "application/json")
            .apply { body?.let { post(it.toString().toRequestBody("application/json".toMediaType())) } }.build()
        return newCall(request).execute().use { response ->
            val text = response.body!!.string()
            check(response.isSuccessful) { "$url: ${response.code} $text" }
            JSONObject(text)
        }
    }

    /** A new account with a password login and a pod. */
    fun newPerson(): Person {
        val client = browser()
        // A random 12-character hex name keeps each account, email and pod distinct across runs.
        val name = "p" + UUID.randomUUID().toString().replace("-", "").take(12)
        val email = "$name@example.org"
        val password = "pw-$name"
        // The first POST creates an account, and the client's cookie carries it onward. The
        // controls read next supply the URLs for adding a password login and a pod.
        client.json("$baseUrl.account/account/", JSONObject())
        val controls = client.json("$baseUrl.account/").getJSONObject("controls")
        client.json(controls.getJSONObject("password").getString("create"),
            JSONObject().put("email", email).put("password", password))
        val pod = client.json(controls.getJSONObject("account").getString("pod"), JSONObject().put("name", name))
        // The pod creation reply supplies both the WebID and the pod URL.
        return Person(email, password, pod.getString("webId"), pod.getString("pod"))
    }

    /** Signs [person] in through [authenticator], doing the person's part in between. */
    suspend fun signIn(person: Person, authenticator: Authenticator = this.authenticator) {
        val authorizationUrl = authenticator.beginSignIn(person.webId, REDIRECT_URI).getOrThrow()
        val client = browser()
        // After the password login, opening the authorization URL moves the server on to the WebID
        // pick and consent steps. Each of those answers with a location to follow.
        client.json("$baseUrl.account/login/password/", JSONObject().put("email", person.email).put("password", person.password))
        follow(client, authorizationUrl)
        val picked = client.json("$baseUrl.account/oidc/pick-webid/", JSONObject().put("webId", person.webId).put("remember", true))
        follow(client, picked.getString("location"))
        val consented = client.json("$baseUrl.account/oidc/consent/", JSONObject().put("remember", true))
        // Only the redirect chain after consent is expected to reach REDIRECT_URI carrying the
        // code; if it does not, sign-in cannot complete.
        val redirect = follow(client, consented.getString("location")) ?: error("No redirect with a code")
        authenticator.completeSignIn(redirect).getOrThrow()
    }

    /** Follows redirects; returns the one that leaves for the redirect URI, if any. */
    private fun follow(client: OkHttpClient, start: String): String? {
        // Makes at most 20 requests. A response that is not a redirect ends the walk with null,
        // and a relative Location is resolved against the current URL.
        var url = start
        repeat(20) {
            val location = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isRedirect) return null
                URI(url).resolve(response.header("Location")!!).toString()
            }
            if (location.startsWith(REDIRECT_URI)) return location
            url = location
        }
        error("Too many redirects from $start")
    }
}
