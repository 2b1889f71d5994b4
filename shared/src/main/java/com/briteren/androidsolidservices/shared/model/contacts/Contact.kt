package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An entry of an address book's people index: the contact's URI and its cached name. */
@Parcelize
data class Contact(val uri: String, val name: String) : Parcelable
