/*
 * Uploads a contact's new photo, links it from the contact, then deletes the previous photo. The
 * steps run in a fixed order: the file is uploaded first, the contact is updated with casUpdate
 * next, and the old file is removed last, so the link is written only after the upload has
 * succeeded.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import com.briteren.androidsolidservices.shared.rdf.contacts.ContactRDF

internal class SetPhotoOperation(
    private val engine: ContactEngine,
    private val ownerWebId: String,
    private val contactUri: String,
    private val photo: ByteArray,
    private val contentType: String,
) {
    suspend operator fun invoke(): SolidContact {
        // The photo sits next to the contact: a URI ending in index.ttl#this keeps its folder
        // prefix and gains photo plus the suffix from extensionFor.
        val photoUri =
            contactUri.substringBefore("index.ttl#this") +
                    "photo" + engine.extensionFor(contentType)
        val srm = engine.pod.solidResourceManager
        // getOrThrow aborts before the contact is changed if the upload fails.
        srm.putRaw(
            ownerWebId,
            photoUri,
            contentType,
            photo,
            null,
            "<http://www.w3.org/ns/ldp#NonRDFSource>; rel=\"type\""
        ).getOrThrow()

        // Remember the old photo so it can be removed once the new one is linked.
        var oldPhotoUri: String? = null
        val updated = engine.pod.solidResourceManager.casUpdate(
            ownerWebId,
            read = { engine.pod.solidResourceManager.read(ownerWebId, contactUri, ContactRDF::class.java) },
        ) { contact ->
            oldPhotoUri = contact.photoUrl
            contact.setPhoto(photoUri)
            true
        }.getOrThrow()

        // Deletion is skipped when the old URI equals the new one, because that file was just
        // overwritten by the upload.
        oldPhotoUri?.let { if (it != photoUri) engine.deleteTolerant(ownerWebId, it) }
        return SolidContact.createFromRdf(updated)
    }
}
