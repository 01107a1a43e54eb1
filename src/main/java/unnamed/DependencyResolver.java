/*
 * Checks that a list of ComponentDescriptor objects can be ordered by their direct dependencies.
 * It returns normally when they can and throws DependencyCycleException when some nodes stay
 * blocked. A map from ComponentKey to the set of providing GraphNodes is built first. Each node's
 * dependencies and dependents sets are then linked through that map. Finally, peeling nodes that
 * have no dependents counts how many can be removed. Nothing is returned, and the GraphNode
 * objects are discarded afterwards.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DependencyResolver {

    public static void resolveOrder(ArrayList initList /* a list of ComponentDescriptor objects */) {
        // Checks the dependencies of a list of ComponentDescriptor objects
        // 1) map each provided interface, keyed together with whether it is a set contribution,
        //    to the nodes providing it; two value components providing the same key are reported
        // 2) link every node to the nodes providing its directly injected dependencies
        // 3) use Kahn's Algorithm to remove the nodes that have no remaining dependents
        // 4) if fewer nodes were removed than components were given, there is a cycle and a
        //    DependencyCycleException is thrown
        char selectorFirst = 2;
        // Component type 0 marks a value component whose keys must be unique, and dependency type
        // 2 selects the set flag when a dependency is looked up, matching the flag used for
        // provider keys.
        char selectorSelf = 0;
        HashMap map = new HashMap<Object, Object>(initList.size());
        for (Object element : initList) {
            ComponentDescriptor currentComp = (ComponentDescriptor) element;
            // One GraphNode per component is shared across all its keys, so a component providing
            // two interfaces sits in two sets but counts once in setOfAllNodes.
            GraphNode currentNode = new GraphNode(currentComp);
            Set compKeys = currentComp.providedInterfaces;
            for (Object mapKey : compKeys) {
                boolean uniqueFlag = currentComp.type == selectorSelf;
                ComponentKey cKey = new ComponentKey((Class) mapKey, !uniqueFlag);
                if (!map.containsKey(cKey)) {
                    map.put(cKey, new HashSet());
                }
                HashSet nodeSet = (HashSet) map.get(cKey);
                // A value key's set only ever holds value components, so any second provider
                // collides; after reporting, the method returns at once and the cycle check is
                // skipped for the whole list.
                if (!nodeSet.isEmpty() && uniqueFlag) {
                    ErrorReporter.reportWithValue((Class) mapKey, ".", "Multiple components provide ");
                    return;
                }
                nodeSet.add(currentNode);
            }
        }
        for (Object mapVal : map.values()) {
            HashSet nodesList = (HashSet) mapVal;
            for (Object nodeRef : nodesList) {
                GraphNode currentNode = (GraphNode) nodeRef;
                Set depList = (Set) currentNode.component.dependencies;
                for (Object depObj : depList) {
                    Dependency depDesc = (Dependency) depObj;
                    // Only dependencies with injection 0 add edges; other dependencies can neither
                    // block a node's removal nor take part in a cycle.
                    if (depDesc.injection == selectorSelf) {
                        ComponentKey compKey = new ComponentKey(depDesc.interfaceClass, depDesc.type == selectorFirst);
                        HashSet nodesSetByKey = (HashSet) map.get(compKey);
                        // A dependency that no given component provides is skipped here rather
                        // than reported.
                        if (nodesSetByKey == null) {
                            continue;
                        }
                        for (Object listNodeRef : nodesSetByKey) {
                            GraphNode listedNode = (GraphNode) listNodeRef;
                            // Each edge is recorded on both sides: dependencies lets the peel walk
                            // forward from a removed node, and dependents must empty before a node
                            // is released.
                            currentNode.dependencies.add(listedNode);
                            listedNode.dependents.add(currentNode);
                        }
                    }
                }
            }
        }

        HashSet setOfAllNodes = new HashSet();
        for (Object setAnyElement : map.values()) {
            HashSet setOfNodes = (HashSet) setAnyElement;
            setOfAllNodes.addAll(setOfNodes);
        }
        HashSet depsFulfilled = new HashSet();
        for (Object nodeInAllNodesRef : setOfAllNodes) {
            GraphNode nodeVal = (GraphNode) nodeInAllNodesRef;
            // With A depending on B, only A starts here; removing A empties B's dependents, which
            // releases B, giving a count of 2.
            if (nodeVal.dependents.isEmpty()) {
                depsFulfilled.add(nodeVal);
            }
        }
        int size = 0;
        while (!depsFulfilled.isEmpty()) {
            // Nodes leave in whatever order the HashSet iterator yields; only the final count
            // matters.
            Iterator curIt = depsFulfilled.iterator();
            GraphNode curNode = (GraphNode) curIt.next();
            depsFulfilled.remove(curNode);
            size++;
            for (Object nextNodeRef : curNode.dependencies) {
                GraphNode nextNode = (GraphNode) nextNodeRef;
                nextNode.dependents.remove(curNode);
                if (nextNode.dependents.isEmpty()) {
                    depsFulfilled.add(nextNode);
                }
            }
        }

        // A full count means every component was peeled, and the method returns without producing
        // an order.
        if (size == initList.size()) {
            return;
        }

        ArrayList dependencyCycle = new ArrayList();
        for (Object nodeInAllNodesRef : setOfAllNodes) {
            GraphNode node = (GraphNode) nodeInAllNodesRef;
            // A node still depended on by the cycle but with no dependencies of its own is not
            // listed.
            if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
                dependencyCycle.add(node.component);
            }
        }
        throw new DependencyCycleException("Dependency cycle detected: " + Arrays.toString(dependencyCycle.toArray()));
    }

}
