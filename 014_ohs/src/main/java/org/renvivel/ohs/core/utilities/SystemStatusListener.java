package org.renvivel.ohs.core.utilities;

import java.util.EventListener;

/**
 * SystemStatusListener
 */
public interface SystemStatusListener extends EventListener
{
    
    /**
     * This is the class interface to ensure any component that is listening
     * to elements within this sgl component will be updated
     * @param sysevt The status
     */
    public void systemStatusChange(SystemStatusEvent sysevt);
 
}
