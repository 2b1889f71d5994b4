package com.briteren.androidsolidservices.shared.model.tickets

/**
 * What a ticket is for; each maps to a schema.org reservation type (a transport ticket through
 * its [TransportMode]).
 */
enum class TicketCategory { GENERIC, EVENT, TRANSPORT, LODGING }
