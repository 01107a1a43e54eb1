/*
 * A one-method callback with no arguments and no result.
 */
package unnamed;

public interface TaskCallback {

    void finish();
}
