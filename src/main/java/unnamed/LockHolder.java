/*
 * Gives each instance its own fresh Object in the final lock field.
 */
package unnamed;

public final class LockHolder {

    public final Object lock;

    public LockHolder() {
        this.lock = new Object();
    }

}
