package unnamed;

public final class TaskRunnable implements Runnable {

    public final int kind;

    /**
     * Kind 4 tells the Dart side that system audio capture has started.
     */
    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        ChannelHub.channel.invokeMethod("onCaptureStarted", null);
    }
}
