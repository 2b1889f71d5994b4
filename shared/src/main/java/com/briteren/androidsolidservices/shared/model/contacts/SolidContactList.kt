/*
 * Parcelable wrapper that carries a list of SolidContact values as one object.
 */
package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SolidContactList(val contacts: List<SolidContact>) : Parcelable
