/*
 * Editable draft of a Name: the properties start from an optional seed Name, and build turns them
 * back into a Name with blank parts treated as absent.
 */
package com.briteren.androidsolidservices.shared.model.contacts

@ContactDataDsl
class NameBuilder internal constructor(seed: Name? = null) {
    var given: String? = seed?.givenName
    var family: String? = seed?.familyName
    var additional: String? = seed?.additionalName
    var prefix: String? = seed?.honorificPrefix
    var suffix: String? = seed?.honorificSuffix

    /** Returns `null` when every field is blank — "no name" rather than a name of nulls. */
    internal fun build(): Name? {
        // ifBlank maps empty or whitespace-only text to null, so "  " and null end up the same.
        val name = Name(
            familyName = family?.ifBlank { null },
            givenName = given?.ifBlank { null },
            additionalName = additional?.ifBlank { null },
            honorificPrefix = prefix?.ifBlank { null },
            honorificSuffix = suffix?.ifBlank { null },
        )
        // This checks the cleaned values, not the raw properties, so a builder with only given = "
        // " builds null.
        val allEmpty = name.familyName == null && name.givenName == null &&
            name.additionalName == null && name.honorificPrefix == null &&
            name.honorificSuffix == null
        return if (allEmpty) null else name
    }
}
