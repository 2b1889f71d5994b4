/*
 * Parcelable Wi-Fi details for a ticket; ssid and password may each be null.
 */
package com.briteren.androidsolidservices.shared.model.tickets

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TicketWifi(
    val ssid: String? = null,
    val password: String? = null,
) : Parcelable
