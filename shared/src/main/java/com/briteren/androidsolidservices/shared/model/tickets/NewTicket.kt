package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The fields of a ticket as its owner gives them, on create and on update. */
@Parcelize
data class NewTicket(
    val title: String,
    val category: TicketCategory = TicketCategory.GENERIC,
    val transportMode: TransportMode? = null,
    val eventStart: String? = null,
    val issuer: String? = null,
    val validThrough: String? = null,
) : Parcelable
