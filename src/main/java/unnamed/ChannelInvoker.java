package unnamed;

import com.syrono.accessible_pdf_app.MainActivity;

import java.util.Map;

/**
 * Kind 0 hands a shared file to the Dart side and kind 1 shared text; both as onIncomingFile.
 */
public final class ChannelInvoker implements Runnable {

    public final MessageChannel channel;
    public final Map args;
    public final MainActivity activity;
    public final int kind;

    public ChannelInvoker(MessageChannel channel, Map args, MainActivity activity, int kind) {
        this.channel = channel;
        this.args = args;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.channel.invokeMethod("onIncomingFile", this.args);
    }

}
