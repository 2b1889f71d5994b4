package com.briteren.androidsolidservices.shared.http

/**
 * An HTTP entity tag.
 *
 * The value is the bare opaque tag without quotes and without the weak
 * indicator.
 */
data class EntityTag(val value: String, val weak: Boolean) {

    companion object {
        /**
         * Parses a single entity-tag header value.
         *
         * Leading/trailing whitespace is trimmed, a `W/` prefix is recognized
         * case-insensitively as the weak indicator (and stripped from the
         * value), and surrounding double quotes are stripped. A blank input
         * yields `null`.
         */
        fun parse(raw: String?): EntityTag? {
            val trimmed = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            val weak = trimmed.startsWith("W/", ignoreCase = true)
            val withoutIndicator = if (weak) trimmed.substring(2) else trimmed
            // Trimming again allows a space after the indicator. Quotes are removed only when both
            // ends have one, so `"abc` keeps its quote. Example: `W/"abc"` gives value abc, weak
            // true.
            val withoutQuotes = withoutIndicator.trim().removeSurrounding("\"")
            return EntityTag(value = withoutQuotes, weak = weak)
        }
    }
}
