/*
 * Builds a tree of AttributeNode objects from a flat list of AttributeValue entries whose node
 * paths are dot-separated. loadValues keeps the list, sorts it in place with
 * StringUtils.compareVersion, creates one cached node for each value that has a non-empty
 * typeDefaultUuid, and then links every cached node. linkNode finds the parent through
 * findNodeByPath and the direct children through findChildren, and it reuses cached nodes looked
 * up by getNode. The values list and the nodesByUuid map are the shared state; getNode returns
 * nothing useful until loadValues has run with a non-empty list.
 */
package app.encounter.attributes;

import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.encounter.attributes.AttributeNode;

import app.auth.EmptyCheck;
import app.util.StringUtils;

import com.google.common.base.CharMatcher;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeNodeCache {

    /**
     * Keyed by typeDefaultUuid. The LinkedHashMap keeps insertion order, which is the sorted path
     * order, so the linking loop visits parents before their children. A duplicate uuid replaces
     * the earlier node but keeps the key's first position. Entries from an earlier loadValues call
     * are never removed.
     */
    private Map nodesByUuid = new LinkedHashMap();// AttributeNode

    private AttributeNode selectedNode = null;

    /**
     * The same list object passed to loadValues, not a copy, so the sort also reorders the
     * caller's list.
     */
    List values = new ArrayList();

    private List findChildren(String nodePath) {
        List children = new ArrayList();
        if (EmptyCheck.isEmptyString(nodePath)) {
            Logger.error("Node path should not be empty");
            return children;
        }

        // Direct children sit exactly one '.' level deeper than the given path
        int pathDepth = CharMatcher.is('.').countIn(nodePath);
        for (Object value : values) {
            AttributeValue attribute = (AttributeValue) value;
            String target = attribute.getNodePath();
            if (target.startsWith(nodePath + ".")) {
                int targetDepth = CharMatcher.is('.').countIn(target);
                if (targetDepth > pathDepth) {
                    int depthDiff = targetDepth - pathDepth;
                    if (depthDiff == 1) {
                        children.add(attribute);
                    }
                }
            }
        }
        return children;
    }

    /**
     * Despite its name, this returns the value whose path equals
     * AttributeNode.getParentPackage(nodePath), which is the parent that linkNode needs. It
     * returns the first match, or null when getParentPackage gives null or nothing matches.
     */
    private AttributeValue findNodeByPath(String nodePath) {
        if (EmptyCheck.isEmptyString(nodePath)) {
            Logger.error("Node path should not be empty");
            return null;
        }

        String searchPath = AttributeNode.getParentPackage(nodePath);
        if (searchPath != null) {
            for (Object value1 : values) {
                AttributeValue value = (AttributeValue) value1;
                if (searchPath.equals(value.getNodePath())) {
                    return value;
                }
            }
        }
        return null;
    }

    public AttributeNode getNode(String typeDefaultUuid) {
        if (nodesByUuid.containsKey(typeDefaultUuid)) {
            return (AttributeNode) nodesByUuid.get(typeDefaultUuid);
        }
        return null;
    }

    /**
     * When linkParent is set, the parent found through findNodeByPath is flagged and attached.
     * Children are then rebuilt from findChildren and linked recursively without parent lookup, so
     * deeper levels are re-linked each time an ancestor is processed.
     */
    private void linkNode(AttributeNode node, boolean linkParent) {
        AttributeValue value = node.getAttributeValue();
        if (value == null) {
            return;
        }

        if (linkParent) {
            AttributeValue parentValue = findNodeByPath(value.getNodePath());
            if (parentValue == null)
                node.setParent(null);
            else {
                AttributeNode newParent = getNode(parentValue.getTypeDefaultUuid());
                if (newParent != null)
                    newParent.setFlagged(true);
                node.setParent(newParent);
            }
        }

        List children = findChildren(value.getNodePath());
        if (EmptyCheck.isNotEmptyCollection(children)) {
            // Create the children
            List createdChildren = new ArrayList();
            for (Object child : children) {
                AttributeValue childValue = (AttributeValue) child;
                // Reuses the cached instance so the tree and the map share nodes. A child whose
                // uuid is missing from the map gets a fresh node that getNode can never return.
                AttributeNode childNode = getNode(childValue.getTypeDefaultUuid());
                if (childNode == null) {
                    childNode = new AttributeNode(childValue);
                }
                createdChildren.add(childNode);
            }
            node.setChildren(createdChildren);

            // link the children
            if (EmptyCheck.isNotEmptyCollection(createdChildren)) {
                for (Object createdChild : createdChildren) {
                    AttributeNode childNode = (AttributeNode) createdChild;
                    linkNode(childNode, false);
                }
            }
        }
    }

    public void loadValues(List values) {
        // A null or empty list leaves the earlier values and map unchanged.
        if (EmptyCheck.isNotEmptyCollection(values)) {
            this.values = values;

            Logger.info("Generating node cache from respone!!!!!");

            // Sort the values so that parents come before their
            // children.
            Collections.sort(values, (o1, o2) -> {
                String path1 = ((AttributeValue) o1).getNodePath();
                String path2 = ((AttributeValue) o2).getNodePath();
                return StringUtils.compareVersion(path1, path2);
            });

            // Create the nodes
            for (Object value1 : values) {
                AttributeValue value = (AttributeValue) value1;
                AttributeNode node = new AttributeNode(value);
                // Values without a uuid still produce a node here, but that node is discarded
                // because only uuid-keyed nodes are stored.
                if (value != null && EmptyCheck.isNotEmptyString(value.getTypeDefaultUuid()))
                    nodesByUuid.put(value.getTypeDefaultUuid(), node);
            }

            // Link the nodes
            for (Object row : nodesByUuid.keySet()) {
                String key = (String) row;
                AttributeNode node = (AttributeNode) nodesByUuid.get(key);
                linkNode(node, true);
            }

            Logger.info("Finished building node list");
        }
    }


}
