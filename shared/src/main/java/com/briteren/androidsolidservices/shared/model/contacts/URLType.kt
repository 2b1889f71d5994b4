package com.briteren.androidsolidservices.shared.model.contacts

/**
 * Well-known kind of a contact URL entry.
 */
enum class URLType { Home, Work, Homepage, WebId, PublicId }
