package com.briteren.androidsolidservices.shared.http

import kotlinx.serialization.Serializable

/**
 * A case-insensitive, multi-value view of HTTP response headers.
 *
 * Duplicate fields keep every value; `get` returns a single value (the last
 * one) while `values` returns them all.
 */
@Serializable
class SolidHeaders(private val raw: Map<String, List<String>> = emptyMap()) {

    /**
     * Rebuilt on every access, not cached. Names that differ only in case are merged, with values
     * joined in the order of raw's entries: {"ETag": ["a"], "etag": ["b"]} becomes {"etag": ["a",
     * "b"]}, so get returns "b".
     */
    private val byLowerName: Map<String, List<String>>
        get() = raw.entries.groupBy({ it.key.lowercase() }) { it.value }
            .mapValues { entry -> entry.value.flatten() }

    /**
     * Returns a single value for [name] (case-insensitive), or `null` when the
     * header is absent. When a field appears multiple times, the last value is
     * returned — use [values] to access every value.
     */
    fun get(name: String): String? = byLowerName[name.lowercase()]?.lastOrNull()

    /** Returns all values for [name] (case-insensitive), or an empty list. */
    fun values(name: String): List<String> = byLowerName[name.lowercase()] ?: emptyList()

    /** The headers as a multimap keyed by the original field name. */
    fun toMultimap(): Map<String, List<String>> = raw

    companion object {
        /** The empty headers view. */
        val EMPTY: SolidHeaders = SolidHeaders()
    }
}
