package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The owner's address books. */
@Parcelize
data class AddressBookList(val addressBooks: List<AddressBook>) : Parcelable
