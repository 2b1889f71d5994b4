package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The owner's tickets, as summaries. */
@Parcelize
data class TicketList(val tickets: List<TicketSummary>) : Parcelable
