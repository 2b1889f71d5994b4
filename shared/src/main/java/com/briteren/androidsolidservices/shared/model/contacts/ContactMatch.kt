package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The contact found for a WebID and the address book it is in; both null when none matched. */
@Parcelize
data class ContactMatch(
    val contact: SolidContact? = null,
    val addressBookUri: String? = null,
) : Parcelable
