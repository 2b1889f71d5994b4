/*
 * Updates a stored contact's vCard through a compare-and-swap cycle on the resource manager. The
 * read lambda reads and parses the contact into a resource. The mutating lambda records the
 * previous name and installs the new data. After the write succeeds, the old and new names are
 * compared to decide whether the names cached in the address book's people index and groups need
 * refreshing.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.result.SolidResult

/**
 * Update a contact's vCard. Refreshes the cached name only when the name actually changed.
 */
internal suspend fun ContactEngine.update(
    ownerWebId: String, addressBookUri: String, contactUri: String, data: ContactData,
): SolidResult<SolidContact> = runResult {
    // Checked before any pod access, so an empty contact never reaches the network.
    if (data.effectiveFullName().isBlank()) {
        throw IllegalArgumentException("A contact needs at least a name, phone number, or email address")
    }
    // Set inside the mutating lambda; if that lambda runs again, the last run's value wins.
    var oldName: String? = null
    val updated = pod.solidResourceManager.casUpdate(ownerWebId, read = {
        pod.solidResourceManager.read(contactUri, ownerWebId)
            .map(TurtleParser::parseContact)
            .map { it.asResource(pod.solidResourceManager.urlUtils().resolve(contactUri)) }
    }) { stored ->
        // An unreadable stored name counts as no name.
        oldName = runCatching { stored.fullName }.getOrNull()
        // Preserve the stored uid when the caller didn't carry one — never regenerate.
        val effective = if (data.uid != null) data else data.copy(uid = stored.uid)
        stored.contactData = effective
        true
    }.getOrThrow()
    val newName = data.effectiveFullName()
    // A null old name never equals the non-blank new name, so an unreadable stored name always
    // triggers a refresh.
    if (oldName != newName) pod.refreshCachedName(ownerWebId, addressBookUri, contactUri, newName)
    SolidContact.createFromRdf(updated)
}
