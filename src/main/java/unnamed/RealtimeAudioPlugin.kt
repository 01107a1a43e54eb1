/*
 * Implements the Android side of a Flutter plugin. Over one method channel it checks or requests
 * microphone permission and creates or destroys audio engines. onAttachedToEngine stores the
 * application context and messenger and registers this object as the call handler. The activity
 * hooks keep the current Activity, which a permission request needs. Every call enters through
 * onMethodCall, which wraps dispatchMethodCall and turns anything thrown into an "INTERNAL" error
 * reply. A permission request suspends a coroutine until onRequestPermissionsResult resumes the
 * continuation stored under its request code. Engines are kept in a map under random ids, each
 * with its own channel.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Collections
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** RealtimeAudioPlugin */
class RealtimeAudioPlugin: FlutterPlugin, ChannelCallHandler, RequestPermissionsResultListener, ActivityAware {
  /**
   * Set on engine attach; while null, permission queries report undetermined.
   */
  var context: Context? = null
  /**
   * Cleared on every detach; while null, ensureRecordPermission returns undetermined without
   * asking the user.
   */
  var activity: Activity? = null
  var channel : MessageChannel? = null
  /**
   * dispatchMethodCall returns at once while this is null, since per-engine channels are opened on
   * it.
   */
  var messenger: BinaryMessenger? = null

  /**
   * Keyed by the id that create returns; the create branch leaves at most one entry.
   */
  val engines = mutableMapOf<String, AudioEngine>()
  // Continuations waiting for a permission result, keyed by request code.
  val pendingPermissions = mutableMapOf<Int, Continuation<Int?>>()

  override fun onAttachedToEngine(binding: FlutterPluginBinding) {
    context = binding.applicationContext
    messenger = binding.binaryMessenger
    val methodChannel = MessageChannel(binding.binaryMessenger, "dev.example.RealtimeAudio/plugin")
    methodChannel.setMethodCallHandler(this)
    channel = methodChannel
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // The cast expects an ActivityBindingImpl; any other binding type throws ClassCastException
    // here.
    activity = (binding as ActivityBindingImpl).activity
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = (binding as ActivityBindingImpl).activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  /**
   * Suspends until the system answers, then maps the grant code to a PermissionStatus.
   */
  suspend fun ensureRecordPermission(): PermissionStatus {
    val currentActivity = activity ?: return PermissionStatus.undetermined

    // Resumed with the grant result, or with null when the request could not be made.
    val resultCode: Int? = suspendCoroutine { cont ->
      // Activity.requestPermissions refuses a negative code, so only the hash's low 16 bits are used.
      val requestCode = UUID.randomUUID().toString().hashCode() and 0xFFFF
      pendingPermissions[requestCode] = cont
      try {
        ActivityCompat.requestPermissions(currentActivity, arrayOf(Manifest.permission.RECORD_AUDIO), requestCode)
      } catch (error: Throwable) {
        pendingPermissions.remove(requestCode)
        cont.resume(null)
      }
    }

    // Read only for the fallback below: when the request threw or returned no results, the live
    // permission state decides, e.g. a null result with the permission already held yields
    // granted.
    val currentContext = context

    return when (resultCode) {
      PackageManager.PERMISSION_GRANTED -> PermissionStatus.granted
      PackageManager.PERMISSION_DENIED -> PermissionStatus.denied
      else -> if (currentContext == null) PermissionStatus.undetermined else {
        when (ContextCompat.checkSelfPermission(currentContext, Manifest.permission.RECORD_AUDIO)) {
          PackageManager.PERMISSION_GRANTED -> PermissionStatus.granted
          PackageManager.PERMISSION_DENIED -> PermissionStatus.denied
          else -> PermissionStatus.undetermined
        }
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResult: IntArray): Boolean {
    // remove() ensures each continuation is resumed at most once, and codes with no waiting entry
    // are ignored. Only one permission is requested, so the first grant result is the one that
    // matters; an interrupted request has none and resumes with null.
    pendingPermissions.remove(requestCode)?.resume(grantResult.firstOrNull())
    // Returns true for every code, including ones with no waiting continuation.
    return true
  }

  fun destroyEngines() {
    try {
      // The values are copied to a new list and the map is emptied before any dispose runs.
      val snapshot = emptyList<AudioEngine>().plus(engines.values)
      engines.clear()
      snapshot.forEach { it.dispose() }
    } catch (error: Throwable) {
      // Errors during teardown are ignored.
    }
  }

  /**
   * Each branch yields a reply value: null becomes notImplemented, a launched coroutine replies by
   * itself, and anything else is sent as success.
   */
  fun dispatchMethodCall(call: ChannelCall, result: ChannelResult) {
    val currentMessenger = this.messenger ?: return

    val output: Any? = when (call.method) {
      "requestRecordPermission" -> MainScope().launch {
        result.success(ensureRecordPermission().name)
      }

      "getRecordPermission" -> {
        // Uses the same mapping as the fallback in ensureRecordPermission and replies
        // {"permission": name}.
        var value = PermissionStatus.undetermined

        val currentContext = context
        if (currentContext != null) {
          value = when (ContextCompat.checkSelfPermission(currentContext, Manifest.permission.RECORD_AUDIO)) {
            PackageManager.PERMISSION_GRANTED -> PermissionStatus.granted
            PackageManager.PERMISSION_DENIED -> PermissionStatus.denied
            else -> PermissionStatus.undetermined
          }
        }

        Collections.singletonMap("permission", value.name)
      }

      "create" -> {
        val currentContext = this.context ?: return
        // Every argument is required: a missing one throws Error, and a wrong type throws from the
        // cast. onMethodCall turns both into an error reply. The three intervals arrive as Int and
        // are widened to Long.
        val isFirstCreate = call.argument("isFirstCreate") as Boolean?
          ?: throw Error("Missing isFirstCreate.")
        val voiceProcessing = call.argument("voiceProcessing") as Boolean?
          ?: throw Error("Missing voiceProcessing.")
        val recorderEnabled = call.argument("recorderEnabled") as Boolean?
          ?: throw Error("Missing recorderEnabled.")
        val backgroundEnabled = call.argument("backgroundEnabled") as Boolean?
          ?: throw Error("Missing backgroundEnabled.")
        val backgroundVolume = call.argument("backgroundVolume") as Double?
          ?: throw Error("Missing backgroundVolume.")
        val playerSampleRate = call.argument("playerSampleRate") as Int?
          ?: throw Error("Missing playerSampleRate.")
        val recorderSampleRate = call.argument("recorderSampleRate") as Int?
          ?: throw Error("Missing recorderSampleRate.")
        val playerProgressInterval = (call.argument("playerProgressInterval") as Int?
          ?: throw Error("Missing playerProgressInterval.")).toLong()
        val playerVolumeInterval = (call.argument("playerVolumeInterval") as Int?
          ?: throw Error("Missing playerVolumeInterval.")).toLong()
        val recorderChunkInterval = (call.argument("recorderChunkInterval") as Int?
          ?: throw Error("Missing recorderChunkInterval.")).toLong()

        val config = EngineConfig(
          isFirstCreate = isFirstCreate,
          voiceProcessing = voiceProcessing,
          recorderEnabled = recorderEnabled,
          backgroundEnabled = backgroundEnabled,
          backgroundVolume = backgroundVolume,
          playerSampleRate = playerSampleRate,
          recorderSampleRate = recorderSampleRate,
          playerProgressInterval = playerProgressInterval,
          playerVolumeInterval = playerVolumeInterval,
          recorderChunkInterval = recorderChunkInterval
        )

        // If isFirstCreate is true, existing engines are disposed and replaced. Otherwise a second
        // create throws, so only one engine is active.
        if (engines.isNotEmpty()) {
          if (config.isFirstCreate != true)
            throw Error("Only 1 active RealtimeAudio instance allowed at a time.")
          destroyEngines()
        }

        val id = UUID.randomUUID().toString()
        // Gives each engine a channel whose name ends in its id.
        val channelId = "dev.example.RealtimeAudio/engines/$id"

        val engine = AudioEngine(
          id = id,
          config = config,
          context = currentContext,
          channel = MessageChannel(currentMessenger, channelId)
        )

        engines[id] = engine

        // The Dart side must pass this id back to destroy.
        Collections.singletonMap("id", id)
      }

      "destroy" -> {
        val id = call.argument("id") as String? ?: throw Error("Missing id.")

        // remove both finds and unregisters the engine, so a second destroy with the same id takes
        // the not-found branch.
        val engine = engines.remove(id)
        if (engine != null) {
          engine.dispose()
          // Returns an empty map rather than null, so the reply is success instead of
          // notImplemented.
          emptyMap<String, Any>()
        } else {
          Errors.fail(id, "Engine not found for id ")
          return
        }
      }

      else -> null
    }

    when {
      output == null -> result.notImplemented()
      // Recognises the Job from launch by its runtime class name and leaves the reply to the
      // coroutine.
      output.javaClass.toString() == "class kotlinx.coroutines.StandaloneCoroutine" -> return
      else -> result.success(output)
    }
  }

  override fun onMethodCall(call: ChannelCall, result: ChannelResult) {
    try {
      dispatchMethodCall(call, result)
    } catch (error: Throwable) {
      // Sends the message, or a fixed text when it is null, with the full stack trace as the error
      // details.
      val message = error.localizedMessage ?: "Undefined message."
      val stringWriter = StringWriter()
      val printWriter = PrintWriter(stringWriter)
      error.printStackTrace(printWriter)
      printWriter.flush()

      val stacktrace = stringWriter.toString()
      result.error("INTERNAL", message, stacktrace)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    // Unregisters the handler first, so no further call can create an engine while the existing
    // ones are disposed.
    channel?.setMethodCallHandler(null)
    destroyEngines()
  }
}
