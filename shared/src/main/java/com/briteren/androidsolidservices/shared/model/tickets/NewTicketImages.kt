package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Images stored beside a ticket: its issuer's logo and a picture of the ticket. */
@Parcelize
class NewTicketImages(
    val logo: ByteArray? = null,
    val logoContentType: String? = null,
    val image: ByteArray? = null,
    val imageContentType: String? = null,
) : Parcelable
