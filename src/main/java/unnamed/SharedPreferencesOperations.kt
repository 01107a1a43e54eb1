package unnamed

// The operations of SharedPreferencesPlugin on its preferences. SharedPreferences has no double,
// so a double is kept as a string behind DOUBLE_MARKER, and a deprecated string list, encoded by
// listEncoder, behind LIST_MARKER.
private const val DOUBLE_MARKER = "__double__"
private const val LIST_MARKER = "__list__"

// A key is in scope when it starts with prefix and, given an allowList, is in it.
private fun inScope(key: String, prefix: String, allowList: List<String>?) =
  key.startsWith(prefix) && (allowList == null || key in allowList)

fun SharedPreferencesPlugin.clearOperation(prefix: String, allowList: List<String>?) {
  val editor = preferences.edit()
  preferences.all.keys.filter { inScope(it, prefix, allowList) }.forEach { editor.remove(it) }
  editor.apply()
}

fun SharedPreferencesPlugin.getAllOperation(prefix: String, allowList: List<String>?): Map<String, Any?> =
  preferences.all.filterKeys { inScope(it, prefix, allowList) }.mapValues { (_, value) ->
    when {
      value is String && value.startsWith(DOUBLE_MARKER) -> value.removePrefix(DOUBLE_MARKER).toDouble()
      value is String && value.startsWith(LIST_MARKER) -> listEncoder.decode(value.removePrefix(LIST_MARKER))
      else -> value
    }
  }

fun SharedPreferencesPlugin.removeOperation(key: String) = preferences.edit().remove(key).apply()

fun SharedPreferencesPlugin.setBoolOperation(key: String, value: Boolean) =
  preferences.edit().putBoolean(key, value).apply()

fun SharedPreferencesPlugin.setDeprecatedStringListOperation(key: String, value: List<String>) =
  preferences.edit().putString(key, LIST_MARKER + listEncoder.encode(value)).apply()

fun SharedPreferencesPlugin.setDoubleOperation(value: Double, key: String) =
  preferences.edit().putString(key, DOUBLE_MARKER + value).apply()

fun SharedPreferencesPlugin.setEncodedStringListOperation(key: String, value: String) =
  preferences.edit().putString(key, value).apply()

fun SharedPreferencesPlugin.setIntOperation(key: String, value: Long) =
  preferences.edit().putLong(key, value).apply()

fun SharedPreferencesPlugin.setStringOperation(value: String, key: String) =
  preferences.edit().putString(key, value).apply()
