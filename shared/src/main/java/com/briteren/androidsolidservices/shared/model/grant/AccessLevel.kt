package com.briteren.androidsolidservices.shared.model.grant

import kotlinx.serialization.Serializable

@Serializable
enum class AccessLevel {
    /**
     * Order is the ranking: includes and strongest compare ordinals, so reordering entries changes
     * every access check.
     */
    VIEW,
    ADD,
    EDIT,
    FULL;

    /** True if [this] level is **at least** [required]. FULL includes everything;
     *  EDIT includes EDIT/ADD/VIEW; etc. */
    fun includes(required: AccessLevel): Boolean = ordinal >= required.ordinal

    companion object {
        /** Returns the strongest of the given levels, or null if [levels] is empty. */
        fun strongest(levels: Collection<AccessLevel>): AccessLevel? = levels.maxOrNull()
    }
}
