package org.renvivel.ohs.core.dbb.client;

/**
* Any classes which need Custom sorting code, should implement
* this interface and the compareDbb() method.
*/

public interface DbbCustomSort extends DbbDataType {
    /**
     * Compares this object with the specified object, in order to determine if the
     * values are to be sorted in increasing order, decreasing order, or
     * if the two values are equal.
     * @param anObject the anObject to be compared
     * @return  A negative value if this value must be sorted before anObject,
     * a positive value if this value must be sorted after anObject, or zero if
     * both values are considered equal with respect to sorting.
     */
    public int compareDbb( DbbCustomSort anObject );
}
