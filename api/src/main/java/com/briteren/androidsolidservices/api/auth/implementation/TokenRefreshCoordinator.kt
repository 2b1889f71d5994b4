/*
 * Builds AppAuth token requests from an AuthState. The result is either a refresh request or a
 * code exchange request built from the last authorization response.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import android.util.Log
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.openid.appauth.AuthState
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

// Error codes for a missing refresh token and an expired session.
private const val ERROR_NO_REFRESH_TOKEN = "no_refresh_token"
private const val ERROR_SESSION_EXPIRED = "session_expired"
private const val AUTH_LOG_TAG = "Authenticator"

private const val REFRESH_LEAD_MS = 60_000L

private const val REFRESH_COALESCE_MS = 5_000L

/**
 * Builds the refresh request for this state, or the code exchange request for the
 * last authorization response.
 */
internal fun AuthState.createTokenRequest(isRefresh: Boolean): TokenRequest =
    if (isRefresh) {
        // If no refresh request can be built, the null result throws NullPointerException here.
        createTokenRefreshRequest()!!
    } else {
        // The state needs a stored authorization response, and a null response or a null request
        // throws NullPointerException.
        lastAuthorizationResponse!!.createTokenExchangeRequest()!!
    }

/**
 * Keeps one account's access token fresh. A token within [REFRESH_LEAD_MS] of its expiry (or a
 * forced refresh) is renewed through [performTokenRequest]; callers that arrive within
 * [REFRESH_COALESCE_MS] of a refresh share its token instead of refreshing again. Without a
 * refresh token the call fails with [ERROR_NO_REFRESH_TOKEN]; a refresh the issuer rejects fails
 * with [ERROR_SESSION_EXPIRED].
 */
internal class TokenRefreshCoordinator(
    private val state: AuthState,
    private val performTokenRequest: suspend (TokenRequest) -> TokenResponse,
    private val onRefreshed: (AuthState) -> Unit,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private val mutex = Mutex()
    private var lastRefreshAt: Long? = null

    suspend fun accessToken(force: Boolean = false): String = mutex.withLock {
        val now = clock()
        val token = state.accessToken
        val recentlyRefreshed = lastRefreshAt?.let { now - it < REFRESH_COALESCE_MS } == true
        val expiresAt = state.accessTokenExpirationTime
        val nearExpiry = expiresAt == null || expiresAt - now <= REFRESH_LEAD_MS
        if (token != null && (recentlyRefreshed || (!force && !nearExpiry))) return token
        if (state.refreshToken == null) {
            throw SolidException(SolidError("No refresh token to renew the session", code = ERROR_NO_REFRESH_TOKEN))
        }
        val response = try {
            performTokenRequest(state.createTokenRequest(true))
        } catch (e: SolidException) {
            Log.w(AUTH_LOG_TAG, "Token refresh failed: ${e.message}")
            val status = e.error.status ?: throw e
            if (status !in 400..401) throw e
            throw SolidException(SolidError("The session expired; sign in again", status, ERROR_SESSION_EXPIRED))
        }
        state.update(response, null)
        lastRefreshAt = clock()
        onRefreshed(state)
        checkNotNull(state.accessToken)
    }
}
