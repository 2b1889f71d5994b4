/*
 * Enumerates the fixed set of transport modes a value can take.
 */
package com.briteren.androidsolidservices.shared.model.tickets

enum class TransportMode { FLIGHT, TRAIN, BUS, BOAT }
