/*
 * Pairs a URL string with its URLType, and is Parcelable so it can be passed between Android
 * components.
 */
package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class UrlEntry(
    val type: URLType,
    val value: String
) : Parcelable
