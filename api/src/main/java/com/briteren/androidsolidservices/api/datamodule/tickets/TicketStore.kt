package com.briteren.androidsolidservices.api.datamodule.tickets

import com.briteren.androidsolidservices.shared.model.tickets.NewTicket
import com.briteren.androidsolidservices.shared.model.tickets.NewTicketImages
import com.briteren.androidsolidservices.shared.model.tickets.Ticket
import com.briteren.androidsolidservices.shared.model.tickets.TicketArtifact
import com.briteren.androidsolidservices.shared.model.tickets.TicketList
import com.briteren.androidsolidservices.shared.result.SolidResult

/**
 * Ticket payloads and their artifacts.
 */
interface TicketStore {
    /** List tickets owned by [ownerWebId]. */
    suspend fun list(ownerWebId: String): SolidResult<TicketList>
    /** Fetch a ticket. */
    suspend fun get(ownerWebId: String, ticketUri: String): SolidResult<Ticket>
    /** Create a ticket. */
    suspend fun create(
        ownerWebId: String, newTicket: NewTicket, storage: String? = null,
        artifact: ByteArray? = null, artifactContentType: String? = null,
        images: NewTicketImages? = null, isPrivate: Boolean = true, container: String? = null,
    ): SolidResult<Ticket>
    /** Update an existing ticket. */
    suspend fun update(ownerWebId: String, ticketUri: String, updated: NewTicket): SolidResult<Ticket>
    /** Upload (or replace) the artifact on an existing ticket. */
    suspend fun putArtifact(
        ownerWebId: String, ticketUri: String, artifact: ByteArray, artifactContentType: String,
        images: NewTicketImages? = null,
    ): SolidResult<Ticket>
    /** Delete a ticket. */
    suspend fun delete(ownerWebId: String, ticketUri: String): SolidResult<Ticket>
    /** Fetch an artifact. */
    suspend fun getArtifact(ownerWebId: String, artifactUri: String): SolidResult<TicketArtifact>
}
