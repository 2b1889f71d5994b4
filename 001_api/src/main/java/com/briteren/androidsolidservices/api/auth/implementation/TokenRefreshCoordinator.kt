/*
 * Builds AppAuth token requests from an AuthState. The result is either a refresh request or a
 * code exchange request built from the last authorization response.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import net.openid.appauth.AuthState
import net.openid.appauth.TokenRequest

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
