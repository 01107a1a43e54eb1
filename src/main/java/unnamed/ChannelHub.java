package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.syrono.accessible_pdf_app.MainActivity;
import com.syrono.accessible_pdf_app.SystemAudioCaptureService;

/**
 * The system audio capture channel. startCapture asks for screen-capture consent and keeps the
 * notification texts until the consent result comes back through handleActivityResult, which
 * starts SystemAudioCaptureService; stopCapture stops it. The service and its reader thread reach
 * the Dart side through channel on mainHandler.
 */
public final class ChannelHub implements ChannelCallHandler {
    public static final int CAPTURE_REQUEST_CODE = 7343;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Set by register; the last activity's channel is the one the service reports to. */
    public static MessageChannel channel;

    public static String notificationTitle;
    public static String notificationText;

    public final MainActivity activity;

    public ChannelHub(MainActivity activity) {
        this.activity = activity;
    }

    public static void register(MainActivity activity, BinaryMessenger messenger) {
        channel = new MessageChannel(messenger, "com.ipdf.app/system_audio");
        channel.setMethodCallHandler(new ChannelHub(activity));
    }

    @Override
    public final void onMethodCall(ChannelCall call, ChannelResult result) {
        switch (call.method) {
            case "startCapture": {
                notificationTitle = (String) call.argument("notificationTitle");
                notificationText = (String) call.argument("notificationText");
                MediaProjectionManager manager = activity.getSystemService(MediaProjectionManager.class);
                activity.startActivityForResult(manager.createScreenCaptureIntent(), CAPTURE_REQUEST_CODE);
                // Replies once consent is asked for; the outcome arrives as onCaptureStarted or
                // onCaptureError.
                result.success(null);
                break;
            }
            case "stopCapture":
                activity.stopService(new Intent(activity, SystemAudioCaptureService.class));
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /** False for a result that is not the consent asked for by startCapture. */
    public static boolean handleActivityResult(MainActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent start = new Intent(activity, SystemAudioCaptureService.class)
                    .putExtra("resultCode", resultCode)
                    .putExtra("resultData", data)
                    .putExtra("notificationTitle", notificationTitle)
                    .putExtra("notificationText", notificationText);
            activity.startForegroundService(start);
        } else {
            new MessageRunnable(3, "Screen capture consent was denied").run();
        }
        return true;
    }
}
