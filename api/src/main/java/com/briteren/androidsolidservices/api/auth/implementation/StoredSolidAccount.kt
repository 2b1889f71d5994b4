/*
 * What the Authenticator keeps of a signed-in account in the app's data: the WebID, its issuer,
 * the AppAuth state (tokens and client registration, as JSON) and the DPoP key's alias and
 * algorithm.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import com.briteren.androidsolidservices.shared.model.profile.SolidAccount
import kotlinx.serialization.Serializable

@Serializable
internal data class StoredSolidAccount(
    val webId: String,
    val issuer: String,
    val authState: String,
    val keyAlias: String,
    val algorithm: String,
) {
    fun toSolidAccount(): SolidAccount = SolidAccount(webId, issuer)
}
