package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A stored ticket: its document, its fields and the resources stored beside it. */
@Parcelize
data class Ticket(
    val uri: String,
    val details: NewTicket,
    val artifactUri: String? = null,
    val logoUri: String? = null,
    val imageUri: String? = null,
) : Parcelable
