/*
 * Both helpers always throw: an argument error built as prefix, value, suffix, or a state error.
 */
package unnamed;

public abstract class ErrorReporter {

    public static void reportWithValue(Object value, String suffix, String prefix) {
        throw new IllegalArgumentException(prefix + value + suffix);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
