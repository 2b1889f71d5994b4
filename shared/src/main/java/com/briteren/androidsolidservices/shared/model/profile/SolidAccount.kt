package com.briteren.androidsolidservices.shared.model.profile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A signed-in person: their WebID and the OIDC issuer that signed them in. */
@Parcelize
data class SolidAccount(val webId: String, val issuer: String) : Parcelable
