/*
 * Stand-in for the Flutter engine's method channel: a named channel on the messenger.
 */
package unnamed;

public final class MessageChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MessageChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** The handler receives the Dart side's calls on this channel; null removes it. */
    public void setMethodCallHandler(ChannelCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Calls method on the Dart side, which answers nothing here. */
    public void invokeMethod(String method, Object arguments) {
        messenger.invoke(name, new ChannelCall(method, arguments));
    }
}
