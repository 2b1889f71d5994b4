/*
 * URL helpers of the resource manager.
 */
package com.briteren.androidsolidservices.api.resource.implementation

import java.net.URI

class UrlUtils {
    /** [uri] in normal form: `.` and `..` segments resolved. */
    fun resolve(uri: String): String = URI(uri).normalize().toString()
}
