/*
 * Provides profile operations on SolidResourceManager that read a WebID profile, update its foaf
 * name fields and set its avatar image. readProfile does anonymous reads and merges quads from
 * other documents the profile points to. The two writers share one flow: read the current profile,
 * build an N3Patch that deletes old values only when present and inserts new ones, patch the
 * document (the WebID without its fragment), then re-read the profile. setAvatar first uploads the
 * image bytes as a sibling resource, so the profile patch never points at an image that was not
 * stored.
 */
package com.briteren.androidsolidservices.api.resource

import com.briteren.androidsolidservices.shared.model.profile.WebId
import com.briteren.androidsolidservices.shared.rdf.patch.N3Patch
import com.briteren.androidsolidservices.shared.result.SolidResult

// ---------------------------------------------------------------------------
// Profile helpers
// ---------------------------------------------------------------------------

private const val FOAF = "http://xmlns.com/foaf/0.1/"

/**
 * Reads and parses the WebID profile with a public (anonymous) read, then merges in the
 * quads of every additional document the profile points to.
 */
suspend fun SolidResourceManager.readProfile(webId: String): SolidResult<WebId> {
    // If the primary read fails, that error is returned at once and no other documents are
    // fetched.
    val primary = when (val read = readPublic(webId, WebId::class.java)) {
        is SolidResult.Success -> read.value
        is SolidResult.Failure -> return SolidResult.Failure(read.error)
    }
    // Best-effort: also fetch the primary-topic documents and related resources that live in
    // other documents. A source that fails to fetch is skipped rather than failing this call.
    val primaryDoc = webId.substringBefore('#')
    // Fragments are stripped only for the comparison, so "doc#a" is dropped when the WebID is
    // "doc#me", while the fragment form is kept for fetching.
    val additionalDocuments = (primary.primaryTopicDocuments + primary.relatedResources)
        .distinct()
        .filter { it.substringBefore('#') != primaryDoc }
    val mergedQuads = primary.allQuads.toMutableList()
    for (doc in additionalDocuments) {
        // A document whose read yields no value hits continue and adds nothing, so one bad source
        // never fails the call.
        mergedQuads.addAll(readPublic(doc, WebId::class.java).getOrNull()?.allQuads ?: continue)
    }
    // Documents that repeat the same statements would otherwise duplicate quads in the merged
    // WebId.
    return SolidResult.Success(WebId(webId, mergedQuads.distinct()))
}

/**
 * Update selected profile name properties by patching the WebID document.
 *
 * A `foaf:name`/`foaf:givenName`/`foaf:familyName` value passed here replaces the one already
 * present in the profile (which is deleted first) or is inserted when the profile has none;
 * a field that is `null` here is left untouched. Returns the re-read profile.
 */
suspend fun SolidResourceManager.updateProfile(
    webId: String,
    name: String? = null,
    givenName: String? = null,
    familyName: String? = null
): SolidResult<WebId> {
    // The WebID's document is webId minus the fragment.
    val profileResource = webId.substringBefore('#')
    // Current values come only from this read of the WebID, not from the extra documents
    // readProfile merges.
    val current = when (val read = read(webId, webId, WebId::class.java)) {
        is SolidResult.Success -> read.value
        is SolidResult.Failure -> return SolidResult.Failure(read.error)
    }
    // (predicate, new value, current value)
    val fields = listOf(
        Triple("${FOAF}name", name, current.name),
        Triple("${FOAF}givenName", givenName, current.givenName),
        Triple("${FOAF}familyName", familyName, current.familyName)
    ).filter { (_, newValue, _) -> newValue != null }
    // When every argument is null, no patch is sent and the profile just read is returned.
    if (fields.isEmpty()) return SolidResult.Success(current)

    val patch = N3Patch.build {
        // Indices count the filtered list, so updating only givenName and familyName yields old0
        // and old1, keeping the variables in one patch distinct.
        fields.forEachIndexed { i, (predicate, newValue, oldValue) ->
            if (oldValue != null) {
                where(webId, predicate, "old$i")
                deleteVar(webId, predicate, "old$i")
            }
            // The filter above guarantees newValue is non-null here.
            insertLiteral(webId, predicate, newValue!!)
        }
    }
    // On success the profile is read again, so the result reflects what the server stored.
    return when (val patched = patch(webId, profileResource, patch)) {
        is SolidResult.Failure -> SolidResult.Failure(patched.error)
        is SolidResult.Success -> read(webId, webId, WebId::class.java)
    }
}

/**
 * Sets the profile avatar — write the image resource, then point the profile's
 * `foaf:img` at it. Returns the re-read profile.
 */
suspend fun SolidResourceManager.setAvatar(
    webId: String,
    avatar: ByteArray,
    contentType: String
): SolidResult<WebId> {
    val profileResource = webId.substringBefore('#')
    // Uploaded as a sibling of the profile document.
    val container = "${profileResource.substringBeforeLast('/')}/"
    // For "/u/profile/card#me" and "image/png" this gives "/u/profile/avatar.png"; an unknown type
    // yields "/u/profile/avatar".
    val avatarUri = container + "avatar${avatarExtension(contentType)}"

    // A profile photo is NON-RDF content (image bytes), so the resource server must receive it
    // under the right Content-Type and typed as an ldp:NonRDFSource — putRaw, not put().
    when (val uploaded = putRaw(
        webId,
        avatarUri,
        contentType,
        avatar,
        link = "<http://www.w3.org/ns/ldp#NonRDFSource>; rel=\"type\""
    )) {
        is SolidResult.Failure -> return SolidResult.Failure(uploaded.error)
        is SolidResult.Success -> Unit
    }

    // The image is already written at this point, so a failed read returns the error with the
    // upload left in place.
    val current = when (val read = read(webId, webId, WebId::class.java)) {
        is SolidResult.Success -> read.value
        is SolidResult.Failure -> return SolidResult.Failure(read.error)
    }
    val patch = N3Patch.build {
        // Repoint the image, deleting the prior avatar only if one exists (a first-time
        // avatar has nothing to delete).
        if (current.photo != null) {
            where(webId, "${FOAF}img", "oldImg")
            // Deletion depends on current.photo, so a first avatar becomes a plain insert with no
            // where clause.
            deleteVar(webId, "${FOAF}img", "oldImg")
        }
        // The avatar URI goes through insert, not the insertLiteral used for name values.
        insert(webId, "${FOAF}img", avatarUri)
    }
    // The profile is re-read after patching, as in updateProfile.
    return when (val patched = patch(webId, profileResource, patch)) {
        is SolidResult.Failure -> SolidResult.Failure(patched.error)
        is SolidResult.Success -> read(webId, webId, WebId::class.java)
    }
}

/**
 * Maps an image MIME type to a file extension so the avatar resource has a sensible name;
 * unknown types get no extension.
 */
internal fun avatarExtension(contentType: String): String =
    when (contentType.lowercase().substringBefore(';').trim()) {
        "image/jpeg", "image/jpg" -> ".jpg"
        "image/png" -> ".png"
        "image/gif" -> ".gif"
        "image/webp" -> ".webp"
        else -> ""
    }
