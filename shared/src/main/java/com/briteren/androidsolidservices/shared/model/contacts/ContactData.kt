package com.briteren.androidsolidservices.shared.model.contacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a contact holds. [uid] is kept across edits; [fullName] overrides the name parts when set.
 */
@Parcelize
data class ContactData(
    val uid: String? = null,
    val fullName: String? = null,
    val name: Name? = null,
    val phones: List<PhoneEntry> = emptyList(),
    val emails: List<String> = emptyList(),
    val urls: List<UrlEntry> = emptyList(),
) : Parcelable {

    /**
     * The name shown for the contact: the full name, else the name parts, else the first email or
     * phone number; blank when the contact has none of them.
     */
    fun effectiveFullName(): String =
        fullName?.takeIf { it.isNotBlank() }
            ?: name?.let {
                listOfNotNull(it.honorificPrefix, it.givenName, it.additionalName, it.familyName, it.honorificSuffix)
                    .joinToString(" ")
            }?.takeIf { it.isNotBlank() }
            ?: emails.firstOrNull { it.isNotBlank() }
            ?: phones.firstOrNull { it.number.isNotBlank() }?.number
            ?: ""

    /** The contact's WebID, from its URLs. */
    fun webId(): String? = urls.firstOrNull { it.type == URLType.WebId }?.value
}

/**
 * Builds a [ContactData], starting from [seed] so that an edit keeps what it does not change.
 */
fun contactData(seed: ContactData? = null, block: ContactDataBuilder.() -> Unit): ContactData =
    ContactDataBuilder(seed).apply(block).build()

@ContactDataDsl
class ContactDataBuilder internal constructor(seed: ContactData?) {
    var uid: String? = seed?.uid
    var fullName: String? = seed?.fullName
    private var name: Name? = seed?.name
    val phones: MutableList<PhoneEntry> = seed?.phones.orEmpty().toMutableList()
    val emails: MutableList<String> = seed?.emails.orEmpty().toMutableList()
    val urls: MutableList<UrlEntry> = seed?.urls.orEmpty().toMutableList()

    /** Edits the name parts, starting from the current name. */
    fun name(block: NameBuilder.() -> Unit) {
        name = NameBuilder(name).apply(block).build()
    }

    fun phone(number: String, type: PhoneType = PhoneType.OTHER) {
        phones += PhoneEntry(number, type)
    }

    fun email(address: String) {
        emails += address
    }

    fun url(type: URLType, value: String) {
        urls += UrlEntry(type, value)
    }

    internal fun build() = ContactData(uid, fullName?.ifBlank { null }, name, phones.toList(), emails.toList(), urls.toList())
}
