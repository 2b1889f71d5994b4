package com.briteren.androidsolidservices.shared.model.grant

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What a grant points at:
 *   module → a module, referenced by its id
 *   path   → a relative path inside the Pod, relative to the storage root.
 *   pod    → the whole Pod.
 */
@Serializable
public sealed class RequestedTarget : Parcelable {

    /** `module` mode: the target is a module, referenced by its id. */
    @Serializable
    @SerialName("module")
    @Parcelize
    public data class Module(val id: String) : RequestedTarget()

    /**
     * `path` mode (relative path inside the Pod).
     * Examples: `"Public/avatar.png"`, `"contacts/v1.ttl"`.
     */
    @Serializable
    @SerialName("path")
    @Parcelize
    public data class Path(val relativePath: String) : RequestedTarget() {

        /**
         * The path resolved against the Pod [storageRoot] into a URL, or `null` if it is not a valid
         * Pod-root-relative path.
         *
         * This is just string joining — [storageRoot] is taken as-is with only trailing slashes trimmed.
         */
        public fun resolveAgainst(storageRoot: String): String? {
            // Leading slashes are stripped so "/Public/a" and "Public/a" resolve alike; a path of
            // only slashes becomes blank and is rejected.
            val cleaned = relativePath.trimStart('/')
            if (cleaned.isBlank()) return null
            if ("://" in cleaned) return null // absolute URL → reject
            val segments = cleaned.split('/')
            // No "." or ".." segments, no empty inner segments (a trailing slash is allowed).
            if (segments.any { it == "." || it == ".." }) return null
            // The last segment may be empty, so a trailing slash as in "contacts/" passes, while
            // "a//b" is rejected.
            if (segments.dropLast(1).any { it.isEmpty() }) return null
            // Exactly one slash joins the parts, e.g. root "R//" and "Public/avatar.png" give
            // "R/Public/avatar.png".
            return "${storageRoot.trimEnd('/')}/$cleaned"
        }
    }

    /**
     * `pod` mode: the whole Pod.
     *
     * A `data object` rather than a data class: it has no fields to compare.
     */
    @Serializable
    @SerialName("pod")
    @Parcelize
    public data object Pod : RequestedTarget()
}
