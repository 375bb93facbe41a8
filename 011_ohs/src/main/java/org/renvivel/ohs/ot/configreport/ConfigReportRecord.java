package org.renvivel.ohs.ot.configreport;

import java.util.Vector;

/**
 * A single record of a config report, relating a group of observation blocks
 * to a configuration definition.
 */

public class ConfigReportRecord {
    
    /**
     * The report this record belongs to.
     */
    protected ConfigReport parentReport_;
    
    /**
     * One value per report parameter, in the parent's config_ order; compared position by position
     * when grouping OBs.
     */
    protected Vector values_ = new Vector();
    
    
    
    /**
     * OB ids as strings; this and the other OB vectors grow together, one entry per OB at the same
     * index.
     */
    protected Vector obIds_ = new Vector();
    
    
    
    protected Vector obTypes_ = new Vector();
    
    
    
    protected Vector obStatus_ = new Vector();
    
    
    
    /**
     * Trimmed program ids of the grouped OBs.
     */
    protected Vector progNames_ = new Vector();
    
    /**
     * List of names of OBs which match this configuration
     */
    protected Vector obNames_ = new Vector();
    
    
    /**
     * List of right ascensions
     */
    protected Vector raVals_ = new Vector();
    
    
    public ConfigReportRecord(ConfigReport parent) {
        parentReport_ = parent;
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
    
    
    
    
    public Vector getOBStatus() {
        return obStatus_;
    }
    
    
    
    
    public Vector getOBProgramNames() {
        return progNames_;
    }
    
    
    
    public Vector getOBNames() {
        return obNames_;
    }
    
    
    
    public Vector getRAs() {
        return raVals_;
    }
    
    
    
}
