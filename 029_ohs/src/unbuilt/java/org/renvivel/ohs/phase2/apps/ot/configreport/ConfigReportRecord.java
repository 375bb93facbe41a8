/*
 * Holds one distinct set of configuration values and the OBs sharing it;
 * ConfigReport.submitOBReport creates a record when no existing one matches, appends one entry per
 * OB to each list, and addConfigReport reads them back by index.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

public class ConfigReportRecord {

    protected ConfigReport parentReport_;

    /**
     * The configuration values.
     */
    protected java.util.Vector values_ = new java.util.Vector();
    /**
     * The OB's with this configuration. May be SciOb or CalOb.
     */
    protected java.util.Vector obIds_ = new java.util.Vector();
    /**
     * These lists are parallel: index i in each describes the same OB, so entries must be added to
     * all of them together.
     */
    protected java.util.Vector obTypes_ = new java.util.Vector();
    protected java.util.Vector obStatus_ = new java.util.Vector();
    protected java.util.Vector progNames_ = new java.util.Vector();
    protected java.util.Vector obNames_ = new java.util.Vector();
    protected java.util.Vector raVals_ = new java.util.Vector();

    /**
     * @input pr the created ConfigReport that owns this object.
     */
    public ConfigReportRecord(ConfigReport pr) {
        parentReport_ = pr;
    }

    public ConfigReport getReport() {
        return parentReport_;
    }

    /**
     * The live vector is returned; ConfigReport assigns values_ directly and compares it entry by
     * entry in config_ order.
     */
    public java.util.Vector getReportValues() {
        return values_;
    }

    public java.util.Vector getOBIds() {
        return obIds_;
    }

    public java.util.Vector getOBTypes() {
        return obTypes_;
    }

    public java.util.Vector getOBStatus() {
        return obStatus_;
    }

    public java.util.Vector getOBProgramNames() {
        return progNames_;
    }

    public java.util.Vector getOBNames() {
        return obNames_;
    }

    public java.util.Vector getRAs() {
        return raVals_;
    }


}
