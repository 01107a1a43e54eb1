package unnamed;

import java.io.IOException;

public interface InputSource {

    /** Returns the count of bytes read. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
