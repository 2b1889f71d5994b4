/*
 * Marks a resource that carries Solid metadata, which SolidRDFResource builds from headers.
 */
package com.briteren.androidsolidservices.shared.model.resource

interface SolidResource : Resource {
    val metadata: SolidMetadata
}
