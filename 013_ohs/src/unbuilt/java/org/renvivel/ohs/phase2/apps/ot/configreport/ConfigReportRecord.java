/*
 * Holds one distinct configuration: the per-parameter values that define it and, in parallel
 * Vectors, the id, name, type, status, program and RA of each block that shares them. The getters
 * return the live Vectors, which ConfigReport fills and reads directly.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Vector;

public class ConfigReportRecord {
    protected ConfigReport parentReport_;
    /**
     * These values are in config_ order and are compared entry by entry to decide whether a block
     * joins this record.
     */
    protected Vector values_ = new Vector();
    protected Vector obIds_ = new Vector();
    protected Vector obTypes_ = new Vector();
    protected Vector obStatus_ = new Vector();
    protected Vector progNames_ = new Vector();
    protected Vector obNames_ = new Vector();
    protected Vector raVals_ = new Vector();


    public ConfigReportRecord( ConfigReport r ) {
        parentReport_ = r;
    }
    public ConfigReport getReport() {
        return parentReport_;
    }
    public Vector getReportValues() {
        return values_;
    }
    public Vector getOBIds() {
        return obIds_;
    }
    public Vector getOBTypes() {
        return obTypes_;
    }
    public Vector getOBStatus()
    {
        return obStatus_;
    }
    public Vector getOBProgramNames()
    {
        return progNames_;
    }

    public Vector getOBNames() {
        return obNames_;
    }

    public Vector getRAs() {
        return raVals_;
    }

}
