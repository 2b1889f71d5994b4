/*
 * Declares a contacts service that one process can call in another over Android Binder, covering
 * address books, contacts, photos, groups and a WebID lookup. Every operation takes a webId first
 * and an IASSParcelableCallback last, and none returns a value. The binder reply carries only
 * success or an exception, so any result has to travel back through the callback. A caller gets an
 * implementation from Stub.asInterface, which returns the local object when the service is in the
 * same process and otherwise wraps the remote IBinder in Proxy. Proxy writes the interface token,
 * the arguments in declared order and the callback binder into a Parcel, and sends it under a
 * fixed transaction code. Stub.onTransact checks the token, reads the fields back in the same
 * order and calls the matching method, with _Parcel encoding nullable Parcelable arguments and
 * Default supplying do-nothing implementations.
 */
package com.briteren.androidsolidservices.shared.model.contacts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.briteren.androidsolidservices.shared.IASSParcelableCallback;

import java.util.List;

/**
 * Each method here is one Binder transaction whose argument order is fixed by Proxy and Stub
 * together. Changing a signature means changing the Proxy writes and the matching Stub reads in
 * step, or every later field is read misaligned.
 */
public interface IASSContactsModuleInterface extends IInterface {
    /**
     * The same string serves two roles. It is the interface token each Proxy call writes and
     * enforceInterface checks, and it is the key attachInterface stores and queryLocalInterface
     * looks up. Both processes must use the identical text or every call is rejected.
     */
    String DESCRIPTOR = "com.briteren.androidsolidservices.shared.model.contacts.IASSContactsModuleInterface";

    // Address book operations
    void listAddressBooks(String webId, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The storage and container strings are passed through unchanged. The Stub does no checking of
     * them, so any validation belongs to the implementation.
     */
    void ensureAddressBookContainer(String webId, String storage, String container, IASSParcelableCallback callback) throws RemoteException;
    void getAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The isPrivate flag cannot go into the Parcel as a boolean. It crosses the process boundary
     * as the int 1 or 0 and is turned back into a boolean on the Stub side.
     */
    void createAddressBook(String webId, String title, boolean isPrivate, String storage, String container, IASSParcelableCallback callback) throws RemoteException;
    void renameAddressBook(String webId, String addressBookUri, String newName, IASSParcelableCallback callback) throws RemoteException;
    void deleteAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The storage argument comes before title here, while createAddressBook takes title before
     * storage. Since both are Strings, swapping them at a call site compiles and goes unnoticed.
     */
    void ensureDefaultAddressBook(String webId, String storage, String title, IASSParcelableCallback callback) throws RemoteException;

    // Contact operations
    void getContact(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException;
    void listContacts(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException;
    /**
     * A null data value can be sent, because it is written with a presence flag by _Parcel. A null
     * groupUrls list also arrives as null rather than as an empty list.
     */
    void createContact(String webId, String addressBookUri, ContactData data, List<String> groupUrls, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The contactUrl argument names the contact to change, and data holds the new values. Like
     * createContact, the data value may be null on the wire.
     */
    void updateContact(String webId, String addressBookUri, String contactUrl, ContactData data, IASSParcelableCallback callback) throws RemoteException;
    void deleteContact(String webId, String addressBookUri, String contactUrl, IASSParcelableCallback callback) throws RemoteException;

    // Photo operations
    void setContactPhoto(String webId, String contactUrl, byte[] photoData, String contentType, IASSParcelableCallback callback) throws RemoteException;
    /**
     * Unlike setContactPhoto, this call sends no image bytes, only the two strings and the
     * callback.
     */
    void removeContactPhoto(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException;
    /**
     * This call is addressed by photoUri rather than by the contactUrl that setContactPhoto and
     * removeContactPhoto take.
     */
    void getContactPhoto(String webId, String photoUri, IASSParcelableCallback callback) throws RemoteException;

    // WebID lookup
    void findContactByWebId(String webId, String targetWebId, IASSParcelableCallback callback) throws RemoteException;

    // Group operations
    void createGroup(String webId, String addressBookUri, String groupName, List<String> contactUrls, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The group is addressed by URL alone, with no address book argument, unlike createGroup and
     * deleteGroup.
     */
    void getGroup(String webId, String groupUrl, IASSParcelableCallback callback) throws RemoteException;
    void deleteGroup(String webId, String addressBookUri, String groupUrl, IASSParcelableCallback callback) throws RemoteException;
    /**
     * The groupUrl argument precedes contactUrl, and both are Strings, so the compiler cannot
     * catch a swapped pair. The same order holds in removeGroupMember.
     */
    void addGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException;
    void removeGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException;

    /**
     * Server-side base class that a service subclasses to supply the 21 operations. The Binder
     * layer delivers incoming calls to onTransact, which decodes them and invokes those methods.
     */
    abstract class Stub extends Binder implements IASSContactsModuleInterface {
        /**
         * Transaction codes are numbered consecutively from FIRST_CALL_TRANSACTION in declaration
         * order, and both Proxy and Stub use these constants. Renumbering or inserting a code
         * shifts every later one and breaks any peer built with the old numbers. Adding codes
         * after +20 leaves existing ones intact.
         */
        static final int TRANSACTION_listAddressBooks = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_ensureAddressBookContainer = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAddressBook = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_createAddressBook = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_renameAddressBook = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deleteAddressBook = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_ensureDefaultAddressBook = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getContact = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_listContacts = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_createContact = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_updateContact = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_deleteContact = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setContactPhoto = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_removeContactPhoto = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getContactPhoto = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_findContactByWebId = FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_createGroup = FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getGroup = FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_deleteGroup = FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_addGroupMember = FIRST_CALL_TRANSACTION + 19;
        /**
         * This is the last of 21 codes, offsets 0 to 20. All of them sit inside the
         * FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION range, so onTransact checks the
         * interface token for each one.
         */
        static final int TRANSACTION_removeGroupMember = FIRST_CALL_TRANSACTION + 20;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns the Stub itself. Without this, asInterface would wrap even an in-process
            // service in a Proxy and parcel every call.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from bindService or a Parcel into a usable interface. The
         * returned object is the same Stub for a local service or a Proxy for a remote one.
         */
        public static IASSContactsModuleInterface asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives a null interface rather than an exception, so callers must
                // check the result before calling through it.
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub is returned directly, so calls become plain Java calls
            // on the caller's thread. No parceling happens, so arrays, lists and ContactData
            // objects are shared by reference rather than copied.
            if (iin != null && iin instanceof IASSContactsModuleInterface) {
                return (IASSContactsModuleInterface) iin;
            }
            // Reached when the binder belongs to another process or holds no local interface of
            // this type. Every call then goes through transact.
            return new IASSContactsModuleInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so sending it to another process hands over this
            // object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The token check applies only to application call codes, since framework codes are
            // sent without a token. It reads the token written by writeInterfaceToken and fails
            // the call if it differs from DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it skipped the token check
            // above. It is answered with the descriptor so a peer can learn which interface this
            // binder speaks.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            // Every case reads fields in exactly the order the matching Proxy method wrote them.
            // Strings come first, any list, array or typed object in its declared slot, and the
            // callback binder last. Reading one field out of order shifts every read after it.
            switch (code) {
                case TRANSACTION_listAddressBooks: {
                    String webId = data.readString();
                    // The callback binder is the last field in every request, so it is always the
                    // last read. The returned wrapper is what the implementation uses to report
                    // results.
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.listAddressBooks(webId, callback);
                    // The success marker is written only after the implementation returns, and the
                    // remote caller stays blocked until then. Any result produced later reaches
                    // that caller only through the callback.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ensureAddressBookContainer: {
                    String webId = data.readString();
                    String storage = data.readString();
                    String container = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.ensureAddressBookContainer(webId, storage, container, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAddressBook: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.getAddressBook(webId, addressBookUri, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createAddressBook: {
                    String webId = data.readString();
                    String title = data.readString();
                    // Any nonzero int reads as true. Proxy sends 1 for true and 0 for false, so
                    // createAddressBook(…, true, …) arrives with isPrivate true.
                    boolean isPrivate = 0 != data.readInt();
                    String storage = data.readString();
                    String container = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.createAddressBook(webId, title, isPrivate, storage, container, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renameAddressBook: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    String newName = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.renameAddressBook(webId, addressBookUri, newName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAddressBook: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.deleteAddressBook(webId, addressBookUri, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ensureDefaultAddressBook: {
                    String webId = data.readString();
                    // Storage is read before title here, mirroring the ensureDefaultAddressBook
                    // Proxy write order. It is the reverse of createAddressBook, which reads title
                    // before storage.
                    String storage = data.readString();
                    String title = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.ensureDefaultAddressBook(webId, storage, title, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getContact: {
                    String webId = data.readString();
                    String contactUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.getContact(webId, contactUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_listContacts: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.listContacts(webId, addressBookUri, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createContact: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    // The read begins with a presence int. If the Proxy sent a null ContactData,
                    // that int is 0, nothing more is read for it, and createContact receives null,
                    // with the next read taking the group list.
                    ContactData contactData = _Parcel.readTypedObject(data, ContactData.CREATOR);
                    // The list is rebuilt as a new ArrayList in this process. A list the Proxy
                    // wrote as null comes back as null, so the implementation must handle both
                    // null and empty.
                    List<String> groupUrls = data.createStringArrayList();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.createContact(webId, addressBookUri, contactData, groupUrls, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateContact: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    String contactUrl = data.readString();
                    // Here the typed ContactData object follows three strings rather than two. Its
                    // presence flag must be read in the same slot where updateContact's Proxy
                    // wrote it.
                    ContactData contactData = _Parcel.readTypedObject(data, ContactData.CREATOR);
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.updateContact(webId, addressBookUri, contactUrl, contactData, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteContact: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    String contactUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.deleteContact(webId, addressBookUri, contactUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setContactPhoto: {
                    String webId = data.readString();
                    String contactUrl = data.readString();
                    // The photo bytes are copied out of the Parcel into a new array. An array
                    // written as null comes back as null, and an empty array comes back with
                    // length zero.
                    byte[] photoData = data.createByteArray();
                    // The contentType field comes after the bytes because the Proxy writes it
                    // after the bytes.
                    String contentType = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.setContactPhoto(webId, contactUrl, photoData, contentType, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeContactPhoto: {
                    String webId = data.readString();
                    String contactUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeContactPhoto(webId, contactUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getContactPhoto: {
                    String webId = data.readString();
                    String photoUri = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.getContactPhoto(webId, photoUri, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_findContactByWebId: {
                    String webId = data.readString();
                    // Two WebID strings are read in fixed order. The first goes to webId like
                    // every other call, and the second goes to targetWebId.
                    String targetWebId = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.findContactByWebId(webId, targetWebId, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createGroup: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    String groupName = data.readString();
                    // Same list handling as createContact: a null list written by the Proxy
                    // arrives as null.
                    List<String> contactUrls = data.createStringArrayList();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.createGroup(webId, addressBookUri, groupName, contactUrls, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getGroup: {
                    String webId = data.readString();
                    String groupUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.getGroup(webId, groupUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteGroup: {
                    String webId = data.readString();
                    String addressBookUri = data.readString();
                    // The address book URI precedes the group URL, matching the deleteGroup Proxy
                    // write order.
                    String groupUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.deleteGroup(webId, addressBookUri, groupUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addGroupMember: {
                    String webId = data.readString();
                    String groupUrl = data.readString();
                    String contactUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.addGroupMember(webId, groupUrl, contactUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeGroupMember: {
                    String webId = data.readString();
                    String groupUrl = data.readString();
                    String contactUrl = data.readString();
                    IASSParcelableCallback callback = IASSParcelableCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeGroupMember(webId, groupUrl, contactUrl, callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any code not handled above, including framework-reserved ones, is left to
                    // Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IASSContactsModuleInterface {
            /**
             * The only state of the Proxy, set once by the constructor. All calls share this
             * single remote binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy through another Parcel
                // forwards the original service binder.
                return mRemote;
            }

            /**
             * Not part of the interface; it returns the same DESCRIPTOR that every call writes as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void listAddressBooks(String webId, IASSParcelableCallback callback) throws RemoteException {
                // Parcels come from a shared pool and must be handed back. The finally block
                // recycles both even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be the first field, because Stub.onTransact checks it before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    // Sends the callback as a binder so the service can call back into this
                    // process. It goes last, matching the Stub's read order.
                    _data.writeStrongInterface(callback);
                    // Flags 0 make this a two-way call that blocks until the service's onTransact
                    // returns. It does not wait for the callback to fire.
                    mRemote.transact(Stub.TRANSACTION_listAddressBooks, _data, _reply, 0);
                    // Reads the marker from writeNoException and throws if the service recorded an
                    // exception instead. Results never come from the reply.
                    _reply.readException();
                } finally {
                    // After recycling, neither parcel may be touched again, because the pool may
                    // hand it to another caller.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ensureAddressBookContainer(String webId, String storage, String container, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(storage);
                    _data.writeString(container);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_ensureAddressBookContainer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_getAddressBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createAddressBook(String webId, String title, boolean isPrivate, String storage, String container, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(title);
                    // Encodes the boolean as 1 or 0, which Stub reads back with a nonzero test.
                    _data.writeInt(isPrivate ? 1 : 0);
                    _data.writeString(storage);
                    _data.writeString(container);
                    // The callback is still written last, after the five argument fields.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createAddressBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renameAddressBook(String webId, String addressBookUri, String newName, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeString(newName);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_renameAddressBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_deleteAddressBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ensureDefaultAddressBook(String webId, String storage, String title, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(storage);
                    // Title is written after storage, which is the order Stub reads back for this
                    // code and the reverse of createAddressBook.
                    _data.writeString(title);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_ensureDefaultAddressBook, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getContact(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(contactUrl);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_getContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void listContacts(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_listContacts, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createContact(String webId, String addressBookUri, ContactData data, List<String> groupUrls, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    // Writes a presence int and then the object's own fields, or a lone 0 for
                    // null. The flags value of 0 marks this as an argument rather than a return
                    // value.
                    _Parcel.writeTypedObject(_data, data, 0);
                    // A null list is encoded so that Stub reads null back, not an empty list.
                    _data.writeStringList(groupUrls);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateContact(String webId, String addressBookUri, String contactUrl, ContactData contactData, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeString(contactUrl);
                    // Same null-aware encoding as createContact, placed after the three strings
                    // where Stub expects it.
                    _Parcel.writeTypedObject(_data, contactData, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_updateContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteContact(String webId, String addressBookUri, String contactUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeString(contactUrl);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_deleteContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setContactPhoto(String webId, String contactUrl, byte[] photoData, String contentType, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(contactUrl);
                    // The whole image is copied into the transaction buffer. That buffer is
                    // limited in size, so a large photo can make transact throw
                    // TransactionTooLargeException before the service sees the call.
                    _data.writeByteArray(photoData);
                    // The content type is written after the bytes, the order Stub reads them in.
                    _data.writeString(contentType);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_setContactPhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeContactPhoto(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(contactUrl);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_removeContactPhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getContactPhoto(String webId, String photoUri, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(photoUri);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_getContactPhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void findContactByWebId(String webId, String targetWebId, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    // Both WebIDs are plain Strings written positionally. A caller that swaps them
                    // is not caught by any check on either side.
                    _data.writeString(targetWebId);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_findContactByWebId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createGroup(String webId, String addressBookUri, String groupName, List<String> contactUrls, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    _data.writeString(groupName);
                    // The member URL list is written with the same null-aware list encoding that
                    // Stub reads with createStringArrayList.
                    _data.writeStringList(contactUrls);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_createGroup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getGroup(String webId, String groupUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(groupUrl);
                    _data.writeStrongInterface(callback);
                    // As with every call here, only the exception status comes back. The group
                    // itself, if returned, arrives through the callback.
                    mRemote.transact(Stub.TRANSACTION_getGroup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteGroup(String webId, String addressBookUri, String groupUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(addressBookUri);
                    // The group URL follows the address book URI, matching the Stub's read order
                    // for this code.
                    _data.writeString(groupUrl);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_deleteGroup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(groupUrl);
                    _data.writeString(contactUrl);
                    _data.writeStrongInterface(callback);
                    // Adding a member is a single synchronous transact. Whether the change
                    // succeeded is reported through the callback, not through this call.
                    mRemote.transact(Stub.TRANSACTION_addGroupMember, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(webId);
                    _data.writeString(groupUrl);
                    _data.writeString(contactUrl);
                    _data.writeStrongInterface(callback);
                    // Uses the same field order as addGroupMember: webId, groupUrl, contactUrl,
                    // then the callback.
                    mRemote.transact(Stub.TRANSACTION_removeGroupMember, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    // Helper class for typed object parcelable
    public class _Parcel {
        /**
         * Prefixes a nullable Parcelable with an int flag so the reader knows whether object
         * fields follow. Both Stub and Proxy can call this private helper because they sit in the
         * same enclosing interface.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // A 1 means object fields follow. readTypedObject treats any nonzero value the
                // same way.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                // A null value is written as a single 0 and no object fields, which keeps every
                // later field aligned.
                parcel.writeInt(0);
            }
        }

        /**
         * Reverses writeTypedObject by reading the flag and building the object with the given
         * Creator only when the flag is nonzero. The Creator must consume exactly the fields
         * writeToParcel wrote.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                // A 0 flag yields null. For example, createContact with null data reaches the
                // implementation with a null ContactData.
                return null;
            }
        }
    }

    /**
     * Do-nothing implementation of all 21 operations. Each method returns at once without invoking
     * the callback, so code waiting on that callback is never notified.
     */
    public static class Default implements IASSContactsModuleInterface {
        @Override
        public void listAddressBooks(String webId, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void ensureAddressBookContainer(String webId, String storage, String container, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void getAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void createAddressBook(String webId, String title, boolean isPrivate, String storage, String container, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void renameAddressBook(String webId, String addressBookUri, String newName, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void deleteAddressBook(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void ensureDefaultAddressBook(String webId, String storage, String title, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void getContact(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void listContacts(String webId, String addressBookUri, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void createContact(String webId, String addressBookUri, ContactData data, List<String> groupUrls, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void updateContact(String webId, String addressBookUri, String contactUrl, ContactData data, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void deleteContact(String webId, String addressBookUri, String contactUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void setContactPhoto(String webId, String contactUrl, byte[] photoData, String contentType, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void removeContactPhoto(String webId, String contactUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void getContactPhoto(String webId, String photoUri, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void findContactByWebId(String webId, String targetWebId, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void createGroup(String webId, String addressBookUri, String groupName, List<String> contactUrls, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void getGroup(String webId, String groupUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void deleteGroup(String webId, String addressBookUri, String groupUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void addGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public void removeGroupMember(String webId, String groupUrl, String contactUrl, IASSParcelableCallback callback) throws RemoteException { }

        @Override
        public IBinder asBinder() {
            // Returns null because Default is not backed by any binder, so it cannot be sent to
            // another process.
            return null;
        }
    }
}
