/*
 * Runs the wrapped loader each time run is called.
 */
package unnamed

class SuspendingRunner(private val source: Loader, private val variant: Int) {
    suspend fun run() {
        source.load()
    }
}
