package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A ticket's artifact (a pass, a PDF, a barcode image): its bytes and content type. */
@Parcelize
class TicketArtifact(val uri: String, val contentType: String, val data: ByteArray) : Parcelable
