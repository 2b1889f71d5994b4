package com.briteren.androidsolidservices.shared.model.resource

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * What a Solid server's response headers tell about a resource. [contentLength] is -1 when the
 * server sent none or an unreadable one; [lastModified] is the raw `Last-Modified` value.
 */
data class SolidMetadata(
    val contentLength: Long,
    val lastModified: String?,
) {
    companion object {
        fun from(headers: SolidHeaders): SolidMetadata = SolidMetadata(
            contentLength = headers.get("Content-Length")?.trim()?.toLongOrNull() ?: -1L,
            lastModified = headers.get("Last-Modified"),
        )
    }
}

/** Milliseconds of an ISO-8601 instant such as `2024-01-02T03:04:05Z`, or null if unparseable. */
fun parseIsoInstantMillis(value: String): Long? =
    runCatching { Instant.parse(value.trim()).toEpochMilli() }.getOrNull()
        ?: runCatching { ZonedDateTime.parse(value.trim()).toInstant().toEpochMilli() }.getOrNull()

/** A POSIX time in seconds as milliseconds; null stays null. */
fun statSecondsToMillis(seconds: Long?): Long? = seconds?.let { it * 1000L }

/** Milliseconds of an HTTP date (RFC 1123), or null if absent or unparseable. */
fun parseHttpDateMillis(value: String?): Long? = value?.let {
    runCatching {
        ZonedDateTime.parse(it.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
    }.getOrNull()
}
