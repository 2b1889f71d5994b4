/*
 * Bundles an access level, its targets and an optional reason, and is both Parcelable and
 * kotlinx-serializable.
 */
package com.briteren.androidsolidservices.shared.model.grant

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class AccessRequest(
    val level: AccessLevel = AccessLevel.EDIT,
    val targets: List<RequestedTarget> = listOf(RequestedTarget.Pod),
    val reason: String? = null
) : Parcelable {
    companion object {
        /**
         * Uses every default: EDIT level, RequestedTarget.Pod as the only target, and no reason.
         */
        val DEFAULT = AccessRequest()
    }
}
