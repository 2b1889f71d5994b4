/*
 * Setting type index whose setTypes adds the typeIndex and unlistedDocument type quads for its own
 * identifier, passing Int.MAX_VALUE to addQuad.
 */
package com.briteren.androidsolidservices.shared.model.typeindex

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad

class PrivateTypeIndex(
    identifier: String,
    contentType: String,
    quads: MutableList<RdfQuad>?,
    headers: SolidHeaders?,
) : SettingTypeIndex(identifier, contentType, quads, headers) {

    override fun setTypes() {
        // Any existing quad with this identifier as subject and typeKey as predicate, whatever its
        // object, skips both additions.
        val hasType = quads.any { it.subject == identifier && it.predicate == typeKey }
        if (!hasType) {
            addQuad(identifier, typeKey, typeIndex, Int.MAX_VALUE)
            addQuad(identifier, typeKey, unlistedDocument, Int.MAX_VALUE)
        }
    }
}
