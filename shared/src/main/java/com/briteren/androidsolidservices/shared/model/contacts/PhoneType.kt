/*
 * Kinds a PhoneEntry can carry; PhoneEntry uses OTHER when none is given.
 */
package com.briteren.androidsolidservices.shared.model.contacts

enum class PhoneType { CELL, HOME, WORK, FAX, PAGER, VOICE, TEXT, VIDEO, TEXT_PHONE, OTHER }
