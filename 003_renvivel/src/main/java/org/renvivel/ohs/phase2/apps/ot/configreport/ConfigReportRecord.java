/*
 * Holds one distinct configuration found by ConfigReport: the parameter values a group of OBs
 * share, plus per-OB lists that ConfigReport extends by one element each per OB, so one index
 * across all OB lists describes one OB.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Vector;

public class ConfigReportRecord {
    protected ConfigReport parentReport_;

    /**
     * One string per report parameter, in ConfigReport's parameter order; ConfigReport replaces
     * this vector with the report of the first OB forming the group.
     */
    protected Vector<String> values_ = new Vector<String>();

    protected Vector<String> obIds_ = new Vector<String>();

    protected Vector<String> obTypes_ = new Vector<String>();

    protected Vector<String> obStatus_ = new Vector<String>();

    protected Vector<String> progNames_ = new Vector<String>();

    protected Vector<String> obNames_ = new Vector<String>();
    
    protected Vector<String> raVals_ = new Vector<String>();

    public ConfigReportRecord(ConfigReport r) {
	parentReport_ = r;
    }

    /**
     * @return the obProgramNames_.
     */
    public Vector<String> getOBProgramNames() {
        return progNames_;
    }

    /**
     * @return the OBIds.
     */
    public Vector<String> getOBIds() {
	// Like the other getters, returns the held vector itself, which ConfigReport appends to
	// directly.
	return obIds_;
    }

    /**
     * @return the obNames_.
     */
    public Vector<String> getOBNames() {
	return obNames_;
    }

    /**
     * @return the obStatus_.
     */
    public Vector<String> getOBStatus() {
	return obStatus_;
    }

    /**
     * @return the obTypes_.
     */
    public Vector<String> getOBTypes() {
	return obTypes_;
    }

    /**
     * @return the parentReport_.
     */
    public ConfigReport getReport() {
	return parentReport_;
    }

    /**
     * @return the report values.
     */
    public Vector<String> getReportValues() {
	return values_;
    }

    /**
     * @return the RAs_.
     */
    public Vector<String> getRAs() {
        return raVals_;
    }

    
}
