package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Each upstream item is a Pair: variant 1 passes its first on to [collector], variant 2 its second.
class ModeCollector(private val collector: FlowCollector<Any?>, private val variant: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val pair = value as Pair<*, *>
        collector.emit(if (variant == 1) pair.first else pair.second)
    }
}
