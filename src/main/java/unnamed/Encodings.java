/*
 * Holds the UTF-8 charset in one static field for Java callers.
 */
package unnamed;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public abstract class Encodings {

    public static final Charset UTF8 = Charsets.UTF_8;

}
