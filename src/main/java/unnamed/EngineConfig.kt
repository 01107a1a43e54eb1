package unnamed

// The settings of one create call, as the Dart side passes them.
data class EngineConfig(
  val isFirstCreate: Boolean,
  val voiceProcessing: Boolean,
  val recorderEnabled: Boolean,
  val backgroundEnabled: Boolean,
  val backgroundVolume: Double,
  val playerSampleRate: Int,
  val recorderSampleRate: Int,
  val playerProgressInterval: Long,
  val playerVolumeInterval: Long,
  val recorderChunkInterval: Long
)
