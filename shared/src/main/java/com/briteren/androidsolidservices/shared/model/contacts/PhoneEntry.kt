/*
 * Parcelable phone number with its kind, which defaults to OTHER.
 */
package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhoneEntry(
    val number: String,
    val type: PhoneType = PhoneType.OTHER,
) : Parcelable
