/*
 * Holds one report entry: the parameter values, which line up by index with the parameter list
 * stored alongside the record in ConfigReport, and parallel vectors of OB id, type, status,
 * program, name and RA, where index j describes the same OB. The getters return the live lists,
 * which ConfigReport.submitOBReport fills directly.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ConfigReportRecord{
    protected ConfigReport parentReport_;

    /**
     * Replaced by the list from getReport when the record is submitted.
     */
    protected List<String> values_ = new ArrayList<String>();
    protected Vector<String> obIds_ = new Vector<String>();
    protected Vector<String> obTypes_ = new Vector<String>();
    protected Vector<String> obStatus_ = new Vector<String>();
    protected Vector<String> progNames_ = new Vector<String>();
    protected Vector<String> obNames_ = new Vector<String>();
    protected Vector<String> raVals_ = new Vector<String>();

    public ConfigReportRecord(ConfigReport r){
        parentReport_ = r;
    }

    public ConfigReport getReport(){
        return parentReport_;
    }

    public List<String> getReportValues(){
        return values_;
    }

    public Vector<String> getOBIds(){
        return obIds_;
    }

    public Vector<String> getOBTypes(){
        return obTypes_;
    }

    public Vector<String> getOBStatus(){
        return obStatus_;
    }

    public Vector<String> getOBProgramNames(){
        return progNames_;
    }

    public Vector<String> getOBNames(){
        return obNames_;
    }

    public Vector<String> getRAs(){
        return raVals_;
    }
}
