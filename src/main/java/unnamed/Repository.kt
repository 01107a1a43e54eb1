/*
 * A single suspending refresh step, callable only from a coroutine.
 */
package unnamed

interface Repository {
    suspend fun refresh()
}
