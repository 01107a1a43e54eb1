package unnamed

object Errors {
  // Throws an Error whose message is prefix followed by value.
  fun fail(value: Any?, prefix: String) {
    throw Error(prefix + value)
  }
}
