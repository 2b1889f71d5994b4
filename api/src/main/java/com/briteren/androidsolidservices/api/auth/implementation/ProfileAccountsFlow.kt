/*
 * Adapts a flow of stored account lists into a flow of public account lists by converting each
 * element with toSolidAccount. The flow stays cold, so every new collector collects the source
 * again.
 */
package com.briteren.androidsolidservices.api.auth.implementation

import com.briteren.androidsolidservices.shared.model.profile.SolidAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A cold Flow that maps the emitted lists to the public [SolidAccount] model.
 */
internal class ProfileAccountsFlow(
    private val source: Flow<List<StoredSolidAccount>>
) : Flow<List<SolidAccount>> {

    override suspend fun collect(collector: FlowCollector<List<SolidAccount>>) {
        source.collect(MappedCollector(collector))
    }

    private class MappedCollector(private val downstream: FlowCollector<List<SolidAccount>>) :
        FlowCollector<List<StoredSolidAccount>> {
        override suspend fun emit(value: List<StoredSolidAccount>) {
            // Each source list becomes one new list in the same order, and an empty list passes
            // through as an empty list.
            downstream.emit(value.map { it.toSolidAccount() })
        }
    }
}
