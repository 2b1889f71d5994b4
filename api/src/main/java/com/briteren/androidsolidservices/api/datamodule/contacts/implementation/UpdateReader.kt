/*
 * Loads the contact at contactUri as ContactRDF for the owner, returning the raw SolidResult so
 * failures stay visible to the caller.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.result.SolidResult

internal class UpdateReader(
    private val engine: ContactEngine,
    private val ownerWebId: String,
    private val contactUri: String,
) {
    suspend operator fun invoke(): SolidResult<ContactRDF> =
        engine.pod.solidResourceManager.read(ownerWebId, contactUri, ContactRDF::class.java)
}
