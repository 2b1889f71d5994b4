package com.briteren.androidsolidservices.shared.model.typeindex

import com.briteren.androidsolidservices.shared.http.SolidHeaders
import com.briteren.androidsolidservices.shared.model.resource.RdfQuad
import com.briteren.androidsolidservices.shared.model.resource.SolidRDFResource

/**
 * A Solid type index: registrations that tell which documents or containers hold instances of a
 * class. Subclasses decide whether the index is listed (public) or unlisted (private).
 */
abstract class SettingTypeIndex(
    identifier: String,
    contentType: String,
    quads: MutableList<RdfQuad>?,
    headers: SolidHeaders?,
) : SolidRDFResource(identifier, contentType, quads, headers) {

    val typeKey = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"
    val typeIndex = "${SOLID}TypeIndex"
    val listedDocument = "${SOLID}ListedDocument"
    val unlistedDocument = "${SOLID}UnlistedDocument"

    /** Marks this document as a type index of its kind, unless it is typed already. */
    abstract fun setTypes()

    /** The address books registered here. */
    val addressBooks: List<String>
        get() = instances("http://www.w3.org/2006/vcard/ns#AddressBook")

    /** The instances (documents or containers) registered for [forClass]. */
    fun instances(forClass: String): List<String> =
        quads.filter { it.predicate == "${SOLID}forClass" && it.`object` == forClass }
            .flatMap { reg ->
                quads.filter {
                    it.subject == reg.subject &&
                        (it.predicate == "${SOLID}instance" || it.predicate == "${SOLID}instanceContainer")
                }
            }
            .map { it.`object` }

    /** Registers [instance] for [forClass]; a container is registered as an instance container. */
    fun register(forClass: String, instance: String) {
        if (instance in instances(forClass)) return
        val registration = "${identifier.substringBefore('#')}#${java.util.UUID.randomUUID()}"
        addQuad(registration, typeKey, "${SOLID}TypeRegistration")
        addQuad(registration, "${SOLID}forClass", forClass)
        addQuad(registration, if (instance.endsWith('/')) "${SOLID}instanceContainer" else "${SOLID}instance", instance)
    }

    /** Removes every registration of [instance]; returns whether one existed. */
    fun unregister(instance: String): Boolean {
        val registrations = quads.filter { it.`object` == instance }.map { it.subject }.toSet()
        return quads.removeAll { it.subject in registrations }
    }

    private companion object {
        const val SOLID = "http://www.w3.org/ns/solid/terms#"
    }
}
