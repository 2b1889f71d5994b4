package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import kotlinx.parcelize.Parcelize

/** A stored contact: its URI, its data and the URI of its photo, if any. */
@Parcelize
data class SolidContact(
    val uri: String,
    val data: ContactData,
    val photoUrl: String? = null,
) : Parcelable {
    companion object {
        fun createFromRdf(rdf: ContactRDF): SolidContact = SolidContact(rdf.identifier, rdf.contactData, rdf.photoUrl)
    }
}
