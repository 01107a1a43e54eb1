/*
 * A node of a component graph: it wraps one descriptor and keeps sets of nodes on both sides. Both
 * sets start empty and are filled by callers.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class GraphNode {

    public final ComponentDescriptor component;
    public final Set<GraphNode> dependencies = new HashSet<>();
    public final Set<GraphNode> dependents = new HashSet<>();

    public GraphNode(ComponentDescriptor component) {
        this.component = component;
    }
}
