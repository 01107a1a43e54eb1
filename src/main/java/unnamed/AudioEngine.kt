package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder

/** The engine of one create call: a 16-bit mono PCM player and, when enabled, a recorder. */
class AudioEngine(val id: String, val config: EngineConfig, val context: Context, val channel: MessageChannel) {
  val player: AudioTrack = AudioTrack.Builder()
    .setAudioFormat(
      AudioFormat.Builder()
        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .setSampleRate(config.playerSampleRate)
        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
        .build()
    )
    .setBufferSizeInBytes(
      AudioTrack.getMinBufferSize(config.playerSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
    )
    .setTransferMode(AudioTrack.MODE_STREAM)
    .build()

  // Voice processing records from the voice communication source, which applies echo cancellation.
  val recorder: AudioRecord? = if (!config.recorderEnabled) null else AudioRecord(
    if (config.voiceProcessing) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.MIC,
    config.recorderSampleRate,
    AudioFormat.CHANNEL_IN_MONO,
    AudioFormat.ENCODING_PCM_16BIT,
    AudioRecord.getMinBufferSize(config.recorderSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
  )

  fun dispose() {
    recorder?.release()
    player.release()
  }
}
