/*
 * Exercises the audio plugin on its channel the way the Dart side would: each call goes through
 * Reply.send and waits for the answer on the main looper. The tests cover the record permission
 * query and request, creating and destroying engines by the id that create returns, the limit of
 * one live engine, and the errors for a missing argument or an unknown method. Failures come back
 * with code INTERNAL and a message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syrono.accessible_pdf_app.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealtimeAudioPluginTest {
    private static final String CHANNEL = "dev.example.RealtimeAudio/plugin";
    private static final String RECORD = Manifest.permission.RECORD_AUDIO;
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity, set up by
     * Robolectric before the test body runs.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Reply call(String method, Map<String, ?> args) throws InterruptedException {
        return Reply.send(activity.messenger, CHANNEL, method, args).await();
    }

    /**
     * The full set of create arguments; one test removes recorderSampleRate to see it reported.
     */
    private static Map<String, Object> createArgs(boolean isFirstCreate) {
        Map<String, Object> args = new HashMap<>();
        args.put("isFirstCreate", isFirstCreate);
        args.put("voiceProcessing", true);
        args.put("recorderEnabled", true);
        args.put("backgroundEnabled", false);
        args.put("backgroundVolume", 0.5);
        args.put("playerSampleRate", 24000);
        args.put("recorderSampleRate", 16000);
        args.put("playerProgressInterval", 100);
        args.put("playerVolumeInterval", 100);
        args.put("recorderChunkInterval", 100);
        return args;
    }

    private String create(boolean isFirstCreate) throws InterruptedException {
        Reply reply = call("create", createArgs(isFirstCreate));
        // Asserts the error message is null, printing the error code if it is not; the new id is
        // then read from the reply map.
        assertNull(reply.message, reply.code);
        return (String) ((Map<?, ?>) reply.value).get("id");
    }

    @Test
    public void permissionCreateAndDestroy() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow application decides the permission check, so the reply follows
        // deny, then grant.
        shadowOf(app).denyPermissions(RECORD);
        assertEquals(Map.of("permission", "denied"), call("getRecordPermission", null).value);
        shadowOf(app).grantPermissions(RECORD);
        assertEquals(Map.of("permission", "granted"), call("getRecordPermission", null).value);

        String id = create(true);
        assertEquals(Map.of(), call("destroy", Map.of("id", id)).value);
    }

    @Test
    public void requestRecordPermissionIsAnsweredByTheActivity() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        // A cancelled dialog delivers empty arrays: the answer falls back to the current state.
        Reply reply = Reply.send(activity.messenger, CHANNEL, "requestRecordPermission", null);
        // Idling runs the posted request, so the activity has started the permission intent before
        // the test answers it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("granted", reply.await().value);

        // Granted already: "denied" can only come from the activity's permission result.
        reply = Reply.send(activity.messenger, CHANNEL, "requestRecordPermission", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Reuses the request code the activity asked with, so the result matches this request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[] {RECORD}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("denied", reply.await().value);
    }

    @Test
    public void onlyOneEngineUnlessFirstCreate() throws InterruptedException {
        String first = create(true);
        // While one engine lives, a create without isFirstCreate is refused.
        Reply second = call("create", createArgs(false));
        assertEquals("INTERNAL", second.code);
        assertEquals("Only 1 active RealtimeAudio instance allowed at a time.", second.message);

        // With isFirstCreate true, create succeeds anyway and returns a new id, replacing the
        // first engine.
        String replacement = create(true);
        assertNotEquals(first, replacement);
        // The replaced engine is gone.
        Reply unknown = call("destroy", Map.of("id", first));
        assertEquals("INTERNAL", unknown.code);
        assertEquals("Engine not found for id " + first, unknown.message);
        assertEquals(Map.of(), call("destroy", Map.of("id", replacement)).value);
    }

    @Test
    public void missingArgumentAndUnknownMethod() throws InterruptedException {
        Map<String, Object> args = createArgs(true);
        args.remove("recorderSampleRate");
        Reply missing = call("create", args);
        assertEquals("INTERNAL", missing.code);
        assertEquals("Missing recorderSampleRate.", missing.message);
        // The channel does not handle stop, so the reply is notImplemented.
        assertTrue(call("stop", null).notImplemented);
    }
}
