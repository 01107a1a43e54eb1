/*
 * Casts each upstream item to ValueReader, reads it with the stored transform and sends the result
 * to the next collector, with mode choosing the expected result type.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

// Reads the value for [transform] from each emitted item and passes it downstream.
class TransformCollector(private val next: FlowCollector<Any?>, private val transform: Transform, private val mode: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Mode 0 casts the result to Boolean?, 1 to Long? and 2 to String?, so null passes
        // through; any other mode forwards it uncast. A null item or one that is not a ValueReader
        // fails the cast and throws.
        when (mode) {
            0 -> {
                val result = (value as ValueReader).read(transform) as Boolean?
                next.emit(result)
            }
            1 -> {
                val result = (value as ValueReader).read(transform) as Long?
                next.emit(result)
            }
            2 -> {
                val result = (value as ValueReader).read(transform) as String?
                next.emit(result)
            }
            else -> {
                val result = (value as ValueReader).read(transform)
                next.emit(result)
            }
        }
    }
}
