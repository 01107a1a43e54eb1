/*
 * Runs a foreground service that turns the user's screen-capture consent into a MediaProjection
 * and records other apps' playback into an AudioRecord. A reader thread running CaptureLoop
 * handles the data. onStartCommand sets up the notification, the projection and the recording in
 * order and posts a task to ChannelHub's main handler on success or an error message on failure.
 * onDestroy tears everything down in reverse.
 */
package com.syrono.accessible_pdf_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import unnamed.CaptureLoop;
import unnamed.ChannelHub;
import unnamed.MessageRunnable;
import unnamed.ProjectionCallback;
import unnamed.TaskRunnable;

/**
 * Captures system audio playback (media, game and unknown usages) as 16 kHz mono PCM via
 * {@link AudioPlaybackCaptureConfiguration}, using the user's screen-capture consent.
 */
public final class SystemAudioCaptureService extends Service {

  /**
   * Non-null while a session exists; onStartCommand ignores new start requests until onDestroy
   * clears it.
   */
  public MediaProjection mediaProjection;
  public AudioRecord audioRecord;
  public Thread captureThread;
  /**
   * Volatile so that the false written in onDestroy on the main thread is seen by other threads
   * without locking.
   */
  public volatile boolean capturing;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent comes from a system restart and carries no consent data. START_NOT_STICKY
    // keeps the system from restarting the service by itself.
    if (intent == null || mediaProjection != null) {
      return START_NOT_STICKY;
    }
    try {
      final String notificationTitle =
          intent.getStringExtra("notificationTitle") != null
              ? intent.getStringExtra("notificationTitle")
              : "";
      final String notificationContent =
          intent.getStringExtra("notificationText") != null
              ? intent.getStringExtra("notificationText")
              : "";
      // The service must already be in the foreground with the media-projection type before
      // getMediaProjection is called, which is why this step comes first.
      startForeground(
          7342,
          buildForegroundNotification(notificationTitle, notificationContent),
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

      final int resultCode = intent.getIntExtra("resultCode", 0);
      final Intent resultData;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        resultData = intent.getParcelableExtra("resultData", Intent.class);
      } else {
        resultData = intent.getParcelableExtra("resultData");
      }
      if (resultData == null) throw new IllegalStateException("Missing screen capture consent");

      MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
      MediaProjection projection = manager.getMediaProjection(resultCode, resultData);
      if (projection == null)
        throw new IllegalStateException("Screen capture consent was not granted");
      // The callback is registered on the main looper before capture starts, as recent platform
      // versions require of projections.
      projection.registerCallback(
          new ProjectionCallback(this), new Handler(Looper.getMainLooper()));
      mediaProjection = projection;

      startCapture(projection);
      ChannelHub.mainHandler.post(new TaskRunnable(4));
    } catch (Exception e) {
      Log.e("SystemAudioCapture", "Failed to start capture", e);
      final String errorMessage =
          e.getMessage() != null ? e.getMessage() : "Failed to start system audio capture";
      ChannelHub.mainHandler.post(new MessageRunnable(3, errorMessage));
      // stopSelf leads to onDestroy, which also clears whatever part of the session was set up
      // before the failure.
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // The flag is cleared and the record stopped before the join, so that a loop blocked in a read
    // can return. The join is capped at 500 ms, after which release runs regardless.
    capturing = false;
    final AudioRecord record = audioRecord;
    if (record != null) {
      try {
        record.stop();
      } catch (IllegalStateException ignored) {
      }
    }
    final Thread thread = captureThread;
    if (thread != null) {
      try {
        thread.join(500);
      } catch (InterruptedException e) {
        // Rethrows the checked InterruptedException unchanged through rethrow.
        throw rethrow(e);
      }
    }
    if (audioRecord != null) audioRecord.release();
    audioRecord = null;
    captureThread = null;
    if (mediaProjection != null) mediaProjection.stop();
    mediaProjection = null;
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }

  /**
   * Leaves this app's own playback out via its UID. At 16 kHz, 16-bit mono is 32000 bytes per
   * second, so the 12800-byte floor holds 0.4 s of audio unless the platform minimum is larger.
   */
  public final void startCapture(MediaProjection projection) {
    AudioPlaybackCaptureConfiguration config =
        new AudioPlaybackCaptureConfiguration.Builder(projection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .excludeUid(android.os.Process.myUid())
            .build();
    AudioFormat format =
        new AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(16_000)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build();
    int min =
        AudioRecord.getMinBufferSize(
            16_000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    int bufferSize = Math.max(min, 12800);
    AudioRecord record =
        new AudioRecord.Builder()
            .setAudioFormat(format)
            .setBufferSizeInBytes(bufferSize)
            .setAudioPlaybackCaptureConfig(config)
            .build();
    record.startRecording();
    audioRecord = record;
    // Set after startRecording and before the thread starts, so the reader sees the flag already
    // true.
    capturing = true;
    Thread thread =
        new Thread(new CaptureLoop(29, this, record), "SystemAudioCaptureReader");
    thread.start();
    captureThread = thread;
  }

  /**
   * The channel's visible name is the title passed in. Tapping the notification opens MainActivity
   * with SINGLE_TOP, which reuses a top instance through onNewIntent; that intent has no action,
   * so handleIntent ignores it.
   */
  public final Notification buildForegroundNotification(String title, String text) {
    NotificationManager manager = getSystemService(NotificationManager.class);
    manager.createNotificationChannel(
        new NotificationChannel(
            "system_audio_capture", title, NotificationManager.IMPORTANCE_LOW));
    Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pending =
        PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
    return new Notification.Builder(this, "system_audio_capture")
        .setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(R.mipmap.launcher_icon)
        .setContentIntent(pending)
        .setOngoing(true)
        .build();
  }

  // Lets a checked exception propagate unchanged from a method that cannot declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
