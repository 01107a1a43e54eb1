/*
 * Collects one reply to a call sent through a BinaryMessenger: the result callbacks store the
 * outcome in volatile fields and open a one-shot latch, and await pumps the main looper until it
 * opens.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Dart side's end of one call through the engine stand-in: records the reply. */
public final class Reply implements ChannelResult {
    /**
     * Opens on the first of success, error or notImplemented; later counts have no effect.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile Object details;
    public volatile boolean notImplemented;

    /**
     * The reply is registered before returning, so a handler that answers at once has already
     * filled it.
     */
    public static Reply send(BinaryMessenger messenger, String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        messenger.send(channel, new ChannelCall(method, arguments), reply);
        return reply;
    }

    /** Runs the main looper until the reply has come, for at most five seconds. */
    public Reply await() throws InterruptedException {
        // 500 rounds of idling plus a 10 ms wait bound the wait at about five seconds.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        if (done.getCount() > 0) throw new AssertionError("no reply");
        return this;
    }

    @Override
    public void success(Object result) {
        value = result;
        done.countDown();
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        code = errorCode;
        message = errorMessage;
        details = errorDetails;
        done.countDown();
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        done.countDown();
    }
}
