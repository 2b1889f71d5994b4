package com.briteren.androidsolidservices.shared.vocab

/**
 * Contract for the share-notification predicates.
 */
interface ShareNotificationVocabulary {
    /** Predicate carrying the share mode. */
    val modeLiteral: String

    /** Predicate carrying the requested share mode. */
    val requestedModeLiteral: String
}
