package unnamed;

import android.media.AudioRecord;

import com.syrono.accessible_pdf_app.SystemAudioCaptureService;

import java.util.Arrays;

public final class CaptureLoop implements Runnable {

    public final int kind;
    public final SystemAudioCaptureService service;
    public final AudioRecord record;

    /**
     * Kind 29 is the service's reader thread: it reads PCM from record while the service is
     * capturing and sends each chunk to the Dart side as onAudioData on the main thread.
     */
    public CaptureLoop(int kind, SystemAudioCaptureService service, AudioRecord record) {
        this.kind = kind;
        this.service = service;
        this.record = record;
    }

    @Override
    public final void run() {
        // 3200 bytes are 0.1 s of 16 kHz 16-bit mono audio
        byte[] buffer = new byte[3200];
        while (service.capturing) {
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0) {
                // A copy, since the buffer is reused by the next read
                byte[] chunk = Arrays.copyOf(buffer, read);
                ChannelHub.mainHandler.post(() -> ChannelHub.channel.invokeMethod("onAudioData", chunk));
            }
        }
    }
}
