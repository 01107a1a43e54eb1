/*
 * Stand-in for the Flutter engine's method call result: the reply to one Dart call.
 */
package unnamed;

public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
