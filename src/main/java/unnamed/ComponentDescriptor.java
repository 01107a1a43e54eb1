/*
 * Describes one component: the interfaces it provides, a type code and the dependencies it needs.
 * GraphNode wraps one descriptor per node.
 */
package unnamed;

import java.util.Set;

public final class ComponentDescriptor {

    public final Set<Class<?>> providedInterfaces;
    /** 0 for a value component; any other value contributes to a set. */
    public final int type;
    public final Set<Dependency> dependencies;

    public ComponentDescriptor(Set<Class<?>> providedInterfaces, int type, Set<Dependency> dependencies) {
        this.providedInterfaces = providedInterfaces;
        this.type = type;
        this.dependencies = dependencies;
    }

    @Override
    public final String toString() {
        // Only the provided interfaces are printed, so two descriptors that differ in type or
        // dependencies print alike.
        return "Component" + providedInterfaces;
    }
}
