/*
 * Groups two string ids, contacts and tickets, as compile-time constants under one object.
 */
package com.briteren.androidsolidservices.shared.model.datamodule

object DataModuleId {
    const val CONTACTS = "contacts"
    const val TICKETS = "tickets"
}
