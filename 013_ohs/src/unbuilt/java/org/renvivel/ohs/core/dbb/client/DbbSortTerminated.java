/*
 * An EventObject whose constructor bumps a static counter; getNum returns that shared running
 * total.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.EventObject;

public class DbbSortTerminated extends EventObject {

    /**
     * Shared by all instances and never reset.
     */
    protected static int count =0 ;

    public DbbSortTerminated(Object source) {
        super( source ) ;
        count++ ;
    }

    public int getNum() {
        return(count) ;
    }
}
