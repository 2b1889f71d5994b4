package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import com.briteren.androidsolidservices.shared.rdf.contacts.GroupRDF
import kotlinx.parcelize.Parcelize

/** A group with its members and the address book it belongs to. */
@Parcelize
data class FullGroup(
    val uri: String,
    val name: String,
    val members: List<Contact>,
    val addressBookUri: String?,
) : Parcelable {
    companion object {
        fun createFromRdf(rdf: GroupRDF): FullGroup =
            FullGroup(rdf.identifier, rdf.title, rdf.members, rdf.includesInAddressBook)
    }
}
