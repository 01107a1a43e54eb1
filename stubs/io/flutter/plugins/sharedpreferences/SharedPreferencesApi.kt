/*
 * Stands in for the Flutter shared-preferences plugin's API, which no registry serves: the calls
 * the Dart side makes on the preferences.
 */
package io.flutter.plugins.sharedpreferences

interface SharedPreferencesApi {
  suspend fun setBool(key: String, value: Boolean)

  suspend fun setString(key: String, value: String)

  suspend fun setInt(key: String, value: Long)

  suspend fun setDouble(key: String, value: Double)

  suspend fun setEncodedStringList(key: String, value: String)

  suspend fun setDeprecatedStringList(key: String, value: List<String>)

  suspend fun remove(key: String)

  suspend fun clear(prefix: String, allowList: List<String>?)

  suspend fun getAll(prefix: String, allowList: List<String>?): Map<String, Any?>
}
