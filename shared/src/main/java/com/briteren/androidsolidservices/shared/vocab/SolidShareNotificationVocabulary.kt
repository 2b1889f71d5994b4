/*
 * Fixes the IRI strings behind ShareNotificationVocabulary in one singleton object.
 */
package com.briteren.androidsolidservices.shared.vocab

/**
 * Predicate IRIs used in share notifications.
 */
object SolidShareNotificationVocabulary : ShareNotificationVocabulary {
    override val modeLiteral = "https://share-vocab.example/ns#mode"
    /**
     * Uses the same namespace as modeLiteral; only the fragment after '#' differs.
     */
    override val requestedModeLiteral = "https://share-vocab.example/ns#requestedMode"
}
