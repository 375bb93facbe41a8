/*
 * Runnable that generates a report on whichever thread runs it; reportStatus stays false until
 * generation returns true, and always for a null report.
 */
package org.renvivel.dfslog;

public class ReportRunner implements Runnable {

    Report rep=null;
    boolean reportOk = false;

    public ReportRunner( Report r) {
        rep=r;
    }

    public boolean reportStatus() {
        return reportOk;
    }

    public void run() {
        if ( rep != null) {
            reportOk = rep.generateReport();
        }
    }
    
    public void interruptReport() {
        if ( rep != null) {
            rep.interrupt();
        }
    }
}
