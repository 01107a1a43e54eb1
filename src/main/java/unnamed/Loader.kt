/*
 * A single suspending load step, callable only from a coroutine.
 */
package unnamed

interface Loader {
    suspend fun load()
}
