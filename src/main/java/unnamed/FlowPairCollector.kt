package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlowPairCollector(private val upstream: Flow<Any>, private val mode: Int) : Flow<Any?> {
    // Wraps the downstream collector in the variant that matches this flow's mode.
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Mode 0 selects collector variant 1; any other mode value falls through to variant 2.
        when (mode) {
            0 -> upstream.collect(ModeCollector(collector, 1))
            else -> upstream.collect(ModeCollector(collector, 2))
        }
    }
}
