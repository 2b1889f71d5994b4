/*
 * Public face of the tickets module: callers get one shared instance through the companion and
 * reach ticket operations through its tickets store, while SolidTicketsDataModuleImplementation
 * does the construction.
 */
package com.briteren.androidsolidservices.api.datamodule.tickets

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.tickets.implementation.SolidTicketsDataModuleImplementation
import com.briteren.androidsolidservices.api.resource.SolidResourceManager

/**
 * Entry point into the tickets data module.
 */
interface SolidTicketsDataModule {
    /** Store for tickets and their artifacts. */
    val tickets: TicketStore

    /**
     * Both overloads share the same cached instance, so once either has run, the argument passed
     * on any later call is ignored.
     */
    companion object {
        /**
         * The shared instance, built on the given [Authenticator] if none exists yet.
         */
        fun getInstance(authenticator: Authenticator): SolidTicketsDataModule =
            SolidTicketsDataModuleImplementation.getInstance(authenticator)

        /** The shared instance, built on the given [SolidResourceManager] if none exists yet. */
        fun getInstance(resourceManager: SolidResourceManager): SolidTicketsDataModule =
            SolidTicketsDataModuleImplementation.getInstance(resourceManager)
    }
}
