package com.briteren.androidsolidservices.shared.model.resource

import android.os.Parcelable
import com.briteren.androidsolidservices.shared.http.SolidHeaders
import java.io.InputStream

/**
 * A resource of a Solid pod: its identifier, content type, response headers and content.
 */
interface Resource : Parcelable, AutoCloseable {
    val identifier: String
    val contentType: String
    val headers: SolidHeaders
    val entity: InputStream

    override fun close()
}
