/*
 * The tickets store. A ticket lives in a folder of its own in the tickets container: its document
 * (index.ttl#this, a schema.org reservation), its artifact and its images beside it, linked from
 * it. The container is registered in the private or the public type index for schema:Reservation.
 */
package com.briteren.androidsolidservices.api.datamodule.tickets.implementation

import com.briteren.androidsolidservices.api.datamodule.contacts.implementation.runResult
import com.briteren.androidsolidservices.api.datamodule.tickets.TicketStore
import com.briteren.androidsolidservices.api.resource.avatarExtension
import com.briteren.androidsolidservices.api.resource.implementation.casUpdate
import com.briteren.androidsolidservices.shared.model.datamodule.DATA_MODULE_ROOT
import com.briteren.androidsolidservices.shared.model.datamodule.DataModuleId
import com.briteren.androidsolidservices.shared.model.resource.NonRDFResource
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource
import com.briteren.androidsolidservices.shared.model.tickets.NewTicket
import com.briteren.androidsolidservices.shared.model.tickets.NewTicketImages
import com.briteren.androidsolidservices.shared.model.tickets.Ticket
import com.briteren.androidsolidservices.shared.model.tickets.TicketArtifact
import com.briteren.androidsolidservices.shared.model.tickets.TicketCategory
import com.briteren.androidsolidservices.shared.model.tickets.TicketList
import com.briteren.androidsolidservices.shared.model.tickets.TicketSummary
import com.briteren.androidsolidservices.shared.model.tickets.TransportMode
import com.briteren.androidsolidservices.shared.result.SolidResult
import com.briteren.androidsolidservices.shared.vocab.Schema
import java.util.UUID

/**
 * Reads go through read, and changes to an existing ticket go through change, so every method
 * answers with the ticket as it stands in the pod after its work.
 */
class TicketEngine(private val helper: SolidTicketsDataModuleHelper) : TicketStore {

    /**
     * These are getters, so each use asks helper for its resource manager and pod access.
     */
    private val srm get() = helper.solidResourceManager
    private val pod get() = helper.pod

    override suspend fun list(ownerWebId: String): SolidResult<TicketList> = runResult {
        // The type index instances of schema:Reservation are ticket containers, not tickets.
        // distinct makes a container registered in both indexes be read only once.
        val containers = (pod.privateTypeIndex(ownerWebId).instances(Schema.RESERVATION) +
            pod.publicTypeIndex(ownerWebId).instances(Schema.RESERVATION)).distinct()
        // Each ldp:contains child ending in '/' is taken as a ticket folder and read at folder +
        // index.ttl#this. Files lying directly in the container are skipped, and one unreadable
        // folder fails the whole list.
        val tickets = containers.flatMap { container ->
            srm.read(ownerWebId, container, SolidRDFResource::class.java).getOrThrow().quads
                .filter { it.subject == container && it.predicate == LDP_CONTAINS && it.`object`.endsWith('/') }
                .map { read(ownerWebId, "${it.`object`}index.ttl#this") }
        }
        TicketList(tickets.map {
            TicketSummary(it.uri, it.details.title, it.details.category, it.details.eventStart, it.details.issuer, it.details.validThrough)
        })
    }

    override suspend fun get(ownerWebId: String, ticketUri: String): SolidResult<Ticket> = runResult { read(ownerWebId, ticketUri) }

    override suspend fun create(
        ownerWebId: String, newTicket: NewTicket, storage: String?, artifact: ByteArray?,
        artifactContentType: String?, images: NewTicketImages?, isPrivate: Boolean, container: String?,
    ): SolidResult<Ticket> = runResult {
        // Trailing slashes are trimmed and one is added, so 'x//' and 'x' both give 'x/'. Without
        // a container, the default is the storage plus DATA_MODULE_ROOT and the tickets module id.
        val ticketsContainer = container?.let { it.trimEnd('/') + "/" } ?: ((storage ?: pod.storage(ownerWebId)).trimEnd('/') + "/" +
            DATA_MODULE_ROOT + DataModuleId.TICKETS + "/")
        pod.ensureContainer(ownerWebId, ticketsContainer)
        // Each ticket gets a new UUID folder that holds its document and files.
        val ticketUri = "$ticketsContainer${UUID.randomUUID()}/index.ttl#this"
        // The files are uploaded first so their links can be written in the same create as the
        // document.
        val links = upload(ownerWebId, ticketUri, artifact, artifactContentType, images)
        val document = SolidRDFResource(ticketUri, "text/turtle", null, null).apply {
            write(ticketUri, newTicket)
            links.forEach { (predicate, uri) -> link(ticketUri, predicate, uri) }
        }
        srm.create(ownerWebId, document).getOrThrow()
        // The container is registered, not the ticket; list finds tickets by listing the
        // container's folders.
        pod.updateTypeIndex(ownerWebId, isPrivate) {
            it.register(Schema.RESERVATION, ticketsContainer)
            true
        }
        read(ownerWebId, ticketUri)
    }

    override suspend fun update(ownerWebId: String, ticketUri: String, updated: NewTicket): SolidResult<Ticket> = runResult {
        change(ownerWebId, ticketUri) { write(ticketUri, updated) }
        read(ownerWebId, ticketUri)
    }

    override suspend fun putArtifact(
        ownerWebId: String, ticketUri: String, artifact: ByteArray, artifactContentType: String, images: NewTicketImages?,
    ): SolidResult<Ticket> = runResult {
        // The ticket is read before and after the upload so the file URIs can be compared.
        val before = read(ownerWebId, ticketUri)
        val links = upload(ownerWebId, ticketUri, artifact, artifactContentType, images)
        change(ownerWebId, ticketUri) { links.forEach { (predicate, uri) -> link(ticketUri, predicate, uri) } }
        // A replaced file whose name changed with its content type is deleted.
        val after = read(ownerWebId, ticketUri)
        // A URI differs only when the file's extension changed. For example, when artifact.pdf is
        // replaced by a non-PDF artifact, the new one is stored under another name and the old PDF
        // is deleted, ignoring any failure. Files replaced under the same name stay as they are.
        listOf(before.artifactUri to after.artifactUri, before.logoUri to after.logoUri, before.imageUri to after.imageUri)
            .forEach { (old, new) -> if (old != null && old != new) runResult { pod.delete(ownerWebId, old) } }
        after
    }

    override suspend fun delete(ownerWebId: String, ticketUri: String): SolidResult<Ticket> = runResult {
        val ticket = read(ownerWebId, ticketUri)
        // Deleting the folder removes the document, the artifact and the images with it. The
        // container stays registered in the type index.
        pod.deleteContainer(ownerWebId, folder(ticketUri))
        ticket
    }

    override suspend fun getArtifact(ownerWebId: String, artifactUri: String): SolidResult<TicketArtifact> = runResult {
        // use closes the resource once its bytes are read.
        srm.read(ownerWebId, artifactUri, NonRDFResource::class.java).getOrThrow().use {
            TicketArtifact(artifactUri, it.contentType, it.entity.readBytes())
        }
    }

    /**
     * A URI ending in abc/index.ttl#this gives the folder URI ending in abc/.
     */
    private fun folder(ticketUri: String) = ticketUri.substringBefore("index.ttl#this")

    /** Stores the artifact and images beside the ticket; returns the links to them by predicate. */
    private suspend fun upload(
        ownerWebId: String, ticketUri: String, artifact: ByteArray?, artifactContentType: String?, images: NewTicketImages?,
    ): List<Pair<String, String>> = listOfNotNull(
        Triple(TOKEN, "artifact", artifact to artifactContentType),
        Triple(Schema.LOGO, "logo", images?.logo to images?.logoContentType),
        Triple(Schema.IMAGE, "image", images?.image to images?.imageContentType),
    ).mapNotNull { (predicate, name, file) ->
        val (bytes, contentType) = file
        // A missing file is skipped, so nothing is linked for it.
        if (bytes == null) return@mapNotNull null
        val type = contentType ?: "application/octet-stream"
        // Files are named artifact, logo and image, plus an extension from the content type; only
        // the artifact can get '.pdf'.
        val uri = folder(ticketUri) + name + (if (name == "artifact") artifactExtension(type) else avatarExtension(type))
        // NON_RDF_LINK declares the upload an LDP non-RDF source.
        srm.putRaw(ownerWebId, uri, type, bytes, null, NON_RDF_LINK).getOrThrow()
        predicate to uri
    }

    /**
     * mutate edits the document that casUpdate works on, and getOrThrow turns a failed update into
     * an exception.
     */
    private suspend fun change(ownerWebId: String, ticketUri: String, mutate: SolidRDFResource.() -> Unit) {
        srm.casUpdate(ownerWebId, read = { srm.read(ownerWebId, ticketUri, SolidRDFResource::class.java) }) {
            it.mutate()
            true
        }.getOrThrow()
    }

    private suspend fun read(ownerWebId: String, ticketUri: String): Ticket {
        val doc = srm.read(ownerWebId, ticketUri, SolidRDFResource::class.java).getOrThrow()
        fun value(predicate: String) = doc.findPropertyForSubject(ticketUri, predicate)
        // The ticket's rdf:type and the type of its reservationFor node together decide the
        // category.
        val type = value(TYPE)
        val forType = value(Schema.RESERVATION_FOR)?.let { doc.findPropertyForSubject(it, TYPE) }
        val mode = TRANSPORT_TYPES.entries.firstOrNull { it.value.first == type }?.key
        // Transport wins when the type is a transport reservation or the reservationFor node is a
        // Trip; otherwise the first CATEGORY_TYPES entry with this type is used.
        // schema:Reservation matches GENERIC before TRANSPORT, so a plain reservation without a
        // Trip reads back as GENERIC, and an unknown type also gives GENERIC.
        val category = when {
            mode != null || forType == Schema.TRIP -> TicketCategory.TRANSPORT
            else -> CATEGORY_TYPES.entries.firstOrNull { it.value == type }?.key ?: TicketCategory.GENERIC
        }
        val details = NewTicket(value(Schema.NAME) ?: "", category, mode, value(Schema.START_DATE),
            value(Schema.PROVIDER), value(Schema.VALID_THROUGH))
        // The artifact is found through the reservedTicket node's token, the path that link
        // writes.
        val ticketNode = value(Schema.RESERVED_TICKET)
        return Ticket(ticketUri, details, ticketNode?.let { doc.findPropertyForSubject(it, TOKEN) },
            value(Schema.LOGO), value(Schema.IMAGE))
    }

    /** Writes [ticket]'s fields as schema.org statements about [ticketUri], replacing the old ones. */
    private fun SolidRDFResource.write(ticketUri: String, ticket: NewTicket) {
        val document = ticketUri.substringBefore('#')
        val forNode = "$document#for"
        // Old field statements and the whole #for node are removed first, so a rewrite does not
        // pile up values. Link statements (logo, image, reservedTicket) are not in FIELDS, so they
        // survive.
        quads.removeAll { it.subject == forNode || (it.subject == ticketUri && it.predicate in FIELDS) }
        // A transport mode is kept only for TRANSPORT tickets.
        val mode = ticket.transportMode.takeIf { ticket.category == TicketCategory.TRANSPORT }
        // TRANSPORT with FLIGHT is written with the flight reservation type. TRANSPORT without a
        // mode is written as schema:Reservation with a Trip as its reservationFor node, which read
        // maps back to TRANSPORT.
        addQuad(ticketUri, TYPE, mode?.let { TRANSPORT_TYPES.getValue(it).first } ?: CATEGORY_TYPES.getValue(ticket.category))
        addQuadLiteral(ticketUri, Schema.NAME, ticket.title, XSD_STRING)
        ticket.eventStart?.let { addQuadLiteral(ticketUri, Schema.START_DATE, it, XSD_STRING) }
        ticket.issuer?.let { addQuadLiteral(ticketUri, Schema.PROVIDER, it, XSD_STRING) }
        ticket.validThrough?.let { addQuadLiteral(ticketUri, Schema.VALID_THROUGH, it, XSD_STRING) }
        val forType = when (ticket.category) {
            TicketCategory.GENERIC -> null
            TicketCategory.EVENT -> Schema.EVENT
            TicketCategory.LODGING -> Schema.LODGING_BUSINESS
            TicketCategory.TRANSPORT -> mode?.let { TRANSPORT_TYPES.getValue(it).second } ?: Schema.TRIP
        }
        // GENERIC tickets get no reservationFor node.
        forType?.let {
            addQuad(ticketUri, Schema.RESERVATION_FOR, forNode)
            addQuad(forNode, TYPE, it)
        }
    }

    /** Points [predicate] at [uri]; the artifact hangs off the reservation's ticket node. */
    private fun SolidRDFResource.link(ticketUri: String, predicate: String, uri: String) {
        // The #ticket node is typed Ticket and reached through reservedTicket, the path that read
        // follows back.
        if (predicate == TOKEN) {
            val ticketNode = ticketUri.substringBefore('#') + "#ticket"
            addQuad(ticketUri, Schema.RESERVED_TICKET, ticketNode)
            addQuad(ticketNode, TYPE, Schema.TICKET)
            addQuad(ticketNode, TOKEN, uri)
        } else {
            addQuad(ticketUri, predicate, uri)
        }
    }

    /**
     * Parameters and case are ignored, so 'Application/PDF; x=y' gives '.pdf'. Any other type
     * falls back to the image extension.
     */
    private fun artifactExtension(contentType: String) =
        if (contentType.substringBefore(';').trim().equals("application/pdf", true)) ".pdf" else avatarExtension(contentType)

    private companion object {
        const val TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"
        const val XSD_STRING = "http://www.w3.org/2001/XMLSchema#string"
        const val LDP_CONTAINS = "http://www.w3.org/ns/ldp#contains"
        const val TOKEN = Schema.TICKET_TOKEN
        const val NON_RDF_LINK = "<http://www.w3.org/ns/ldp#NonRDFSource>; rel=\"type\""
        // The ticket's own statements, which write replaces on every update.
        val FIELDS = setOf(TYPE, Schema.NAME, Schema.START_DATE, Schema.PROVIDER, Schema.VALID_THROUGH, Schema.RESERVATION_FOR)
        // Order matters here: GENERIC comes before TRANSPORT for the shared schema:Reservation,
        // and mapOf keeps insertion order.
        val CATEGORY_TYPES = mapOf(
            TicketCategory.GENERIC to Schema.RESERVATION,
            TicketCategory.EVENT to Schema.EVENT_RESERVATION,
            TicketCategory.LODGING to Schema.LODGING_RESERVATION,
            TicketCategory.TRANSPORT to Schema.RESERVATION,
        )
        // Each mode maps to its reservation type, used as the rdf:type, and its trip type, used
        // for the reservationFor node.
        val TRANSPORT_TYPES = mapOf(
            TransportMode.FLIGHT to (Schema.FLIGHT_RESERVATION to Schema.FLIGHT),
            TransportMode.TRAIN to (Schema.TRAIN_RESERVATION to Schema.TRAIN_TRIP),
            TransportMode.BUS to (Schema.BUS_RESERVATION to Schema.BUS_TRIP),
            TransportMode.BOAT to (Schema.BOAT_RESERVATION to Schema.BOAT_TRIP),
        )
    }
}
