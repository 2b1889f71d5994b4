/*
 * The contacts module as a bound service, so other apps can use it through
 * IASSContactsModuleInterface. Each call runs off the binder thread through the contacts module,
 * over the signed-in account its webId names, and answers through its IASSParcelableCallback: the
 * result as a Parcelable (lists as their list types), or the error's message.
 */
package com.briteren.androidsolidservices.api.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Parcelable
import android.os.RemoteException
import com.briteren.androidsolidservices.api.auth.Authenticator
import com.briteren.androidsolidservices.api.datamodule.contacts.SolidContactsDataModule
import com.briteren.androidsolidservices.shared.IASSParcelableCallback
import com.briteren.androidsolidservices.shared.model.contacts.AddressBookList
import com.briteren.androidsolidservices.shared.model.contacts.ContactData
import com.briteren.androidsolidservices.shared.model.contacts.IASSContactsModuleInterface
import com.briteren.androidsolidservices.shared.model.contacts.SolidContactList
import com.briteren.androidsolidservices.shared.result.SolidError
import com.briteren.androidsolidservices.shared.result.SolidResult
import com.briteren.androidsolidservices.shared.telemetry.Telemetry
import com.briteren.androidsolidservices.shared.telemetry.TelemetryAttribute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Each AIDL method only launches work and returns at once. The outcome comes back later through
 * the caller's callback, in no guaranteed order across calls.
 */
class SolidContactsService : Service() {

    /**
     * SupervisorJob keeps one failing call from cancelling the others. Dispatchers.IO suits the
     * blocking module work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Looked up on each access through the shared getInstance singletons rather than kept in a
     * field.
     */
    private val module: SolidContactsDataModule
        get() = SolidContactsDataModule.getInstance(Authenticator.getInstance(applicationContext))

    /**
     * Every client binds to the same binder object.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Cancels any calls still running when the service goes away.
        scope.cancel()
        super.onDestroy()
    }

    /** Runs [operation] off the binder thread and hands its outcome to [callback]. */
    private fun answer(callback: IASSParcelableCallback?, operation: suspend () -> SolidResult<Parcelable>) {
        // launch returns immediately, so the binder thread is released before the module work
        // starts.
        scope.launch {
            val result = try {
                // Any Exception thrown while the operation runs becomes a Failure, including the
                // IllegalArgumentException from required or a missing photo. Those errors reach
                // the caller as an error message rather than a crash.
                operation()
            } catch (e: Exception) {
                SolidResult.Failure(SolidError.fromThrowable(e))
            }
            try {
                // A null callback drops the result. On failure only the message string crosses the
                // process boundary; the status code and other error fields do not.
                when (result) {
                    is SolidResult.Success -> callback?.onSuccess(result.value)
                    is SolidResult.Failure -> callback?.onError(result.error.message)
                }
            } catch (e: RemoteException) {
                // A RemoteException here usually means the calling process is gone. It is recorded
                // and not rethrown, so the scope and the other calls go on.
                Telemetry.recordException(e, TelemetryAttribute.OPERATION to "callback")
            }
        }
    }

    /**
     * A missing ContactData makes the call answer with the error "No contact data".
     */
    private fun required(data: ContactData?): ContactData = data ?: throw IllegalArgumentException("No contact data")

    /**
     * Each method maps its AIDL arguments onto one module call and returns at once through answer.
     */
    private val binder = object : IASSContactsModuleInterface.Stub() {
        override fun listAddressBooks(webId: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.list(webId).map(::AddressBookList) }

        override fun ensureAddressBookContainer(webId: String, storage: String?, container: String?, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.ensureContainer(webId, storage, container) }

        override fun getAddressBook(webId: String, addressBookUri: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.get(webId, addressBookUri) }

        override fun createAddressBook(
            webId: String, title: String, isPrivate: Boolean, storage: String?, container: String?, callback: IASSParcelableCallback?,
        ) = answer(callback) { module.books.create(webId, title, isPrivate, storage, container) }

        override fun renameAddressBook(webId: String, addressBookUri: String, newName: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.rename(webId, addressBookUri, newName) }

        override fun deleteAddressBook(webId: String, addressBookUri: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.delete(webId, addressBookUri) }

        override fun ensureDefaultAddressBook(webId: String, storage: String?, title: String?, callback: IASSParcelableCallback?) =
            answer(callback) { module.books.ensureDefault(webId, storage, title) }

        override fun getContact(webId: String, contactUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.getContact(webId, contactUrl) }

        override fun listContacts(webId: String, addressBookUri: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.listContacts(webId, addressBookUri).map(::SolidContactList) }

        override fun createContact(
            webId: String, addressBookUri: String, data: ContactData?, groupUrls: MutableList<String>?, callback: IASSParcelableCallback?,
        ) = answer(callback) { module.contacts.createContact(webId, addressBookUri, required(data), groupUrls.orEmpty()) }

        override fun updateContact(
            webId: String, addressBookUri: String, contactUrl: String, data: ContactData?, callback: IASSParcelableCallback?,
        ) = answer(callback) { module.contacts.updateContact(webId, addressBookUri, contactUrl, required(data)) }

        override fun deleteContact(webId: String, addressBookUri: String, contactUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.deleteContact(webId, addressBookUri, contactUrl) }

        override fun setContactPhoto(
            webId: String, contactUrl: String, photoData: ByteArray?, contentType: String, callback: IASSParcelableCallback?,
        ) = answer(callback) {
            // A null photo answers with the error "No photo" before the module is called.
            module.contacts.setContactPhoto(webId, contactUrl, photoData ?: throw IllegalArgumentException("No photo"), contentType)
        }

        override fun removeContactPhoto(webId: String, contactUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.removeContactPhoto(webId, contactUrl) }

        override fun getContactPhoto(webId: String, photoUri: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.getContactPhoto(webId, photoUri) }

        override fun findContactByWebId(webId: String, targetWebId: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.contacts.findContactByWebId(webId, targetWebId) }

        override fun createGroup(
            webId: String, addressBookUri: String, groupName: String, contactUrls: MutableList<String>?, callback: IASSParcelableCallback?,
        ) = answer(callback) { module.groups.create(webId, addressBookUri, groupName, contactUrls.orEmpty()) }

        override fun getGroup(webId: String, groupUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.groups.get(webId, groupUrl) }

        override fun deleteGroup(webId: String, addressBookUri: String, groupUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.groups.delete(webId, addressBookUri, groupUrl) }

        override fun addGroupMember(webId: String, groupUrl: String, contactUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.groups.addMember(webId, groupUrl, contactUrl) }

        override fun removeGroupMember(webId: String, groupUrl: String, contactUrl: String, callback: IASSParcelableCallback?) =
            answer(callback) { module.groups.removeMember(webId, groupUrl, contactUrl) }
    }
}
