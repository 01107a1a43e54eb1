/*
 * Java entry points to Kotlin's string helpers.
 */
package unnamed;

import kotlin.text.StringsKt;

public abstract class StringUtils {

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        // Passing false makes the match case-sensitive.
        return StringsKt.contains(text, other, false);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

}
