/*
 * Public face of the contacts module: callers get one shared instance through the companion and
 * reach address books, contacts and groups through its three stores.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.contacts.implementation.SolidContactsDataModuleImplementation
import com.briteren.androidsolidservices.api.resource.SolidResourceManager

interface SolidContactsDataModule {
    /** Store for address books. */
    val books: AddressBookStore
    /** Store for contacts and their photos. */
    val contacts: ContactStore
    /** Store for groups of contacts. */
    val groups: GroupStore

    /**
     * Both overloads share the same cached instance, so once either has run, the argument passed
     * on any later call is ignored.
     */
    companion object {
        fun getInstance(authenticator: Authenticator): SolidContactsDataModule =
            SolidContactsDataModuleImplementation.getInstance(authenticator)

        fun getInstance(resourceManager: SolidResourceManager): SolidContactsDataModule =
            SolidContactsDataModuleImplementation.getInstance(resourceManager)
    }
}
