package unnamed;

public final class MessageRunnable implements Runnable {

    public final int kind;
    public final String message;

    /**
     * Kind 3 sends message to the Dart side as a capture error.
     */
    public MessageRunnable(int kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public final void run() {
        ChannelHub.channel.invokeMethod("onCaptureError", this.message);
    }
}
