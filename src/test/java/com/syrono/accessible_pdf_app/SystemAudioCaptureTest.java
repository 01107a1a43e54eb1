/*
 * Robolectric tests of system audio capture, from the startCapture call to the service's teardown.
 * Proxies answer for the device: an IMediaProjection sent in the consent result records every call
 * it gets and keeps the callback handed to start, and an IAudioService accepts the capture policy.
 * The first test drives consent, service start, one PCM chunk to the Dart side, projection stop
 * and service destroy. The second test covers a foreign request code, refused consent and a start
 * intent that has no consent data.
 */
package com.syrono.accessible_pdf_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.IAudioService;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ChannelCall;
import unnamed.Reply;

@RunWith(RobolectricTestRunner.class)
public class SystemAudioCaptureTest {
    static final String CHANNEL = "com.ipdf.app/system_audio";
    /**
     * Records every method name the projection proxy receives; the end of the first test checks it
     * for stop.
     */
    final List<String> projectionCalls = new CopyOnWriteArrayList<>();
    /**
     * Holds the callback the service registers through start, so the test can call onStop on it.
     */
    IMediaProjectionCallback projectionCallback;
    /**
     * Holds the service under test, so the reset below can end its reader loop.
     */
    SystemAudioCaptureService running;

    @Before
    @After
    public void restoreAudioService() {
        // A failed test must not leave its reader thread posting to the next test's channel
        if (running != null) running.capturing = false;
        // Every test starts and ends with an audio service proxy that answers null or zero to
        // every call.
        audioService(ReflectionHelpers.createNullProxy(IAudioService.class));
    }

    static void audioService(IAudioService service) {
        ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, IAudioService.class, service);
        // Clears AudioManager's cached service so the next lookup gets the binder just registered.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
    }

    static Object zero(Method m) {
        Class<?> t = m.getReturnType();
        // Gives the default for a return type: 0, false or the zero char for a primitive, read
        // from a one-element array, and null otherwise, void included.
        return t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : null;
    }

    /** Device fake: the consent result, carrying a projection token as the system hands it out. */
    Intent consent() {
        // The token carries the projection proxy, so looking the binder up by descriptor yields
        // the proxy.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class}, (p, m, a) -> {
                    projectionCalls.add(m.getName());
                    switch (m.getName()) {
                        case "asBinder": return token;
                        // Reports a valid projection that may capture audio, so the service goes
                        // on to record.
                        case "canProjectAudio": case "isValid": return true;
                        // Keeps the service's callback so the test can fire onStop later.
                        case "start": projectionCallback = (IMediaProjectionCallback) a[0]; return null;
                        default: return zero(m);
                    }
                });
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    static List<ChannelCall> calls(MainActivity activity) {
        return activity.messenger.invocations(CHANNEL);
    }

    static ChannelCall last(MainActivity activity) {
        List<ChannelCall> calls = calls(activity);
        // Fails with an index error when nothing has been sent yet.
        return calls.get(calls.size() - 1);
    }

    static IntentForResult askConsent(MainActivity activity) throws InterruptedException {
        Reply reply = Reply.send(activity.messenger, CHANNEL, "startCapture",
                Map.of("notificationTitle", "Listening", "notificationText", "Capturing audio")).await();
        assertNull(reply.code);
        assertFalse(reply.notImplemented);
        // startCapture should have launched the consent screen for a result; this returns that
        // request.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void captureRunsFromConsentUntilStopped() throws Exception {
        // Device fake: the audio service accepts the playback-capture policy
        audioService((IAudioService) Proxy.newProxyInstance(IAudioService.class.getClassLoader(),
                new Class<?>[] {IAudioService.class},
                (p, m, a) -> m.getName().equals("registerAudioPolicy") ? "policy" : zero(m)));
        // These six bytes come back from the first read only.
        byte[] pcm = {1, 2, 3, 4, 5, 6};
        AtomicBoolean fed = new AtomicBoolean();
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // After the first read, each read sleeps 5 ms and returns 0; CaptureLoop skips
                // reads that are not positive, so no further chunk is sent.
                if (fed.getAndSet(true)) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                    return 0;
                }
                System.arraycopy(pcm, 0, data, offset, pcm.length);
                return pcm.length;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        IntentForResult ask = askConsent(activity);
        // Feeds the consent back; handleActivityResult then starts the service with the texts kept
        // from startCapture.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, consent());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SystemAudioCaptureService.class.getName(), start.getComponent().getClassName());

        ServiceController<SystemAudioCaptureService> controller =
                Robolectric.buildService(SystemAudioCaptureService.class, start).create().startCommand(0, 1);
        SystemAudioCaptureService service = running = controller.get();
        // The title sent in startCapture reaches the foreground notification through the start
        // intent's extras.
        assertEquals("Listening",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper so posted
        // channel calls run.
        for (int i = 0; i < 500 && calls(activity).stream().noneMatch(c -> c.method.equals("onAudioData")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<ChannelCall> calls = calls(activity);
        // onCaptureStarted must come before the first chunk.
        assertEquals("onCaptureStarted", calls.get(0).method);
        assertEquals("onAudioData", calls.get(1).method);
        // The chunk holds just the six bytes fed in, because CaptureLoop copies only the bytes
        // read from its 3200-byte buffer.
        assertArrayEquals(pcm, (byte[]) calls.get(1).arguments);

        // The projection stopping by the system's hand stops the service
        projectionCallback.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        // ProjectionCallback answers onStop with stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // stopCapture goes through the activity's stopService, which the application shadow
        // records.
        Reply stop = Reply.send(activity.messenger, CHANNEL, "stopCapture", null).await();
        assertNull(stop.code);
        assertEquals(SystemAudioCaptureService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // These are read before destroy so the teardown can be checked afterwards.
        AudioRecord record = service.audioRecord;
        Thread reader = service.captureThread;
        // Destroy must leave the reader thread ended, the record released and stop called on the
        // projection.
        controller.destroy();
        assertFalse(reader.isAlive());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void refusedConsentAndMissingConsentDataReportErrors() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        IntentForResult ask = askConsent(activity);

        // Another request's result is not the hub's
        activity.onActivityResult(ask.requestCode + 1, Activity.RESULT_OK, consent());
        // Neither a service start nor a channel call follows.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(calls(activity).isEmpty());

        // Refused consent with no data reports onCaptureError through MessageRunnable and starts
        // nothing.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("onCaptureError", last(activity).method);

        // This start intent has a result code but no resultData.
        Intent noData = new Intent(app, SystemAudioCaptureService.class).putExtra("resultCode", Activity.RESULT_OK);
        SystemAudioCaptureService service =
                Robolectric.buildService(SystemAudioCaptureService.class, noData).create().startCommand(0, 1).get();
        // Runs the error call that the service posted.
        shadowOf(Looper.getMainLooper()).idle();
        // One error comes from the refused consent and one from the service.
        assertEquals(2, calls(activity).size());
        assertEquals("onCaptureError", last(activity).method);
        assertEquals("Missing screen capture consent", last(activity).arguments);
        // The service also stops itself after reporting the error.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
