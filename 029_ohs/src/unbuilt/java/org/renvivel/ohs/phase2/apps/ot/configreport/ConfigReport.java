package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Enumeration;
import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.PAFTable;
import org.renvivel.ohs.utilities.StringSet;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Groups OBs by identical configuration values; config_ is built once per instance, from the first
 * instrument asked for.
 */
public class ConfigReport {

    /**
     * The definition of the configuration parameters in the order of display.
     */
    protected java.util.Vector config_;

    /**
     * The reportSet_ holds the set of (unique) configuration value records
     * for an observing run. Each record relates to a set of
     * OB's that share the same configuration.
     */
    protected java.util.Vector reportSet_ = new java.util.Vector();

    /**
     * The string which separates parameters when values from
     * different templates need to be shown.
     */
    protected final String seperator_ = "/";

    private static org.apache.log4j.Category stdlog_ =
        org.apache.log4j.Category.getInstance(ConfigReport.class);

    /**
     * Adds an Observing Block into the report.
     * The result is determined by interrogating the parent template strings
     * and the contained signatures.
     */
    public void addOB(CalibrationBlock ob) {
        long uniqueId = ob.getId();
        long tableId = 0;
        // OBs read from the database already carry a table id; local OBs map their dbase id, or
        // else fall back to the unique id.
        if (Config.getCfg().getMediaFromId(uniqueId).equals(Media.DBASE)) {
            /*
             * The ob is read from the database.
             * Use dbaseId for cross reference.
             */
            tableId = ob.getDbaseId();
        } else {
            /**
             * Use dbaseId if possible.
             * if not convert from uniqueId
             */
            if (ob.getDbaseId() != 0) {
                tableId = Config.getCfg().uniqueToTableId(ob.getDbaseId());
            } else {
                tableId = ob.getId();
            }
            // A negative mapping result means no table id, so it is reported as zero.
            if (tableId < 0) {
                tableId = 0;
            }
        }
        // The values are computed before the record is matched, so equal configurations merge into
        // one row.
        submitOBReport(tableId, ob, getReport(ob));
        return;
    }

    /**
     * Searches the reportSet_ to see if the values appears in the
     * set already. If not the value set is added. Otherwise the id is added to
     * an existing record.
     *
     * @input tableId - the database table id of the database. The
     * uniqueId of OB's in the local ODF should be converted to a dbase id
     * of zero, which is an invalid table id.
     */
    protected void submitOBReport(long tableId,
                                  CalibrationBlock ob,
                                  java.util.Vector values) {
        int j;
        /*
         * Scan the reportSet_ to see if a record with these values already exists.
         */
        ConfigReportRecord rec = null;
        // The scan does not stop on a match; if several records matched, the last one would win.
        for (int i = 0; i < reportSet_.size(); i++) {
            boolean found = true;
            ConfigReportRecord current = (ConfigReportRecord) reportSet_.elementAt(i);

            // Values are compared by position, so every report vector must have one entry per
            // config_ parameter, in the same order.
            for (j = 0; j < values.size(); j++) {
                String value = (String) values.elementAt(j);
                if (!((String) current.getReportValues().elementAt(j)).equals(value)) {
                    found = false;
                    break;
                }
            }
            if (found) {
                rec = current;
            }
        }

        // A new record keeps the caller's vector itself, not a copy, as its configuration values.
        if (rec == null) {
            rec = new ConfigReportRecord(this);
            rec.values_ = values;
            reportSet_.addElement(rec);
        }

        // These per-OB vectors are appended in step, so index i refers to the same OB in each of
        // them.
        rec.getOBIds().addElement(tableId + "");
        rec.getOBNames().addElement(ob.getName().trim());
        rec.getOBTypes().addElement(ob.getType());
        rec.getOBStatus().addElement(ob.getStatus());
        rec.getOBProgramNames().addElement(ob.getObsRun().getProgId().trim());
        rec.getRAs().addElement(getRA(ob));
    }

    /**
     * Returns the Target RA from the given CalibrationBlock in hMs format.
     */
    private String getRA(CalibrationBlock cb) {
        String ra = "";
        Target targ = null;
        // Only ObservationBlocks have a target; calibration blocks always get an empty RA.
        if (cb instanceof ObservationBlock) {
            targ = ((ObservationBlock) cb).getTarget();
        }
        if (targ != null) {
            try {
                // An RA that cannot be converted is shown as blank instead of aborting the report.
                ra = Convert.milliarcsecToHHMMSS(targ.getRA());
            } catch (IllegalArgumentException iae) {
                /*
                 * Catch the case where the ra has an invalid value.
                 */
                ra = "";
            }
        }
        return ra;
    }

    /**
     * Returns the configuration for an instrument.
     * The configuration is read once and cached.
     */
    public java.util.Vector getReportConfig(String instrument) {
        // The instrument argument is ignored once config_ exists, so one report should serve one
        // instrument.
        if (config_ == null) {
            String prefix = "CONFIGREPORT.";
            String instr = instrument;
            String path = prefix + instr;

            config_ = new java.util.Vector();

            java.util.Hashtable paramSet = new java.util.Hashtable();

            // Configuration lives under "CONFIGREPORT.<instrument>"; with no such node config_
            // stays empty and the report is unsupported.
            GTreeNode node = OHSConfig.getInstance().getNode(path);
            stdlog_.debug("Path wanted: " + path);
            stdlog_.debug("Path found: " + node);
            if (node != null) {
                /* Create all the parameter objects */
                Enumeration children = node.getChildren();
                while (children.hasMoreElements()) {
                    GTreeNode child = (GTreeNode) children.nextElement();
                    String childName = child.getName().toLowerCase();
                    // Only children whose names start with "key", in any case, define parameters;
                    // the lowercased name is the sort key.
                    if (childName.startsWith("key")) {
                        ConfigReportParameter param = createParameter(child);
                        if (param != null)
                            paramSet.put(child.getName().toLowerCase(), param);
                    }
                }
                /**
                 * Ensure the output is some known (sorted) order.
                 */
                String[] sortedNames = new String[paramSet.size()];
                int i = 0;
                Enumeration keys = paramSet.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    sortedNames[i++] = key;
                }
                // Hashtable order is arbitrary, so the keys are sorted to give a stable column
                // order, e.g. key1, key10, key2 as plain string order.
                sortedNames = TextUtils.sort(sortedNames);
                /* Now loop through them and add to the final vector */
                for (i = 0; i < sortedNames.length; i++) {
                    ConfigReportParameter param = (ConfigReportParameter)
                                                  paramSet.get(sortedNames[i]);
                    config_.addElement(param);
                }
            }
            stdlog_.debug("\n" + configToString());
        }
        return config_;
    }

    /**
     * Helper method for debug purposes only
     */
    public String configToString() {
        StringBuffer conf = new StringBuffer();
        ConfigReportParameter param = null;
        int pCount = 1;
        Enumeration params = config_.elements();
        while (params.hasMoreElements()) {
            param = (ConfigReportParameter) params.nextElement();
            conf.append("Parameter: " + pCount +
                        " Name: " + param.getName() + "\n");
            for (int i = 0; i < param.getParameterCount(); i++) {
                conf.append("    TPL:" + param.getTemplateParameter(i) +
                            " PAF:" + param.getPafParameter(i) + "\n");
            }
            pCount++;
        }
        return conf.toString();
    }

    /**
     * Builds a parameter from a configuration node. The first value in sorted
     * key order names the parameter; all values are added as parameters.
     */
    protected ConfigReportParameter createParameter(GTreeNode parent) {
        ConfigReportParameter param = null;

        java.util.Hashtable paramSet = new java.util.Hashtable();
        int count = parent.getChildCount();
        String value = parent.getValue();
        // A node whose value just repeats its own name is treated as having no value of its own.
        if (value != null && parent.getName().equals(value))
            value = null;
        int offset = 0;
        if (value != null && value.length() > 0) {
            // The slot for the node's own value is reserved here, only for a non-empty value.
            count++;
        }

        String[] sortedNames = new String[count];
        if (value != null && value.length() > 0) {
            // The node's own value is stored under its bare name, which sorts before any
            // "name.child" entry.
            sortedNames[0] = parent.getName();
            paramSet.put(parent.getName(), value);
            offset++;
        }

        String parmName = null;
        Enumeration children = parent.getChildren();
        while (children.hasMoreElements()) {
            GTreeNode child = (GTreeNode) children.nextElement();
            parmName = parent.getName() + '.' + child.getName();
            sortedNames[offset++] = parmName;
            paramSet.put(parmName,
                         (child.getValue() == null ? "" : child.getValue()));
        }

        if (paramSet.size() > 0) {
            String[] sArr = TextUtils.sort(sortedNames);
            // The value at the first sorted name becomes the display name and is also added as a
            // template parameter.
            param = new ConfigReportParameter((String) paramSet.get(sArr[0]));
            for (int i = 0; i < sArr.length; i++) {
                String parmValue = (String) paramSet.get(sArr[i]);
                param.addParameter(parmValue);
            }
            return param;
        }

        return param;
    }

    /**
     * Appends the parameter names and values of one configuration to the buffer.
     */
    protected void addConfigDefinition(int rowNum, StringBuffer buffer) {
        ConfigReportRecord rec = (ConfigReportRecord)
                                 reportSet_.elementAt(rowNum);
        for (int i = 0; i < config_.size(); i++) {
            ConfigReportParameter param = (ConfigReportParameter) config_.elementAt(i);
            String value = (String) rec.getReportValues().elementAt(i);
            StringBuffer lineBuffer = new StringBuffer();
            lineBuffer.append(param.getName());
            // Values start at column 35, after padding to 34 and a space; longer names push the
            // value right.
            fillTo(lineBuffer, 34);
            lineBuffer.append(" " + value + "\n");
            buffer.append(lineBuffer.toString());
        }
        buffer.append("\n");
    }

    /**
     * Appends one line per OB of the given configuration to the buffer.
     */
    protected void addConfigReport(int cfgNum, StringBuffer buffer) {
        ConfigReportRecord rec = (ConfigReportRecord)
                                 reportSet_.elementAt(cfgNum);
        for (int i = 0; i < rec.getOBIds().size(); i++) {
            StringBuffer lineBuffer = new StringBuffer();
            lineBuffer.append((String) rec.getOBIds().elementAt(i));
            String progName =
                (String) rec.getOBProgramNames().elementAt(i);
            /**
             * We need to handle < 0 inserts
             */
            int offset = 13 - progName.length();
            if (offset < 0)
                offset = 0;
            fillTo(lineBuffer, 10 + offset);
            lineBuffer.append(" " + progName);
            fillTo(lineBuffer, 25);
            lineBuffer.append(" " + (String) rec.getOBNames().elementAt(i));
            String raValue =
                (String) rec.getRAs().elementAt(i);
            // 57 - 43 is 14, so an RA of 10 characters pads to column 61 and, after a space, ends
            // at column 71, aligned under the RA heading.
            offset = 57 - 43 - raValue.length();
            if (offset < 0)
                offset = 0;
            fillTo(lineBuffer, 57 + offset);
            lineBuffer.append(" " + raValue);
            fillTo(lineBuffer, 76);
            // The configuration number is 1-based, matching the "Configuration n" headings.
            lineBuffer.append(" " + (cfgNum + 1) + "\n");
            buffer.append(lineBuffer.toString());
        }
    }

    /**
     * Returns the contents of the report OB/Configuration pair.
     */
    public java.util.Vector getReportSet() {
        return reportSet_;
    }

    /**
     * Generate the report.
     */
    public String generateReport(boolean obList) {
        StringBuffer topBuffer = new StringBuffer();
        StringBuffer obBuffer = new StringBuffer();

        topBuffer.append("Configuration Report\n\n");

        obBuffer.append("Ob Id      Prog           OB Name                                     RA   Config\n");
        obBuffer.append("--------------------------");
        obBuffer.append("--------------------------");
        obBuffer.append("-----------------------------\n");
        // Configuration definitions are written first and the OB list after all of them, in the
        // same record order.
        for (int i = 0; i < reportSet_.size(); i++) {
            topBuffer.append("Configuration                      " + (i + 1) + "\n");
            topBuffer.append("--------------------------");
            topBuffer.append("--------------------------");
            topBuffer.append("--------------------------\n");
            addConfigDefinition(i, topBuffer);
            topBuffer.append("\n");
            if (obList)
                addConfigReport(i, obBuffer);
        }
        if (obList)
            topBuffer.append(obBuffer.toString());
        return topBuffer.toString();
    }

    /**
     * Inserts the new element into the set, retaining the set in sorted order.
     * Null and empty values are ignored.
     * Only unique values are inserted.
     */
    private void insertIntoSortedSet(java.util.Vector els, String el) {
        if (el == null || el.length() == 0)
            return;
        boolean add = true;
        for (int i = 0; i < els.size(); i++) {
            String current = (String) els.elementAt(i);
            // Linear insertion keeps the list sorted by String.compareTo and drops duplicates, so
            // the joined value does not depend on signature order.
            int compRes = current.compareTo(el);
            if (compRes == 0) {
                add = false;
                break;
            } else if (compRes > 0) {
                els.insertElementAt(el, i);
                add = false;
                break;
            }
        }
        if (add)
            els.addElement(el);
    }

    /**
     * Utility method to provide a 'fill to column' feature on a StringBuffer.
     * The fill is performed by adding blank spaces.
     */
    protected static void fillTo(StringBuffer buffer, int pos) {
        int startPos = buffer.length();
        // Does nothing when the buffer is already at or past the column; it never truncates.
        while (startPos < pos) {
            buffer.append(" ");
            startPos++;
        }
    }

    /**
     * Returns true if a non-empty report configuration exists for the
     * given instrument.
     */
    public boolean isReportSupported(String currentInstrument) {
        Vector params = getReportConfig(currentInstrument);
        return (params != null && params.size() > 0);
    }

    /**
     * Returns the Report for this CalibrationBlock.
     * The format is a Vector of Strings, where each element is the result for the
     * parameter (as defined in the definition file).
     */
    public Vector getReport(CalibrationBlock cb) {
        /**
         * Get the Config Report for this Instrument.
         *
         */
        Vector reportConfig = getReportConfig(cb.getOd().getInstrument());
        Vector report = new Vector(reportConfig.size());
        for (int i = 0; i < reportConfig.size(); i++) {
            ConfigReportParameter param = (ConfigReportParameter) reportConfig.elementAt(i);
            StringBuffer value = new StringBuffer("");
            Vector sigValues = new Vector();

            // The OB's own template signature is read along with all signatures from its
            // observation description.
            if (cb instanceof ObservationBlock) {
                TemplateSignature ts = ((ObservationBlock) cb).getTemplateSignature();
                if (ts != null) {
                    insertIntoSortedSet(sigValues, getValue(ts, param));
                }
            }

            TemplateSignature[] tSigs = cb.getOd().getSignatures();
            for (int j = 0; j < tSigs.length; j++) {
                insertIntoSortedSet(sigValues, getValue(tSigs[j], param));
            }

            /*
             * Loop through the values for this parameter.
             */
            Enumeration vals = sigValues.elements();
            String valStr = null;
            while (vals.hasMoreElements()) {
                valStr = (String) vals.nextElement();
                if (value.length() > 0) {
                    value.append(seperator_);
                }
                value.append(valStr);
            }
            /*
             * NB: be sure to record a value otherwise the components of the set
             * won't line up
             */
            if (value.length() == 0) {
                value.append("-");
            }
            report.addElement(value.toString());
        }
        return report;
    }

    /**
     * Returns the value of a parameter in the report.
     */
    protected static String getValue(TemplateSignature ts,
                                     ConfigReportParameter param) {

        String val = "";
        String parmName = null;
        String pafParm = null;

        /* Run through the parameters and set value to
           what is found in the first. */
        for (int i = 0; i < param.getParameterCount(); i++) {
            parmName = param.getTemplateParameter(i);
            pafParm = null;
            if (param.isPafParameter(i)) {
                pafParm = param.getPafParameter(i);
            }

            // For a PAF entry the template parameter holds PAF text, and only the first value of
            // the named PAF key is used.
            String parmVal = ts.getParameterValue(parmName);
            if (pafParm != null) {
                PAFTable pt = new PAFTable();
                boolean isTable = pt.loadFromString(parmVal);
                if (!isTable) {
                    stdlog_.debug("Value not recognized as Paramformat.");
                    parmVal = null;
                } else {
                    StringSet sSet = pt.getValuesForParam(pafParm);
                    if (sSet.getElementCount() == 0) {
                        stdlog_.debug("Value recognized as Paramformat, with 0 elements.");
                        parmVal = null;
                    } else {
                        parmVal = sSet.getElementAt(0);
                    }
                }
                stdlog_.debug("PAF Param: " + pafParm + " has value: " + parmVal);
            }
            if (parmVal != null && parmVal.length() > 0) {
                val = parmVal.trim();
                break;
            } else if (val.length() > 0) {
                break;
            }
        }
        return val;
    }


    /**
     * Converts a configuration value to an integer; returns -1 if the
     * value is null or not a number.
     */
    public static int intFromString(String value) {
        // Only values that parse as integers are returned; null and non-numeric text both give -1.
        int res = -1;
        if (value != null) {
            try {
                res = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                res = -1;
            }
        }
        return res;
    }



    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
