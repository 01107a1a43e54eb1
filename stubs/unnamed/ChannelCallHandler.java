/*
 * Stand-in for the Flutter engine's method call handler: answers the Dart side's calls on a
 * channel.
 */
package unnamed;

public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
