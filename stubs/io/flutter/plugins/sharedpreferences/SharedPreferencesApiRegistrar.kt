/*
 * Stands in for the Flutter shared-preferences plugin's API registrar, which no registry serves:
 * register puts a handler on the channel "shared_preferences" of the binding's messenger. Each call
 * names a SharedPreferencesApi method and passes its arguments by parameter name; the method runs
 * in a coroutine and its result or its error is the reply. unregister removes the handler.
 */
package io.flutter.plugins.sharedpreferences

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.MessageChannel

class SharedPreferencesApiRegistrar {
  private val channelName = "shared_preferences"
  private val scope = MainScope()

  @Suppress("UNCHECKED_CAST")
  fun register(api: SharedPreferencesApi, binding: FlutterPluginBinding) {
    MessageChannel(binding.binaryMessenger, channelName).setMethodCallHandler { call, result ->
      scope.launch {
        try {
          when (call.method) {
            "setBool" -> api.setBool(call.argument("key") as String, call.argument("value") as Boolean)
            "setString" -> api.setString(call.argument("key") as String, call.argument("value") as String)
            // The Dart side's ints arrive as Integer or Long.
            "setInt" -> api.setInt(call.argument("key") as String, (call.argument("value") as Number).toLong())
            "setDouble" -> api.setDouble(call.argument("key") as String, call.argument("value") as Double)
            "setEncodedStringList" -> api.setEncodedStringList(call.argument("key") as String, call.argument("value") as String)
            "setDeprecatedStringList" -> api.setDeprecatedStringList(call.argument("key") as String, call.argument("value") as List<String>)
            "remove" -> api.remove(call.argument("key") as String)
            "clear" -> api.clear(call.argument("prefix") as String, call.argument("allowList") as List<String>?)
            "getAll" -> return@launch result.success(api.getAll(call.argument("prefix") as String, call.argument("allowList") as List<String>?))
            else -> return@launch result.notImplemented()
          }
          result.success(null)
        } catch (e: Exception) {
          result.error(e.javaClass.simpleName, e.message, null)
        }
      }
    }
  }

  fun unregister(api: SharedPreferencesApi, binding: FlutterPluginBinding) {
    MessageChannel(binding.binaryMessenger, channelName).setMethodCallHandler(null)
  }
}
