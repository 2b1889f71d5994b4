/*
 * Finds the first contact whose WebID matches the requested one across the owner's address books,
 * and returns it together with the book it was found in.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.model.contacts.ContactMatch

internal class FindByWebIdSearch(
    private val engine: ContactEngine,
    private val ownerWebId: String,
    private val webId: String,
) {
    suspend operator fun invoke(): ContactMatch {
        val target = webId.trim()
        // Books from the private index come first, and distinct() keeps a book listed in both
        // indexes from being read twice.
        val books = with(engine.pod) {
            (privateTypeIndex(ownerWebId).addressBooks +
                    publicTypeIndex(ownerWebId).addressBooks).distinct()
        }
        for (book in books) {
            // An address book that cannot be read is treated as empty.
            val contacts =
                runCatching { engine.fetchAll(ownerWebId, book) }.getOrDefault(emptyList())
            // Both WebIDs are trimmed before comparing, and a contact without a WebID never
            // matches.
            contacts.firstOrNull { it.data.webId()?.trim() == target }?.let {
                return ContactMatch(
                    it,
                    book
                )
            }
        }
        // An empty ContactMatch means no readable book held the WebID.
        return ContactMatch()
    }
}
