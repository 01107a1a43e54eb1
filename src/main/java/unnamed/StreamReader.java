/*
 * Static wrappers over Kotlin's byte stream helpers, to copy one stream into another or read a
 * stream fully into memory.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public abstract class StreamReader {

    /**
     * Returns the count of bytes copied, read in chunks of bufferSize; neither stream is closed.
     */
    public static long copy(InputStream input, OutputStream output, int bufferSize) {
        return ByteStreamsKt.copyTo(input, output, bufferSize);
    }

    public static byte[] readBytes(InputStream input) {
        return ByteStreamsKt.readBytes(input);
    }

}
