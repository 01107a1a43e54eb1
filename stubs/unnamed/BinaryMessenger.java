/*
 * Stand-in for the Flutter engine's binary messenger. It joins the app's channels to the Dart
 * side, which is not here: send delivers a Dart call to the handler of a named channel, and
 * invocations lists what the app invoked on a channel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, ChannelCallHandler> handlers = new HashMap<>();
    private final Map<String, List<ChannelCall>> invoked = new HashMap<>();

    void setHandler(String channel, ChannelCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    synchronized void invoke(String channel, ChannelCall call) {
        invoked.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /** The Dart side calls method on channel; a channel without a handler is not implemented. */
    public void send(String channel, ChannelCall call, ChannelResult reply) {
        ChannelCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }

    /** What the app has invoked on channel so far, oldest first. */
    public synchronized List<ChannelCall> invocations(String channel) {
        return new ArrayList<>(invoked.getOrDefault(channel, new ArrayList<>()));
    }
}
