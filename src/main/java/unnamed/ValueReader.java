/*
 * Reads a value with the given Transform and returns it untyped.
 */
package unnamed;

public interface ValueReader {

    Object read(Transform transform);
}
