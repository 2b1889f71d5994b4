@file:JvmName("UriUtils")

package com.briteren.androidsolidservices.shared.util

import java.net.URI
import java.net.URL

/**
 * Percent-encodes the characters of this URL string that a URI may not hold (spaces, for
 * instance), keeping its parts; an already encoded `%` is encoded again.
 */
fun String.encodeUriString(): URI {
    val url = URL(this)
    return URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
}
