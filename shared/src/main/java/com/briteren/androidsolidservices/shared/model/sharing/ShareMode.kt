/*
 * Maps the three sharing levels to Web Access Control mode IRIs and back. Each mode yields its own
 * acl predicate or the set of modes it grants; the companion parses predicates or ordinals and
 * ranks WRITE above APPEND above READ.
 */
package com.briteren.androidsolidservices.shared.model.sharing

enum class ShareMode {
    READ,
    APPEND,
    WRITE;

    fun toAclPredicate(): String =
        when (this) {
            READ -> "http://www.w3.org/ns/auth/acl#Read"
            APPEND -> "http://www.w3.org/ns/auth/acl#Append"
            WRITE -> "http://www.w3.org/ns/auth/acl#Write"
        }

    /**
     * APPEND and WRITE also grant Read, so WRITE yields Read plus Write, without Append.
     */
    fun impliedAclModes(): Set<String> =
        when (this) {
            READ -> setOf("http://www.w3.org/ns/auth/acl#Read")
            APPEND ->
                setOf(
                    "http://www.w3.org/ns/auth/acl#Read",
                    "http://www.w3.org/ns/auth/acl#Append",
                )
            WRITE ->
                setOf(
                    "http://www.w3.org/ns/auth/acl#Read",
                    "http://www.w3.org/ns/auth/acl#Write",
                )
        }

    companion object {
        /**
         * Uses declaration order; an out-of-range ordinal such as 3 or -1 gives null instead of
         * throwing.
         */
        fun fromOrdinal(ordinal: Int): ShareMode? = entries.getOrNull(ordinal)

        fun fromAclPredicate(predicate: String): ShareMode? =
            when (predicate) {
                "http://www.w3.org/ns/auth/acl#Write" -> WRITE
                "http://www.w3.org/ns/auth/acl#Append" -> APPEND
                "http://www.w3.org/ns/auth/acl#Read" -> READ
                else -> null
            }

        /**
         * Check order sets precedence: Read plus Append gives APPEND; unknown IRIs are ignored and
         * an empty set gives null.
         */
        fun strongest(predicates: Set<String>): ShareMode? =
            when {
                predicates.contains("http://www.w3.org/ns/auth/acl#Write") -> WRITE
                predicates.contains("http://www.w3.org/ns/auth/acl#Append") -> APPEND
                predicates.contains("http://www.w3.org/ns/auth/acl#Read") -> READ
                else -> null
            }

        fun strongest(modes: Collection<ShareMode>): ShareMode? =
            when {
                modes.contains(WRITE) -> WRITE
                modes.contains(APPEND) -> APPEND
                modes.contains(READ) -> READ
                else -> null
            }
    }
}
