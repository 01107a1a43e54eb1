/*
 * A map key that pairs an interface class with a set flag, so a set contribution and a plain value
 * of one interface stay apart.
 */
package unnamed;

import java.util.Objects;

/** Keys a map: equal when the interface and the set flag are. */
public final class ComponentKey {

    public final Class<?> interfaceClass;
    public final boolean isSet;

    public ComponentKey(Class<?> interfaceClass, boolean isSet) {
        this.interfaceClass = interfaceClass;
        this.isSet = isSet;
    }

    @Override
    public final boolean equals(Object o) {
        // Class does not override equals, so comparing by identity gives the same result as
        // equals.
        return o instanceof ComponentKey && ((ComponentKey) o).interfaceClass == interfaceClass && ((ComponentKey) o).isSet == isSet;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys hash alike.
        return Objects.hash(interfaceClass, isSet);
    }
}
