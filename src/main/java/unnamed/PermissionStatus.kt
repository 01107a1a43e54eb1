package unnamed

// The record permission as the Dart side reads it: the names are sent.
enum class PermissionStatus {
  granted,
  denied,
  undetermined
}
