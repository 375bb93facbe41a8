/*
 * An event object whose every construction increments a counter shared by all instances, and
 * getNum reads that counter back.
 */
package org.renvivel.ohs.dbb.sql;

import java.util.EventObject;

public class DbbQueryStarted extends EventObject {

   protected static int count = 0;

   public DbbQueryStarted(Object source) { 
      super(source); 
      count = count + 1;
   }

   public int getNum() {
      return count;
   }

}
