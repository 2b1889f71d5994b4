/*
 * Enumerates seven notification kinds for shares, from offer to decision outcomes.
 */
package com.briteren.androidsolidservices.shared.model.sharing

enum class ShareNotificationType {
    OFFER,

    UPDATED,

    UNDO,

    REJECT,

    ACCEPTED,

    DECISION_GRANTED,

    DECISION_REJECTED,
}
