/*
 * Refreshes the wrapped repository each time run is called.
 */
package unnamed

class RepositoryTask(private val repository: Repository, private val variant: Int) {
    suspend fun run() {
        repository.refresh()
    }
}
