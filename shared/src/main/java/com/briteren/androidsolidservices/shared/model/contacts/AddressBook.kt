package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An address book: its URI, its title, and the entries of its people and groups indexes. */
@Parcelize
data class AddressBook(
    val uri: String,
    val title: String,
    val contacts: List<Contact>,
    val groups: List<Group>,
) : Parcelable
