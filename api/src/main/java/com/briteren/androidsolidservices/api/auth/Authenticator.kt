/*
 * Signs a person in at the OIDC issuer their WebID names and keeps the account in the app's
 * data. Sign-in has two steps: beginSignIn discovers the issuer, registers a client and returns
 * the authorization URL (with PKCE) that the app opens in a browser; completeSignIn takes the
 * redirect that comes back, exchanges its code for DPoP-bound tokens and stores the account.
 * Afterwards every pod request gets a fresh token and a DPoP proof through authorizationHeaders.
 */
package com.briteren.androidsolidservices.api.auth

import android.content.Context
import android.net.Uri
import com.briteren.androidsolidservices.api.auth.implementation.KeyHolder
import com.briteren.androidsolidservices.api.auth.implementation.ProfileAccountsFlow
import com.briteren.androidsolidservices.api.auth.implementation.StoredSolidAccount
import com.briteren.androidsolidservices.api.auth.implementation.TokenRefreshCoordinator
import com.briteren.androidsolidservices.api.auth.implementation.createTokenRequest
import com.briteren.androidsolidservices.api.datamodule.contacts.implementation.runResult
import com.briteren.androidsolidservices.shared.model.profile.SolidAccount
import com.briteren.androidsolidservices.shared.model.profile.WebId
import com.briteren.androidsolidservices.shared.model.resource.RDFResource
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidException
import com.briteren.androidsolidservices.shared.result.SolidResult
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.AuthorizationServiceDiscovery
import net.openid.appauth.RegistrationRequest
import net.openid.appauth.RegistrationResponse
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Holds three kinds of state: the stored accounts, kept in private SharedPreferences and mirrored
 * in a StateFlow; sign-ins waiting for their redirect, keyed by the OAuth state; and per-WebID
 * sessions, built lazily from the stored accounts.
 */
class Authenticator(context: Context, private val http: OkHttpClient = OkHttpClient()) {

    /**
     * Holds what completeSignIn needs from beginSignIn. The AuthState carries the client
     * registration, request is needed to parse the redirect, and algorithms are the issuer's
     * advertised DPoP algorithms, from which the key is chosen.
     */
    private class PendingSignIn(
        val webId: String, val issuer: String, val state: AuthState,
        val request: AuthorizationRequest, val algorithms: List<String>,
    )

    private class Session(val holder: KeyHolder, val coordinator: TokenRefreshCoordinator)

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Read once at construction, and an empty list when nothing is saved yet. save is the only
     * place that changes it, and it writes the preferences and the flow together.
     */
    private val stored = MutableStateFlow(
        prefs.getString(KEY_ACCOUNTS, null)?.let { Json.decodeFromString<List<StoredSolidAccount>>(it) } ?: emptyList()
    )
    /**
     * Keyed by the state value the redirect echoes back. completeSignIn removes the entry, so each
     * redirect completes at most once.
     */
    private val pending = ConcurrentHashMap<String, PendingSignIn>()
    /**
     * A cached session is dropped when its account signs in again, so the next request rebuilds it
     * from the new state and key.
     */
    private val sessions = ConcurrentHashMap<String, Session>()

    /** The signed-in accounts, updated as people sign in. */
    val accounts: Flow<List<SolidAccount>> = ProfileAccountsFlow(stored)

    /**
     * Starts signing in the owner of [webId]: returns the authorization URL to open in a browser,
     * which comes back to [redirectUri] with a code.
     */
    suspend fun beginSignIn(webId: String, redirectUri: String): SolidResult<String> = runResult { withContext(Dispatchers.IO) {
        val profile = WebId(webId, RDFResource.parse(get(webId, "text/turtle").byteInputStream(), "text/turtle", webId))
        val issuer = profile.oidcIssuer ?: throw IllegalArgumentException("$webId names no OIDC issuer")
        // Trailing slashes are trimmed first, so an issuer with or without a final '/' gives the
        // same discovery URL.
        val discovery = AuthorizationServiceDiscovery(JSONObject(get("${issuer.trimEnd('/')}/.well-known/openid-configuration", "application/json")))
        val config = AuthorizationServiceConfiguration(discovery)
        // Registers dynamically as a public client: there is no client secret, and the token
        // endpoint auth method is none.
        val registration = RegistrationRequest.Builder(config, listOf(Uri.parse(redirectUri)))
            .setGrantTypeValues("authorization_code", "refresh_token")
            .setResponseTypeValues(ResponseTypeValues.CODE)
            .setTokenEndpointAuthenticationMethod("none")
            .build()
        val registered = RegistrationResponse.Builder(registration)
            .fromResponseJsonString(send(Request.Builder().url(config.registrationEndpoint.toString())
                .post(registration.toJsonString().toRequestBody(JSON)).build()))
            .build()
        // offline_access asks for a refresh token, and OpenID Connect pairs that scope with a
        // consent prompt.
        val request = AuthorizationRequest.Builder(config, registered.clientId, ResponseTypeValues.CODE, Uri.parse(redirectUri))
            .setScopes("openid", "webid", "offline_access")
            .setPrompt("consent")
            .build()
        // When the issuer advertises no DPoP algorithms the list is empty, and
        // KeyHolder.forAlgorithms then fails in completeSignIn.
        val algorithms = discovery.docJson.optJSONArray("dpop_signing_alg_values_supported")
            ?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList()
        // AppAuth's builder generates a random state and a PKCE verifier by default. The issuer is
        // kept as discovery states it, not as the profile wrote it.
        pending[request.state!!] = PendingSignIn(webId, discovery.issuer, AuthState(registered), request, algorithms)
        request.toUri().toString()
    } }

    /** Completes a sign-in with the [redirect] the browser was sent to, and stores the account. */
    suspend fun completeSignIn(redirect: String): SolidResult<SolidAccount> = runResult {
        val uri = Uri.parse(redirect)
        // An unknown or missing state throws. The entry is removed before the error check, so a
        // refused sign-in must start again with beginSignIn.
        val sign = pending.remove(uri.getQueryParameter("state"))
            ?: throw IllegalStateException("No sign-in is waiting for this redirect")
        uri.getQueryParameter("error")?.let { throw SolidException(SolidError("Sign-in refused: $it", code = it)) }
        sign.state.update(AuthorizationResponse.Builder(sign.request).fromUri(uri).build(), null)
        // A fresh alias per sign-in gives each account, and each new sign-in, its own key-store
        // alias.
        val alias = "dpop-${UUID.randomUUID()}"
        val holder = KeyHolder.forAlgorithms(sign.algorithms, alias)
        // The code exchange carries a DPoP proof from holder, which binds the returned tokens to
        // that key.
        sign.state.update(performTokenRequest(sign.state.createTokenRequest(false), holder, sign.state), null)
        // The alias and algorithm id are stored so that session can rebuild the same holder after
        // a restart.
        val account = StoredSolidAccount(sign.webId, sign.issuer, sign.state.jsonSerializeString(), alias, holder.algorithm.id)
        sessions.remove(account.webId)
        // Replaces any earlier entry for this WebID; the new entry goes to the end of the list.
        save(stored.value.filter { it.webId != account.webId } + account)
        account.toSolidAccount()
    }

    /** Renews the access token of [webId]'s account now, even if it is still valid. */
    suspend fun refresh(webId: String): SolidResult<Unit> = runResult {
        session(webId).coordinator.accessToken(force = true)
        Unit
    }

    /**
     * The `Authorization` and `DPoP` headers for a request of [webId]'s account; the token is
     * renewed first when it is about to expire.
     */
    internal suspend fun authorizationHeaders(webId: String, method: String, url: String): Map<String, String> {
        val session = session(webId)
        val token = session.coordinator.accessToken()
        // The proof binds this request's method and URL, and through the ath claim the token's
        // hash, so every request needs a new proof.
        return mapOf("Authorization" to "DPoP $token", "DPoP" to session.holder.dpopProof(method, url, token))
    }

    /**
     * Builds the session on first use from the stored account. A WebID with no stored account
     * fails with status 401, and nothing is cached.
     */
    private fun session(webId: String): Session = sessions.getOrPut(webId) {
        val account = stored.value.firstOrNull { it.webId == webId }
            ?: throw SolidException(SolidError("$webId is not signed in", status = 401))
        val state = AuthState.jsonDeserialize(account.authState)
        // Only the stored algorithm is offered, so the holder is the one chosen at sign-in, over
        // the same alias.
        val holder = KeyHolder.forAlgorithms(listOf(account.algorithm), account.keyAlias)
        // onRefreshed writes each refreshed AuthState back into this WebID's stored entry, so a
        // restart resumes with the latest tokens.
        Session(holder, TokenRefreshCoordinator(state, { performTokenRequest(it, holder, state) }, onRefreshed = { refreshed ->
            save(stored.value.map { if (it.webId == webId) it.copy(authState = refreshed.jsonSerializeString()) else it })
        }))
    }

    /**
     * Sends the token request by hand rather than through AppAuth's service, so that the DPoP
     * header can be added. The form holds the request's parameters plus whatever the client
     * authentication contributes.
     */
    private suspend fun performTokenRequest(request: TokenRequest, holder: KeyHolder, state: AuthState): TokenResponse =
        withContext(Dispatchers.IO) {
            val endpoint = request.configuration.tokenEndpoint.toString()
            val auth = state.clientAuthentication
            val form = FormBody.Builder().apply {
                (request.requestParameters + (auth.getRequestParameters(request.clientId) ?: emptyMap()))
                    .forEach { (name, value) -> add(name, value) }
            }.build()
            // This proof carries no access token; it binds only POST and the token endpoint.
            val call = Request.Builder().url(endpoint).post(form).header("DPoP", holder.dpopProof("POST", endpoint))
            auth.getRequestHeaders(request.clientId)?.forEach { (name, value) -> call.header(name, value) }
            TokenResponse.Builder(request).fromResponseJsonString(send(call.build())).build()
        }

    private fun get(url: String, accept: String): String =
        send(Request.Builder().url(url.substringBefore('#')).header("Accept", accept).build())

    /**
     * The body is read before the status check so a failure can report it. For example, a 400 with
     * the body {"error":"invalid_grant"} gives a SolidError with 400 and the code invalid_grant. A
     * body that is not JSON, or has no error, gives a null code.
     */
    private fun send(request: Request): String = http.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            val code = runCatching { JSONObject(body).optString("error").ifEmpty { null } }.getOrNull()
            throw SolidException(SolidError("${request.method} ${request.url} failed: ${response.code} $body", response.code, code))
        }
        body
    }

    private fun save(accounts: List<StoredSolidAccount>) {
        // apply writes the preferences in the background, while the flow is updated right away, so
        // observers of accounts see the change at once.
        prefs.edit().putString(KEY_ACCOUNTS, Json.encodeToString(accounts)).apply()
        stored.value = accounts
    }

    companion object {
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each building one.
         */
        @Volatile
        private var instance: Authenticator? = null

        /** The app's shared Authenticator, over its application context. */
        fun getInstance(context: Context): Authenticator =
            instance ?: synchronized(this) {
                // The application context is used so that the singleton holds no Activity.
                instance ?: Authenticator(context.applicationContext ?: context).also { instance = it }
            }

        private const val PREFS_NAME = "solid_accounts"
        private const val KEY_ACCOUNTS = "accounts"
        private val JSON = "application/json".toMediaType()
    }
}
