/*
 * Static helpers for streams and arrays: closing without checked failures, widening int arrays to
 * long arrays, copying either a fixed number of bytes or a whole stream, and testing a byte
 * prefix.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class IoUtils {

    /**
     * A null argument is a no-op, checked exceptions from close are swallowed, and runtime
     * exceptions are rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException exp) {
            throw exp;
        } catch (Exception ignored) {
        }
    }

    /**
     * An int[] is copied element by element into a new long[], a long[] is returned as is, and any
     * other input gives null.
     */
    public static long[] toLongArray(Serializable input) {
        if (input instanceof int[]) {
            int[] inputInt = (int[]) input;
            long[] temp = new long[inputInt.length];
            for (int i = 0; i < inputInt.length; i++) {
                temp[i] = inputInt[i];
            }
            return temp;
        }
        if (input instanceof long[]) {
            return (long[]) input;
        }
        return null;
    }

    public static void copyBytes(InputSource source, OutputSink sink, int byteCount) throws IOException {
        byte[] temp = new byte[8192];
        while (byteCount > 0) {
            int segmentLen = Math.min(byteCount, 8192);
            int read = source.read(temp, 0, segmentLen);
            // A short read reports and stops; for example, a request for 10000 bytes that reads
            // 8192 and then 1000 writes only the first 8192.
            if (read != segmentLen) {
                ErrorReporter.report("Failed to copy the given amount of bytes from the inputstream to the output stream.");
                break;
            }
            byteCount -= read;
            sink.write(temp, 0, read);
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] temp = new byte[8192];
        int read;
        // Copies until read returns -1; neither stream is closed or flushed here.
        while ((read = input.read(temp)) != -1) {
            output.write(temp, 0, read);
        }
    }

    /**
     * A null tag gives false and an empty tag gives true. bytes must not be null.
     */
    public static boolean startsWith(byte[] bytes, byte[] tag) {
        if (tag == null || bytes.length < tag.length) {
            return false;
        }
        for (int i = 0; i < tag.length; i++) {
            if (bytes[i] != tag[i]) {
                return false;
            }
        }
        return true;
    }


}
