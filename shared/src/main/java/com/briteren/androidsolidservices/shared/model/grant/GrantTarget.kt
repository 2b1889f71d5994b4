package com.briteren.androidsolidservices.shared.model.grant

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What an entry is about: a resource, a module, or the pod as a whole.
 */
@Serializable
sealed class GrantTarget : Parcelable {

    /**
     * A container uri must end in '/' to cover nested entries: "/a/" covers "/a/b/c", while "/a"
     * matches only "/a" itself.
     */
    @Serializable
    @SerialName("resource")
    @Parcelize
    data class Resource(val uri: String) : GrantTarget() {
        /** Exact match, or this resource is a container that is a prefix of [resourceUri]. */
        fun covers(resourceUri: String): Boolean =
            resourceUri == uri || (uri.endsWith('/') && resourceUri.startsWith(uri))
    }

    /**
     * The SerialName values are written as the type discriminator, so renaming one stops stored
     * entries from being read back.
     */
    @Serializable
    @SerialName("module")
    @Parcelize
    data class Module(val id: String) : GrantTarget()

    @Serializable
    @SerialName("pod")
    @Parcelize
    data object Pod : GrantTarget()
}
