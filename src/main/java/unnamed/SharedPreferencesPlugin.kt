/*
 * Exposes SharedPreferences to Flutter through SharedPreferencesApi. onAttachedToEngine stores the
 * application context and registers this object as the API handler, and onDetachedFromEngine
 * unregisters it. Each suspend API call switches to a one-thread view of the IO dispatcher and
 * hands its arguments to a matching operation function, so two calls never run at the same time.
 * The preferences object is built lazily from the stored context, so any call that reaches it must
 * come after onAttachedToEngine.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugins.sharedpreferences.SharedPreferencesApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("UseKtx")
/** Flutter plugin that reads and writes [SharedPreferences] values. */
class SharedPreferencesPlugin : FlutterPlugin, SharedPreferencesApi {
  /**
   * Assigned in onAttachedToEngine; because it is lateinit, reading it earlier, including through
   * preferences, throws.
   */
  lateinit var context: Context

  val listEncoder = ListEncoder(14)

  /**
   * Created on first access and reused afterwards; the file name is the package name plus
   * "_preferences", for example "com.example.app_preferences", opened in private mode.
   */
  val preferences: SharedPreferences by lazy {
    context.getSharedPreferences(
      context.packageName + "_preferences",
      Context.MODE_PRIVATE,
    )
  }

  // Runs the preference operations one at a time on the IO pool.
  private val dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

  override suspend fun clear(prefix: String, allowList: List<String>?) {
    withContext(dispatcher) {
      clearOperation(prefix, allowList)
    }
  }

  override fun onAttachedToEngine(binding: FlutterPluginBinding) {
    context = binding.applicationContext
    try {
      // A registration failure is only logged, so attaching still returns normally with context
      // already set.
      SharedPreferencesApiRegistrar().register(this, binding)
    } catch (ex: Exception) {
      Log.e("SharedPreferencesPlugin", "Received exception while setting up SharedPreferencesPlugin", ex)
    }
  }

  override suspend fun getAll(prefix: String, allowList: List<String>?): Map<String, Any?> =
    withContext(dispatcher) {
      // The prefix and allow list are passed on unchanged, and the map is built on the serial
      // dispatcher.
      getAllOperation(prefix, allowList)
    }

  override suspend fun remove(key: String) {
    withContext(dispatcher) {
      removeOperation(key)
    }
  }

  override suspend fun setBool(key: String, `value`: Boolean) {
    withContext(dispatcher) {
      setBoolOperation(key, `value`)
    }
  }

  override suspend fun setDeprecatedStringList(key: String, `value`: List<String>) {
    withContext(dispatcher) {
      setDeprecatedStringListOperation(key, `value`)
    }
  }

  override suspend fun setDouble(key: String, `value`: Double) {
    withContext(dispatcher) {
      // Unlike most setters here, the value is passed before the key.
      setDoubleOperation(`value`, key)
    }
  }

  override suspend fun setEncodedStringList(key: String, `value`: String) {
    withContext(dispatcher) {
      setEncodedStringListOperation(key, `value`)
    }
  }

  override suspend fun setInt(key: String, `value`: Long) {
    withContext(dispatcher) {
      setIntOperation(key, `value`)
    }
  }

  override suspend fun setString(key: String, `value`: String) {
    withContext(dispatcher) {
      // As in setDouble, the value comes first and the key second.
      setStringOperation(`value`, key)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    // Unregistering leaves context and any already created preferences object in place.
    SharedPreferencesApiRegistrar().unregister(this, binding)
  }

}
