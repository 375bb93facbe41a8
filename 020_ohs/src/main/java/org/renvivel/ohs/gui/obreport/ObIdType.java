/*
 * Immutable key for an OB inside a scheduling container, sortable so that the OBs of one container
 * come out in their stored order.
 */
package org.renvivel.ohs.gui.obreport;

import org.renvivel.ohs.domain.phase2.SchedEdge;

/**
 * An OB id with the kind of container it stands in, the container's node id and the OB's index
 * in it. Ordered by that index, then by OB id, so the OBs of one container keep their sequence.
 */
public class ObIdType implements Comparable<ObIdType> {

    private final Integer id;

    private final SchedEdge.Type type;

    private final Integer nodeId;

    private final Integer edgeIndex;

    public ObIdType(Integer id, SchedEdge.Type type, Integer nodeId, Integer edgeIndex) {
        this.id = id;
        this.type = type;
        this.nodeId = nodeId;
        this.edgeIndex = edgeIndex;
    }

    public Integer getId() {
        return id;
    }

    public SchedEdge.Type getType() {
        return type;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public Integer getEdgeIndex() {
        return edgeIndex;
    }

    public int compareTo(ObIdType other) {
        // The index comes first: OBs at index 0 and 1 sort in that order whatever their ids, and
        // the id only separates equal indexes.
        int result = compare(edgeIndex, other.edgeIndex);
        if (result == 0) {
            result = compare(id, other.id);
        }
        return result;
    }

    private static int compare(Integer a, Integer b) {
        // Null sorts before any value and two nulls compare equal, so incomplete keys never throw.
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ObIdType)) {
            return false;
        }
        // Equality follows compareTo, so type and nodeId are ignored: the same index and id mean
        // equal.
        return compareTo((ObIdType) obj) == 0;
    }

    public int hashCode() {
        // Built from id alone, which agrees with equals because equal keys always share their id.
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return String.valueOf(id);
    }
}
