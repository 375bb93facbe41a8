/*
 * A listener with one callback for each of the four event classes in this package that carry a
 * running count.
 */
package org.renvivel.ohs.dbb.sql;

import java.util.EventListener;

public interface DbbSqlListener extends EventListener {
   public void sqlStartAction(DbbQueryStarted e);
   public void sqlCountAction(DbbCountStarted e);
   public void sqlStopAction(DbbQueryStopped e);
   public void sqlResetAction(DbbQueryReset e);
}
