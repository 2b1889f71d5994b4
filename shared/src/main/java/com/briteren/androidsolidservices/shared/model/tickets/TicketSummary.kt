/*
 * Holds a ticket's summary as a Parcelable value: uri and title are required, category defaults to
 * GENERIC and every other field may be null.
 */
package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TicketSummary(
    val uri: String,
    val title: String,
    val category: TicketCategory = TicketCategory.GENERIC,
    val eventStart: String? = null,
    val issuer: String? = null,
    val validThrough: String? = null,
    val backgroundColor: String? = null,
    val foregroundColor: String? = null,
) : Parcelable
