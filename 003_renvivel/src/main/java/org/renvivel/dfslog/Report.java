/*
 * Abstract report base: subclasses supply column widths, an output writer and generation, while
 * interrupt sets a flag that generation can poll.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;

public abstract class Report {
    
    private boolean interrupted=false;

    public abstract int[] getColumnWidths();
    
    public abstract void setPrintWriter( PrintWriter pw);
    
    public abstract boolean generateReport();
    
    public boolean isInterrupted()
    {
        return interrupted;
    }
    
    public void interrupt()
    {
        interrupted = true;
    }
}
