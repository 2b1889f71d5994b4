/*
 * Builds the contacts module as a process-wide singleton. All engines are wired over one shared
 * pod access. The module exposes them as the address book, contact and group stores. Either
 * getInstance overload creates the single instance lazily with double-checked locking.
 */
package com.briteren.androidsolidservices.api.datamodule.contacts.implementation

import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.contacts.AddressBookStore
import com.briteren.androidsolidservices.api.datamodule.contacts.ContactStore
import com.briteren.androidsolidservices.api.datamodule.contacts.GroupStore
import com.briteren.androidsolidservices.api.datamodule.contacts.SolidContactsDataModule
import com.briteren.androidsolidservices.api.resource.SolidResourceManager

/**
 * Pod contacts module: manages address books, contacts and groups.
 *
 * Holds the shared pod + engines and hands out the public stores; the actual work lives in the
 * engines.
 *
 * Obtain an instance via [getInstance].
 */
class SolidContactsDataModuleImplementation private constructor(
    resourceManager: SolidResourceManager,
) : SolidContactsDataModule {

    private val pod = ContactsPodAccess(resourceManager)
    /**
     * Kept as one instance so the contacts engine and the public group store operate on the same
     * object.
     */
    private val groupEngine = GroupEngine(pod)

    override val books: AddressBookStore = AddressBookEngine(pod)
    override val contacts: ContactStore = ContactEngine(pod, groupEngine)
    override val groups: GroupStore = groupEngine

    companion object {
        /**
         * Volatile so a thread outside the lock sees a fully published instance.
         */
        @Volatile
        private var instance: SolidContactsDataModule? = null

        /** The shared contacts module, created over [authenticator]'s pod on first use. */
        fun getInstance(authenticator: Authenticator): SolidContactsDataModule =
            instance ?: synchronized(this) {
                // Rechecked under the lock so two racing first calls create only one module.
                instance ?: SolidContactsDataModuleImplementation(
                    SolidResourceManager.getInstance(authenticator),
                ).also { instance = it }
            }

        /** As [getInstance], over [resourceManager]. */
        fun getInstance(resourceManager: SolidResourceManager): SolidContactsDataModule =
            instance ?: synchronized(this) {
                // Both overloads share the instance field, so whichever call comes first fixes the
                // resource manager, and later arguments go unused.
                instance ?: SolidContactsDataModuleImplementation(resourceManager).also { instance = it }
            }
    }
}
