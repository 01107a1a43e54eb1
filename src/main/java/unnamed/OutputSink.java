/*
 * Writes a slice of a byte array, given by offset and length, and may fail with IOException.
 */
package unnamed;

import java.io.IOException;

public interface OutputSink {

    void write(byte[] buffer, int offset, int length) throws IOException;
}
