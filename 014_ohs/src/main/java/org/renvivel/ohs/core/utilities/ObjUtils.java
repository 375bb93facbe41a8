/*
 * Two static array helpers: one counts the non-null elements from an index onward, the other drops
 * repeated elements.
 */
package org.renvivel.ohs.core.utilities;

import java.lang.reflect.Array;
import java.util.Vector;

public class ObjUtils {


    /**
     * A start at or past the end gives 0, and a negative start throws
     * ArrayIndexOutOfBoundsException on the first read.
     */
    public static int howManyNotNull(Object s[], int start) {
        int Count = 0;
        for (int j=start; j< s.length; j++) {
            if (s[j] != null) Count++;
        }
        return Count;
    }


    /**
     * Keeps the first element of each equal group, in input order, comparing with equals through
     * Vector.contains; for example a, b, a gives a, b.
     */
    public static Object[] uniqueOccurrences(Object[] in) {
           Vector<Object> choices = new Vector<Object>();
           for (int j=0; j< in.length; j++) {
              if (choices.contains(in[j]) == false) {
                  choices.addElement(in[j]);
              }
           }
           // converts the vector to an array of the input's component type
           Class<?> objClass = in.getClass().getComponentType();
           Object[] choiceArray =(Object[])Array.newInstance(objClass, choices.size());

           choices.copyInto(choiceArray);
           return choiceArray;
    }



}
