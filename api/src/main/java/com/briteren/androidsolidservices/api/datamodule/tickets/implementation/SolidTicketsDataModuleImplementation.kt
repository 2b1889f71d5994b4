/*
 * Builds one process-wide tickets module whose store is a TicketEngine over a
 * SolidTicketsDataModuleHelper; the first factory overload to run decides how that helper was
 * obtained.
 */
package com.briteren.androidsolidservices.api.datamodule.tickets.implementation

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.tickets.SolidTicketsDataModule
import com.briteren.androidsolidservices.api.datamodule.tickets.TicketStore
import com.briteren.androidsolidservices.api.resource.SolidResourceManager

class SolidTicketsDataModuleImplementation : SolidTicketsDataModule {

    override val tickets: TicketStore

    private constructor(authenticator: Authenticator) {
        tickets = TicketEngine(SolidTicketsDataModuleHelper.getInstance(authenticator))
    }

    private constructor(resourceManager: SolidResourceManager) {
        tickets = TicketEngine(SolidTicketsDataModuleHelper.getInstance(resourceManager))
    }

    companion object {
        /**
         * Volatile lets threads reading it outside the lock see the instance published inside it.
         */
        @Volatile private var instance: SolidTicketsDataModule? = null

        fun getInstance(authenticator: Authenticator): SolidTicketsDataModule =
            instance ?: synchronized(this) {
                // Second check under the lock: if another thread built the instance after the
                // unlocked read, that one is returned and no second module is created.
                instance ?: SolidTicketsDataModuleImplementation(authenticator).also { instance = it }
            }

        fun getInstance(resourceManager: SolidResourceManager): SolidTicketsDataModule =
            instance ?: synchronized(this) {
                instance ?: SolidTicketsDataModuleImplementation(resourceManager).also { instance = it }
            }
    }
}
