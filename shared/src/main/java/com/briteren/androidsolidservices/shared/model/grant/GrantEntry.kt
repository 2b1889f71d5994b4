package com.briteren.androidsolidservices.shared.model.grant

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A grant target paired with the access level granted on it.
 */
@Parcelize
@Serializable
data class GrantEntry(
    val target: GrantTarget,
    val level: AccessLevel
) : Parcelable
