package org.renvivel.ohs.core.dbb.client;

/**
 * This interface is used to implement a class that needs to sort objects
 * and to use the DBB table interface. A class that implements this interface
 * needs to define a compareDbb() method to determine the order of two objects.
 * 
 */
public interface DbbSortType
{

    /**
     * Compares arbitrary DBB objects to determine which comes first in an
     * ordered list. This is analogous to compareTo() method of comparable, but
     * should be useful to handle null objects.
     * 
     * @param obj1
     *            The first object to compare;
     * @param obj2
     *            The second object to compare;
     * @return An integer less than, equal to, or greater than zero if the
     *  first argument is to be considered less than, equal to, or greater than
     *  the second.
     */
    public int compareDbb(Object obj1, Object obj2);

}
