/*
 * Drives DependencyResolver.resolveOrder with small descriptors built from JDK interfaces,
 * checking which orders it accepts and how it reports a duplicate provider or a dependency cycle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class DependencyResolverTest {

    /**
     * Builds a descriptor that provides one interface with the given type; every needed class
     * becomes a Dependency built with 1 and 0.
     */
    private static ComponentDescriptor comp(Class<?> provides, int type, Class<?>... needs) {
        Set<Dependency> deps = new java.util.HashSet<>();
        for (Class<?> c : needs) deps.add(new Dependency(c, 1, 0));
        return new ComponentDescriptor(Set.of(provides), type, deps);
    }

    /**
     * List.of alone is immutable, so the copy hands resolveOrder a mutable list.
     */
    private static void resolve(ComponentDescriptor... comps) {
        DependencyResolver.resolveOrder(new ArrayList<>(List.of(comps)));
    }

    @Test
    public void resolveOrder() {
        // Runnable needs CharSequence, which comes later in the list; resolving must still
        // succeed.
        resolve(comp(Runnable.class, 0, CharSequence.class), comp(CharSequence.class, 0));
        // set contributions of one interface don't clash
        resolve(comp(Runnable.class, 1), comp(Runnable.class, 1));

        // Two type 0 providers of one interface are rejected with a message naming that interface.
        IllegalArgumentException twice = assertThrows(IllegalArgumentException.class,
                () -> resolve(comp(Runnable.class, 0), comp(Runnable.class, 0)));
        assertEquals("Multiple components provide interface java.lang.Runnable.", twice.getMessage());

        // Runnable and CharSequence need each other, while Comparable only hangs off the cycle, so
        // the message must name the two members and leave Comparable out.
        DependencyCycleException cycle = assertThrows(DependencyCycleException.class,
                () -> resolve(comp(Runnable.class, 0, CharSequence.class), comp(CharSequence.class, 0, Runnable.class),
                        comp(Comparable.class, 0, Runnable.class)));
        assertTrue(cycle.getMessage(), cycle.getMessage().startsWith("Dependency cycle detected: "));
        assertTrue(cycle.getMessage(), cycle.getMessage().contains("Component[interface java.lang.Runnable]"));
        assertTrue(cycle.getMessage(), cycle.getMessage().contains("Component[interface java.lang.CharSequence]"));
        assertFalse(cycle.getMessage(), cycle.getMessage().contains("Comparable"));
    }
}
