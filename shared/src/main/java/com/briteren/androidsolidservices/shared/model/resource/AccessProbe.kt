package com.briteren.androidsolidservices.shared.model.resource

import android.os.Parcel
import android.os.Parcelable
import com.briteren.androidsolidservices.shared.model.sharing.ShareMode

/**
 * Result of probing whether a shared resource can be accessed.
 *
 * @see ShareMode
 */
sealed interface AccessProbe : Parcelable {

    /**
     * The resource can be accessed.
     *
     * @property modes The set of permitted access modes.
     * @property ownerWebId The owner's WebID, or null if unknown.
     */
    data class Accessible(
        val modes: Set<ShareMode>,
        val ownerWebId: String?
    ) : AccessProbe {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The tag is written first so CREATOR can pick the subtype; read and write order must
            // stay in step.
            dest.writeInt(TYPE_ACCESSIBLE)
            // Modes travel as enum names, so renaming a ShareMode constant drops that mode on the
            // receiving side.
            dest.writeStringList(modes.map { it.name })
            dest.writeString(ownerWebId)
        }
    }

    /** Access to the resource is denied. */
    data object Denied : AccessProbe {
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(TYPE_DENIED)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccessProbe> {
            override fun createFromParcel(source: Parcel): AccessProbe =
                when (source.readInt()) {
                    // Any tag other than TYPE_ACCESSIBLE, including an unknown one, decodes as
                    // Denied.
                    TYPE_ACCESSIBLE -> Accessible(
                        // Unknown mode names are skipped
                        modes = source.createStringArrayList()
                            ?.mapNotNull { runCatching { ShareMode.valueOf(it) }.getOrNull() }
                            ?.toSet() ?: emptySet(),
                        ownerWebId = source.readString()
                    )
                    else -> Denied
                }

            override fun newArray(size: Int): Array<AccessProbe?> = arrayOfNulls(size)
        }
    }
}

/**
 * These values are the parcel tags; changing one makes existing parcels decode as the wrong
 * subtype.
 */
private const val TYPE_ACCESSIBLE = 0
private const val TYPE_DENIED = 1
