/*
 * Turns a list of contact entries into full contacts by loading each one from the pod
 * concurrently.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.shared.model.contacts.Contact
import com.briteren.androidsolidservices.shared.model.contacts.SolidContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Fetches and maps the given contacts from the owner's pod, in parallel. */
internal class FetchAllBlock(
    private val entries: List<Contact>,
    private val engine: ContactEngine,
    private val ownerWebId: String,
) {
    /**
     * Starts one async per entry in the caller's scope; awaitAll keeps the input order, rethrows
     * the first failure, and yields an empty list for no entries.
     */
    suspend fun invoke(scope: CoroutineScope): List<SolidContact> =
        entries.map { entry ->
            scope.async {
                SolidContact.createFromRdf(engine.pod.contact(ownerWebId, entry.uri))
            }
        }.awaitAll()
}
