package com.briteren.androidsolidservices.shared.vocab

/**
 * Contract for the vocabulary IRIs used to describe a share.
 */
interface ShareVocabulary {
    /** Namespace of the share vocabulary. */
    val namespace: String

    /** IRI of the share type. */
    val shareType: String

    /** Predicate linking an entry to the shared resource. */
    val resource: String

    /** Predicate naming the receiver of a share. */
    val receiver: String

    /** Predicate naming the owner of a share. */
    val owner: String

    /** Predicate naming the type of the shared resource. */
    val resourceType: String

    /** Type IRI of a catalog entry. */
    val catalogEntryType: String
}
