/*
 * Tests small helpers directly: byte copying and array utilities, a task that routes a code to a
 * holder's hooks, flow and value collectors, coroutine runners and a few value holders. The
 * coroutine checks run inside runBlocking, so suspending calls finish before the assertions.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class HelpersTest {

    @Test
    fun ioUtils() {
        val data = ByteArray(20000) { it.toByte() }
        val input = ByteArrayInputStream(data)
        val out = ByteArrayOutputStream()
        val chunks = mutableListOf<Int>()
        // 20000 bytes arrive as chunks of 8192, 8192 and 3616 (20000 minus 2 × 8192), and the sink
        // receives every byte in order.
        IoUtils.copyBytes(input::read, { b, off, len -> chunks += len; out.write(b, off, len) }, 20000)
        assertEquals(listOf(8192, 8192, 3616), chunks)
        assertArrayEquals(data, out.toByteArray())
        // A source of 10 bytes cannot supply the 20 requested, which must raise
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            IoUtils.copyBytes(ByteArrayInputStream(ByteArray(10))::read, { _, _, _ -> }, 20)
        }

        // An int array is widened into a long array, a long array comes back as the same instance,
        // and any other object gives null.
        assertArrayEquals(longArrayOf(1, -2), IoUtils.toLongArray(intArrayOf(1, -2)))
        val longs = longArrayOf(3)
        assertSame(longs, IoUtils.toLongArray(longs))
        assertNull(IoUtils.toLongArray("x"))

        val bytes = "abc".toByteArray()
        assertTrue(IoUtils.startsWith(bytes, "ab".toByteArray()))
        // An empty prefix matches; a first-byte mismatch, a prefix longer than the array, or null
        // does not.
        assertTrue(IoUtils.startsWith(bytes, ByteArray(0)))
        assertFalse(IoUtils.startsWith(bytes, "b".toByteArray()))
        assertFalse(IoUtils.startsWith(bytes, "abcd".toByteArray()))
        assertFalse(IoUtils.startsWith(bytes, null))

        IoUtils.closeQuietly(null)
        // An IOException from close is swallowed, but an IllegalStateException still propagates.
        IoUtils.closeQuietly(Closeable { throw IOException() })
        assertThrows(IllegalStateException::class.java) { IoUtils.closeQuietly(Closeable { throw IllegalStateException() }) }
    }

    @Test
    fun arrayUtils() {
        val owner = object : OwnerCollection {}
        val array = arrayOf<Any?>("a", "b", owner, 4, "e")
        // Arguments 1 and 3 cover indices 1 to 3, so they act as start and count; the owner prints
        // as (this Collection).
        assertEquals("[b, (this Collection), 4]", ArrayUtils.arrayToString(array, 1, 3, owner))
        ArrayUtils.fillWithNull(array, 1, 3)
        assertEquals(listOf("a", null, null, 4, "e"), array.toList())
    }

    @Test
    fun runnableTask() {
        val log = mutableListOf<String>()
        val holder = object : TaskHolder() {
            override fun start() { log += "start" }
            override fun stop() { log += "stop" }
        }
        holder.callback = TaskCallback { log += "finish" }
        holder.listener = TaskHolder.Listener { log += "finished" }
        // Code 0 calls start and code 1 stop; code 2 calls the callback, then the listener unless
        // pending is set, in which case pending is cleared instead.
        RunnableTask(holder, 0).run()
        RunnableTask(holder, 1).run()
        holder.pending = Any()
        RunnableTask(holder, 2).run() // pending: no listener, pending cleared
        assertNull(holder.pending)
        RunnableTask(holder, 2).run()
        assertEquals(listOf("start", "stop", "finish", "finish", "finished"), log)
    }

    @Test
    fun collectorsAndRunners() = runBlocking {
        val pairs = flowOf<Any>(1 to "one", 2 to "two")
        // Mode 0 yields the first element of each pair and mode 7 the second.
        assertEquals(listOf(1, 2), FlowPairCollector(pairs, 0).toList())
        assertEquals(listOf("one", "two"), FlowPairCollector(pairs, 7).toList())

        val transform = object : Transform {}
        fun reader(v: Any?) = ValueReader { t -> assertSame(transform, t); v }
        val out = mutableListOf<Any?>()
        // Modes 0 to 3 read a boolean, long, string and double through the reader, which checks it
        // receives the same transform; null passes through mode 1.
        listOf(0 to true, 1 to 5L, 2 to "s", 3 to 1.5, 1 to null).forEach { (mode, v) ->
            TransformCollector({ out += it }, transform, mode).emit(reader(v))
        }
        assertEquals(listOf(true, 5L, "s", 1.5, null), out)
        try {
            TransformCollector({}, transform, 0).emit(reader("no"))
            fail()
        } catch (expected: ClassCastException) {}

        var loads = 0
        // Each runner calls its suspending method once, so loads reaches 2; an IOException from
        // refresh reaches the caller of run.
        SuspendingRunner(object : Loader { override suspend fun load() { loads++ } }, 0).run()
        RepositoryTask(object : Repository { override suspend fun refresh() { loads++ } }, 0).run()
        assertEquals(2, loads)
        try {
            RepositoryTask(object : Repository { override suspend fun refresh() = throw IOException("down") }, 0).run()
            fail()
        } catch (expected: IOException) {}
    }

    @Test
    fun smallHelpers() {
        assertThrows(IllegalStateException::class.java) { EmptyContinuation.COMPLETED.context }
        assertThrows(IllegalStateException::class.java) { EmptyContinuation.COMPLETED.resumeWith(1) }
        assertEquals("This continuation is already complete", EmptyContinuation.COMPLETED.toString())
        assertSame(EmptyCoroutineContext, EmptyContinuation.DEFAULT.context)
        EmptyContinuation.DEFAULT.resumeWith(1)

        val payload = object : Payload { override fun toString() = "X" }
        assertEquals("[Result: <Value: X>]", ResultWrapper(payload).toString())
        Class.forName("unnamed.CoroutineNames") // its static names resolve
        assertEquals(3, IndexHolder(3).index)
    }
}
