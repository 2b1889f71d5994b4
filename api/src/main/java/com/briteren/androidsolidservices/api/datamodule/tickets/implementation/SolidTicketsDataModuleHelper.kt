/*
 * The pod work the tickets store needs: the resource manager, and the person's storage, type
 * indexes, containers and deletions, shared with the contacts module's pod access.
 */
package com.briteren.androidsolidservices.api.datamodule.tickets.implementation

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.contacts.implementation.ContactsPodAccess
import com.briteren.androidsolidservices.api.resource.SolidResourceManager

class SolidTicketsDataModuleHelper private constructor(val solidResourceManager: SolidResourceManager) {

    internal val pod = ContactsPodAccess(solidResourceManager)

    companion object {
        fun getInstance(authenticator: Authenticator): SolidTicketsDataModuleHelper =
            SolidTicketsDataModuleHelper(SolidResourceManager.getInstance(authenticator))

        fun getInstance(resourceManager: SolidResourceManager): SolidTicketsDataModuleHelper =
            SolidTicketsDataModuleHelper(resourceManager)
    }
}
