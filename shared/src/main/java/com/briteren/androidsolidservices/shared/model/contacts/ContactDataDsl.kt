package com.briteren.androidsolidservices.shared.model.contacts

/** Marks the builders of [contactData], so an inner block cannot reach an outer builder. */
@DslMarker
annotation class ContactDataDsl
