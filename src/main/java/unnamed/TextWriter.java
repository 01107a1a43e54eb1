package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class TextWriter {

    /**
     * Writes the text's bytes in the given charset; the stream stays open.
     */
    public static void write(OutputStream output, String text, Charset charset) throws IOException {
        output.write(text.getBytes(charset));
    }

}
