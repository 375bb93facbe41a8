/*
 * Groups calibration and observation blocks by identical configuration values and renders them as
 * a text report. getReportConfig reads the CONFIGREPORT.<instrument> node from OHSConfig on its
 * first call and caches the resulting sorted ConfigReportParameter list in config_; once config_
 * is set, later calls return it unchanged. addOB picks an id for the block and calls getReport,
 * which derives one string per parameter from the block's template signatures. submitOBReport then
 * appends the block to the record in reportSet_ with equal values, or starts a new record.
 * generateReport prints each record's values and, optionally, a column-aligned table of blocks
 * tagged with their record number.
 */
package org.renvivel.ohs.ot.configreport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.scripting.PAFTable;
import org.renvivel.ohs.scripting.StringSet;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Defines a report on a number of observation blocks and the configurations defined
 * within to do these observations.
 *
 */
public class ConfigReport {
    
    
    /**
     * A list of ConfigReportParameter
     */
    protected Vector config_;
    
    
    
    /**
     * A list of ConfigReportRecord
     */
    protected Vector reportSet_ = new Vector();
    
    
    
    /**
     * Separates the values of one parameter within a report line.
     */
    protected final String seperator_ = "/";
    
    
    
    /**
     * Used for logging
     */
    private static Category stdlog_ = Category.getInstance(ConfigReport.class);
    
    
    
    /**
     * Add the given OB to the report.
     */
    public void addOB(CalibrationBlock ob) {
        // The id printed in the report depends on where the block is stored, according to Config's
        // media lookup for the block id.
        long obId = ob.getId();
        long indDbaseId;
        Media media = Config.getCfg().getMediaFromId(obId);
        if (media.equals(Media.DBASE)) {
            indDbaseId = ob.getDbaseId();
        } else {
            // Outside the database, a nonzero database id is mapped through uniqueToTableId, and a
            // zero one falls back to the block's own id; a negative mapping result is clamped to
            // 0.
            indDbaseId = (ob.getDbaseId() != 0) ? Config.getCfg().uniqueToTableId(ob.getDbaseId()) : ob.getId();
            if (indDbaseId < 0) {
                indDbaseId = 0;
            }
        }
        // getReport also loads config_ through getReportConfig, so it must run before anything
        // reads config_.
        Vector report = getReport(ob);
        submitOBReport(indDbaseId, ob, report);
    }
    
    
    
    /**
     * Searches reportSet_ linearly, comparing values position by position over report's length;
     * this assumes every stored record has at least that many values, which holds when all reports
     * come from the same config_.
     */
    protected void submitOBReport(long obDbaseId, CalibrationBlock ob, Vector report) {
        ConfigReportRecord configRec = null;
        for (int j = 0; j < reportSet_.size(); j++) {
            ConfigReportRecord tReportRec = (ConfigReportRecord) reportSet_.elementAt(j);
            boolean theSame = true;
            for (int k = 0; k < report.size(); k++) {
                String value = (String) report.elementAt(k);
                String tValue = (String) tReportRec.getReportValues().elementAt(k);
                if (!tValue.equals(value)) {
                    theSame = false;
                    break;
                }
            }
            // The loop does not stop at a match, so if several records match, the last one is
            // used.
            if (theSame) {
                configRec = tReportRec;
            }
        }
        
        if (configRec == null) {
            configRec = new ConfigReportRecord(this);
            // The report Vector is stored as given, not copied, so the caller must not change it
            // afterwards.
            configRec.values_ = report;
            reportSet_.addElement(configRec);
        }
        // The six per-block lists grow together, so index i in each refers to the same block;
        // addConfigReport relies on this alignment.
        configRec.getOBIds().addElement(String.valueOf(obDbaseId));
        configRec.getOBNames().addElement(ob.getName().trim());
        configRec.getOBTypes().addElement(ob.getType());
        configRec.getOBStatus().addElement(ob.getStatus());
        configRec.getOBProgramNames().addElement(ob.getObsRun().getProgId().trim());
        configRec.getRAs().addElement(getRA(ob));
    }
    
    
    
    /**
     * Only an ObservationBlock has a target; the result is an empty string when there is no target
     * or when the RA conversion throws IllegalArgumentException.
     */
    private String getRA(CalibrationBlock blk) {
        String retv;
        Target targ = null;
        if (blk instanceof ObservationBlock) {
            targ = ((ObservationBlock) blk).getTarget();
        }
        if (targ != null) {
            try {
                retv = Convert.milliarcsecToHHMMSS(targ.getRA());
            } catch (IllegalArgumentException iae) {
                retv = "";
            }
        } else {
            retv = "";
        }
        return retv;
    }
    
    
    
    
    /**
     * Return the report configuration parameters for the given instrument.
     */
    public Vector getReportConfig(String instrument) {
        String instrument1 = instrument;
        // Built lazily: only the first call reads OHSConfig.
        if (config_ == null) {
            String path = new StringBuffer("CONFIGREPORT.").append(instrument1).toString();
            config_ = new Vector();
            
            Hashtable keyNames = new Hashtable();
            GTreeNode cusConfig = OHSConfig.getInstance().getNode(path);
            stdlog_.debug(new StringBuffer("Path wanted: ").append(path).toString());
            stdlog_.debug(new StringBuffer("Path found: ").append(cusConfig).toString());
            if (cusConfig != null) {
                Enumeration e = cusConfig.getChildren();
                while (e.hasMoreElements()){
                    GTreeNode child = (GTreeNode) e.nextElement();
                    // The prefix test ignores case, and the Hashtable key is lower-cased, so
                    // children named "Key1" and "KEY1" collide and the later one replaces the
                    // earlier.
                    if (child.getName().toLowerCase().startsWith("key")) {
                        ConfigReportParameter parm = createParameter(child);
                        if (parm != null) {
                            keyNames.put(child.getName().toLowerCase(), parm);
                        }
                    }
                }
                // Hashtable enumeration has no defined order, so the keys are copied out and
                // sorted to give a stable parameter order.
                String ks[] = new String[keyNames.size()];
                int ii = 0;
                for (Enumeration keys = keyNames.keys(); keys.hasMoreElements(); ) {
                    ks[ii] = (String) keys.nextElement();
                    ii++;
                }
                
                ks = TextUtils.sort(ks);
                for (int i = 0; i < ks.length; i++) {
                    config_.addElement(keyNames.get(ks[i]));
                }
            }
            stdlog_.debug(new StringBuffer("\n").append(configToString()).toString());
        }
        return config_;
    }
    
    
    
    /**
     * Requires config_ to be set, because it enumerates config_ directly; parameters are numbered
     * from 1, and each alternative is shown split into its template part and its PAF part.
     */
    public String configToString() {
        StringBuffer sb = new StringBuffer();
        Enumeration e = config_.elements();
        int i = 1;
        while (e.hasMoreElements()) {
            ConfigReportParameter param = (ConfigReportParameter) e.nextElement();
            sb.append(new StringBuffer("Parameter: ").append(i).append(" Name: ").append(param.getName()).append("\n").toString());
            for (int j = 0; j < param.getParameterCount(); j++) {
                sb.append(new StringBuffer("    TPL:").append(param.getTemplateParameter(j)).append(" PAF:").append(param.getPafParameter(j)).append("\n").toString());
            }
            i++;
        }
        return sb.toString();
    }
    
    
    
    /**
     * Collects the node's own value, keyed by the bare node name, and each child's value, keyed as
     * "node.child", then sorts the keys. The clause under the first sorted key becomes the
     * parameter's name. All clauses, including that first one, are added in sorted order as
     * alternatives, and addParameter drops empty ones. Returns null when there is neither an own
     * value nor any child.
     */
    protected ConfigReportParameter createParameter(GTreeNode definerNode) {
        ConfigReportParameter param = null;
        
        Hashtable clauses = new Hashtable();
        int cCount = definerNode.getChildCount();
        String defVal = definerNode.getValue();
        // A value equal to the node's own name counts as no value.
        if ((defVal != null) && (definerNode.getName().equals(defVal))) {
            defVal = null;
        }
        if ((defVal != null) && (defVal.length() > 0)) {
            cCount++;
        }
        String[] sortId = new String[cCount];
        
        // An empty default value neither raises cCount nor takes a slot, so sortId holds no null
        // entry.
        int index = 0;
        // An empty default value neither raises cCount nor takes a slot, so sortId holds no
        // null entry.
        if ((defVal != null) &&  (defVal.length() > 0)) {
            sortId[index] = definerNode.getName(); // default value
            clauses.put(definerNode.getName(), defVal); // default value
            index++;
        }
        
        for (Enumeration e = definerNode.getChildren(); e.hasMoreElements(); ) {
            GTreeNode child = (GTreeNode) e.nextElement();
            String parm = new StringBuffer(String.valueOf(definerNode.getName())).append(".").append(child.getName()).toString();
            sortId[index++] = parm;
            clauses.put(parm, (child.getValue() == null) ? "" : child.getValue());
        }
        
        if (clauses.size() > 0) {
            sortId = TextUtils.sort(sortId);
            param = new ConfigReportParameter((String) clauses.get(sortId[0]));
            for (int j = 0; j < sortId.length; j++) {
                String clause = (String) clauses.get(sortId[j]);
                param.addParameter(clause);
            }
        }
        
        return param;
    }
    
    
    
    
    /**
     * Writes one line per parameter: the name padded to 34 characters, then a space and the
     * record's value at the same index in config_.
     */
    protected void addConfigDefinition(int configIndex, StringBuffer report) {
        ConfigReportRecord configRec = (ConfigReportRecord) reportSet_.elementAt(configIndex);
        for (int i = 0; i < config_.size(); i++) {
            ConfigReportParameter parm = (ConfigReportParameter) config_.elementAt(i);
            String val = (String) configRec.getReportValues().elementAt(i);
            StringBuffer line = new StringBuffer();
            line.append(parm.getName());
            fillTo(line, 34);
            line.append(new StringBuffer(" ").append(val).append("\n").toString());
            report.append(line.toString());
            
        }
        report.append("\n");
    }
    
    
    
    /**
     * Writes one line per block in the record. Example: an id "1234" and program "ABC" of length 3
     * give preSpaces 10, so the line is padded to 20 and " ABC" ends at length 24. The program
     * name is thus right-aligned, and an id longer than the target simply pushes the line right,
     * since fillTo never truncates.
     */
    protected void addConfigReport(int index, StringBuffer report) {
        ConfigReportRecord configRec = (ConfigReportRecord) reportSet_.elementAt(index);
        for (int i = 0; i < configRec.getOBIds().size(); i++) {
            StringBuffer line = new StringBuffer();
            line.append((String) configRec.getOBIds().elementAt(i));
            String prog = (String) configRec.getOBProgramNames().elementAt(i);
            int preSpaces = 13 - prog.length();
            if (preSpaces < 0) {
                preSpaces = 0;
            }
            fillTo(line, 10 + preSpaces);
            line.append(new StringBuffer(" ").append(prog).toString());
            fillTo(line, 25);
            line.append(new StringBuffer(" ").append((String) configRec.getOBNames().elementAt(i)).toString());
            String ra = (String) configRec.getRAs().elementAt(i);
            // The RA is right-aligned the same way: an 11-character RA gives preSpaces 3, padding
            // to 60, and " " plus the RA ends at length 72.
            preSpaces = 14 - ra.length();
            if (preSpaces < 0) {
                preSpaces = 0;
            }
            fillTo(line, 57 + preSpaces);
            line.append(new StringBuffer(" ").append(ra).toString());
            fillTo(line, 76);
            // The configuration number is 1-based, matching the "Configuration" headings in
            // generateReport.
            line.append(new StringBuffer(" ").append((index + 1)).append("\n").toString());
            report.append(line.toString());
        }
    }
    
    
    
    public Vector getReportSet() {
        return reportSet_;
    }
    
    
    
    /**
     * The definitions of all records go into report, while block rows collect in the separate obs
     * buffer. The buffer is appended at the end, so the table follows every definition. With an
     * empty reportSet_, the result is just the title, plus the table header when includeOBs is
     * true.
     */
    public String generateReport(boolean includeOBs) {
        StringBuffer report = new StringBuffer();
        StringBuffer obs = new StringBuffer();
        
        report.append("Configuration Report\n\n");
        obs.append("Ob Id      Prog           OB Name                                     RA   Config\n");
        obs.append("--------------------------");
        obs.append("--------------------------");
        obs.append("-----------------------------\n");
        
        for (int i = 0; i < reportSet_.size(); i++) {
            
            report.append(new StringBuffer("Configuration                      ").append((i + 1)).append("\n").toString());
            report.append("--------------------------");
            report.append("--------------------------");
            report.append("--------------------------\n");
            
            
            addConfigDefinition(i, report);
            report.append("\n");
            if (includeOBs) {
                addConfigReport(i, obs);
            }
        }
        if (includeOBs) {
            report.append(obs.toString());
        }
        return report.toString();
    }
    
    
    
    
    /**
     * Keeps sortSet ascending by String.compareTo without duplicates and ignores null or empty
     * values; found here means "append at the end". Example: with [A, C], inserting B puts it at
     * index 1, inserting C changes nothing, and inserting D appends it.
     */
    private void insertIntoSortedSet(Vector sortSet, String val) {
        if (val != null && val.length() > 0) {
            boolean found = true;
            for (int i = 0; i < sortSet.size(); i++) {
                String tval = (String) sortSet.elementAt(i);
                int compVal = tval.compareTo(val);
                if (compVal == 0) {
                    found = false;
                    break;
                } else if (compVal > 0) {
                    sortSet.insertElementAt(val, i);
                    found = false;
                    break;
                }
            }
            if (found) {
                sortSet.addElement(val);
            }
        }
    }
    
    
    
    
    /**
     * Pads with spaces up to length num and does nothing when the buffer is already that long or
     * longer.
     */
    protected static void fillTo(StringBuffer str, int num) {
        int missing = num - str.length();
        while (missing > 0) {
            missing--;
            str.append(" ");
        }
    }
    
    
    
    /**
     * Calling this also loads and caches config_ as a side effect.
     */
    public boolean isReportSupported(String instrument) {
        Vector config = getReportConfig(instrument);
        return config != null && config.size() > 0;
    }
    
    
    /**
     * For each parameter, gathers the value from the combiner signature (ObservationBlocks only)
     * and from every signature of the block's Od. The values are de-duplicated, sorted and joined
     * with "/", with "-" when none is found. Example: values B, A, B give "A/B". The resulting
     * entries line up index by index with config_.
     */
    public Vector getReport(CalibrationBlock calBlock) {
        ObservationBlock ob = null;
        Vector config = getReportConfig(calBlock.getOd().getInstrument());
        Vector report = new Vector(config.size());
        for (int i = 0; i < config.size(); i++) {
            ConfigReportParameter parm = (ConfigReportParameter) config.elementAt(i);
            StringBuffer reportParmValue = new StringBuffer("");
            Vector valueSet = new Vector();
            if (calBlock instanceof ObservationBlock) { // get the value from the combiner definition
                ob = (ObservationBlock) calBlock;
                TemplateSignature comb = ob.getTemplateSignature();
                if (comb != null) {
                    String comb_val = getValue(comb, parm);
                    insertIntoSortedSet(valueSet, comb_val);
                }
            }
            TemplateSignature [] tpls = calBlock.getOd().getSignatures();
            for (int j = 0; j < tpls.length; j++) {
                String INS_val = getValue(tpls[j], parm);
                insertIntoSortedSet(valueSet, INS_val);
            }
            for (Enumeration allVals = valueSet.elements(); allVals.hasMoreElements(); ) {
                String t_val = (String) allVals.nextElement();
                if (reportParmValue.length() > 0) {
                    reportParmValue.append(seperator_);
                }
                reportParmValue.append(t_val);
            }
            if (reportParmValue.length() == 0) {
                reportParmValue.append("-");
            }
            report.addElement(reportParmValue.toString());
        }
        return report;
    }
    
    
    
    
    /**
     * Tries the parameter's alternatives in order and returns the first non-empty value, trimmed,
     * or "" if there is none. For a "template->paf" alternative, the template value is parsed as a
     * PAF table, and the first value of the named PAF parameter is used.
     */
    protected static String getValue(TemplateSignature tpl, ConfigReportParameter parm) {
        String retv = "";
        for (int i = 0; i < parm.getParameterCount(); i++) {
            String tplParm = parm.getTemplateParameter(i);
            String pafParm = null;
            if (parm.isPafParameter(i)) {
                pafParm = parm.getPafParameter(i);
            }
            String val = tpl.getParameterValue(tplParm);
            if (pafParm != null) {
                PAFTable pafTab = new PAFTable();
                // A template value that does not parse as PAF is treated as missing, so the next
                // alternative is tried.
                if (!pafTab.loadFromString(val)) {
                    stdlog_.debug("Value not recognized as Paramformat.");
                    val = null;
                } else {
                    StringSet vals = pafTab.getValuesForParam(pafParm);
                    if (vals.getElementCount() == 0) {
                        stdlog_.debug("Value recognized as Paramformat, with 0 elements.");
                        val = null;
                    } else {
                        val = vals.getElementAt(0);
                    }
                }
                stdlog_.debug(new StringBuffer("PAF Param: ").append(pafParm).append(" has value: ").append(val).toString());
            }
            if ((val != null)  && val.length() > 0) {
                retv = val.trim();
                break;
            } else if (retv.length() > 0) {
                break;
            }
        }
        return retv;
    }
    
    
    
    /**
     * Returns -1 for null or unparseable input, so a result of -1 cannot be told apart from the
     * literal "-1".
     */
    public static int intFromString(String strNo) {
        int retv = -1;
        if (strNo != null) {
            try {
                retv = Integer.parseInt(strNo);
                
            } catch (NumberFormatException nbe) {
                retv = -1;
            }
        }
        return retv;
    }
}
