/*
 * Reads the contact resource as ContactRDF for the owner and hands back the SolidResult unchanged,
 * leaving callers to handle a failed read.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF
import com.briteren.androidsolidservices.shared.result.SolidResult

internal class RemovePhotoReader(
    private val engine: ContactEngine,
    private val ownerWebId: String,
    private val contactUri: String,
) {
    suspend operator fun invoke(): SolidResult<ContactRDF> =
        engine.pod.solidResourceManager.read(ownerWebId, contactUri, ContactRDF::class.java)
}
