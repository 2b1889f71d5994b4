package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An entry of an address book's groups index: the group's URI and its name. */
@Parcelize
data class Group(val uri: String, val name: String) : Parcelable
