/*
 * Small static helpers over object arrays: counting the non-null entries from an index onward, and
 * removing duplicates while keeping the order in which values are first seen.
 */
package org.renvivel.ohs.utilities;

import java.lang.reflect.Array;
import java.util.Vector;

public class ObjUtils
{
  public ObjUtils()
  {
  }

  public static int howManyNotNull(Object objects[], int startIndex)
  {
    int count = 0;
    for(int k = startIndex; k < objects.length; k++)
    {
      if(objects[k] != null)
      {
        count++;
      }
    }
    return count;
  }

  public static Object[] uniqueOccurrences(Object objects[])
  {
    Vector vector = new Vector();
    for(int i = 0; i < objects.length; i++)
    {
      // Vector.contains compares with equals, so equal but distinct objects collapse into the
      // first one, and a null element is kept once.
      if(!vector.contains(objects[i]))
      {
        vector.addElement(objects[i]);
      }
    }

    // result array keeps the component type of the input array
    Object unique[] = (Object[])Array.newInstance(objects.getClass().getComponentType(), vector.size());
    vector.copyInto(unique);
    return unique;
  }
}
