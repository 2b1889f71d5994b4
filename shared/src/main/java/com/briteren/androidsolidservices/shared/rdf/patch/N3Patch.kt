package com.briteren.androidsolidservices.shared.rdf.patch

/**
 * A Solid N3 Patch (`text/n3`): the statements a [where] clause binds, the ones it deletes and
 * the ones it inserts, applied by the server in one step.
 */
class N3Patch private constructor(val body: String) {

    class Builder internal constructor() {
        private val where = mutableListOf<String>()
        private val deletes = mutableListOf<String>()
        private val inserts = mutableListOf<String>()

        /** Binds the current value of [predicate] on [subject] to the variable [variable]. */
        fun where(subject: String, predicate: String, variable: String) {
            where += "<$subject> <$predicate> ?$variable."
        }

        /** Deletes the statement whose object [variable] was bound by [where]. */
        fun deleteVar(subject: String, predicate: String, variable: String) {
            deletes += "<$subject> <$predicate> ?$variable."
        }

        /** Inserts a string literal. */
        fun insertLiteral(subject: String, predicate: String, value: String) {
            inserts += "<$subject> <$predicate> \"${escape(value)}\"."
        }

        /** Inserts a statement whose object is the IRI [object]. */
        fun insert(subject: String, predicate: String, `object`: String) {
            inserts += "<$subject> <$predicate> <$`object`>."
        }

        internal fun build(): N3Patch {
            val clauses = listOf("solid:where" to where, "solid:deletes" to deletes, "solid:inserts" to inserts)
                .filter { it.second.isNotEmpty() }
                .joinToString(";\n") { (name, statements) -> "  $name { ${statements.joinToString(" ")} }" }
            return N3Patch("@prefix solid: <http://www.w3.org/ns/solid/terms#>.\n" +
                "_:patch a solid:InsertDeletePatch;\n$clauses.\n")
        }

        private fun escape(value: String) = value.replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r")
    }

    companion object {
        const val CONTENT_TYPE = "text/n3"

        fun build(block: Builder.() -> Unit): N3Patch = Builder().apply(block).build()
    }
}
