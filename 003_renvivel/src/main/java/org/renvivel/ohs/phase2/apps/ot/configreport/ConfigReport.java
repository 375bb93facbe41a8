package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.PAFTable;
import org.renvivel.ohs.core.utilities.StringSet;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

/**
 * Represents an Configuration Report in the OT-Panel.
 * 
 */

public class ConfigReport {
    protected Vector<ConfigReportParameter> config_;

    protected Vector<ConfigReportRecord> reportSet_ = new Vector<ConfigReportRecord>();

    protected final String seperator_ = "/";

    private static Logger stdlog_ = Logger.getLogger(ConfigReport.class);

    /**
     * Add this OB to the list of OB's reported on.
     */
    public void addOB(CalibrationBlock bo) {
	// If it exists in the DB, then the DBase ID is the ID number.
	// Otherwise, it could be 'No id'.
	long id = bo.getId();
	Media device = Config.getCfg().getMediaFromId(id);
	long idNum;
	if (device.equals(Media.DBASE)) {
	    idNum = bo.getDbaseId();
	} else {
	    // A non-zero database id is mapped to its table id; otherwise the local id is used.
	    // Negative results are clamped to 0 so the report never shows a negative id.
	    idNum = bo.getDbaseId() != 0 ? Config.getCfg().uniqueToTableId(
		    bo.getDbaseId()) : bo.getId();
	    if (idNum < 0) {
		idNum = 0;
	    }
	}

	Vector<String> report = getReport(bo);
	submitOBReport(idNum, bo, report);
    }

    /**
     * Put this OB into one of the SET categories. If it matches no existing
     * category, then add a new category.
     */
    protected void submitOBReport(long obId, CalibrationBlock blk,
	    Vector<String> report) {
	ConfigReportRecord cfgReport = null;
	for (int i = 0; i < reportSet_.size(); i++) {
	    // Report value vectors are compared position by position, so every record must hold one
	    // value per configured parameter; all of them come from getReport against the same cached
	    // config_, which keeps the lengths equal.
	    ConfigReportRecord rep = reportSet_
		    .elementAt(i);

	    // Compare those values - if they match
	    // then this is the one to add to.
	    boolean same = true;
	    for (int v = 0; v < report.size(); v++) {
		String newVal = report.elementAt(v);
		String repVal = rep.getReportValues().elementAt(v);
		if (!repVal.equals(newVal)) {
		    same = false;
		    break;
		}
	    }

	    // No break here, so if several records match, the last match in reportSet_ wins; in
	    // practice at most one matches because new rows are only added when none does.
	    if (same) {
		cfgReport = rep;
	    }
	}

	// First OB with this combination of values opens a new configuration; its position in
	// reportSet_ becomes the configuration number printed later (index + 1).
	if (cfgReport == null) {
	    cfgReport = new ConfigReportRecord(this);
	    // The report vector is kept by reference, not copied, so the caller must not modify it
	    // afterwards.
	    cfgReport.values_ = report;
	    reportSet_.addElement(cfgReport);
	}

	// Add all the values in ..
	cfgReport.getOBIds().addElement("" + obId);
	cfgReport.getOBNames().addElement(blk.getName().trim());
	cfgReport.getOBTypes().addElement(blk.getType());
	cfgReport.getOBStatus().addElement(blk.getStatus());
	cfgReport.getOBProgramNames().addElement(blk.getObsRun().getProgId().trim());
	cfgReport.getRAs().addElement(getRA(blk));
    }

    /**
     * Extract the RA. To be a RA - it must be an observation block ..
     */
    private String getRA(CalibrationBlock blk) {
	String rc = null;
	// Only observation blocks carry a target; calibration blocks and unparsable RAs give an empty
	// string so the RA column stays aligned.
	Target t = (blk instanceof ObservationBlock ? ((ObservationBlock) blk)
		.getTarget() : null);
	if (t != null) {
	    try {
		String s = Convert.millisecToHHMMSS(t.getRA());
		rc = s;
	    } catch (IllegalArgumentException e) {
	        rc = "";
	    }
	} else {
	    rc = "";
	}
	return rc;
    }

    /**
     * This is the core configuration report class, it encapulates a list of
     * parameters, which are a list of values (at least 1), depending on what
     * the PAF file and the template signature say. The user interface uses this
     * vector to extract values from the templates.
     * 
     */
    public Vector getReportConfig(String reportName) {
	String inst = reportName;

	// config_ is built once and cached, so later calls with a different reportName still return
	// the first instrument's configuration.
	if (config_ == null) {
	    String path = "CONFIGREPORT." + inst;

	    config_ = new Vector<ConfigReportParameter>();
	    Hashtable<String,ConfigReportParameter> params = new Hashtable<String,ConfigReportParameter>();
	    GTreeNode node = OHSConfig.getInstance().getNode(path);
		
	    stdlog_.debug("Path wanted: " + path);
	    stdlog_.debug("Path found: " + node);
	    if (node != null) {
		// Iterate over children, create the ConfigReportParameters
		Enumeration kids = node.getChildren();
		while (kids.hasMoreElements()) {
		    GTreeNode child = (GTreeNode) kids.nextElement();
		    // Only children named key* (any case) become parameters; the lower-cased name is the
		    // sort key, so columns appear in alphabetical order of their key names, e.g. key01
		    // before key02.
		    if (child.getName().toLowerCase().startsWith("key")) {
			ConfigReportParameter p = createParameter(child);

			if (p != null) {
			    // Store GTreeNode name for sorting.
			    params.put(child.getName().toLowerCase(), p);
			}			
		    }
		}

		// Sort keys
		String[] keys = new String[params.size()];
		int i = 0;
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
		    keys[i] = (String) e.nextElement();
		    i++;
		}
		// A Hashtable has no order, so the keys are sorted explicitly before building config_.
		keys = TextUtils.sort(keys);

		// Create sorted set
		for (i = 0; i < keys.length; i++) {
		    config_.addElement(params
			    .get(keys[i]));
		}
	    }
	    stdlog_.debug("\n" + configToString());
	}
	return config_;
    }

    /**
     * configToString convert the field parameter into a loggable object. For
     * debugging now.
     */
    public String configToString() {
	StringBuffer rc = new StringBuffer();
	int i = 1;
	Enumeration e = config_.elements();
	while (e.hasMoreElements()) {
	    ConfigReportParameter p = (ConfigReportParameter) e.nextElement();
	    rc.append("Parameter: " + i + " Name: " + p.getName() + "\n");
	    for (int x = 0; x < p.getParameterCount(); x++) {
		rc.append("    TPL:" + p.getTemplateParameter(x) + " PAF:"
			+ p.getPafParameter(x) + "\n");
	    }
	    i++;
	}
	return rc.toString();
    }

    /**
     * Create an ConfigReportParameter. There are three variations 1. Both an
     * name.value pair and a name tag - both same (same working) e.g.
     * KEY_INSTRUMENT = smart KEY_INSTRUMENT.name = pipi KEY_INSTRUMENT.symbol =
     * P 2. A list of names e.g. KEY_INSTRUMENT.instrument = smart
     * KEY_INSTRUMENT.mode = imaging 3. A value e.g. CLDWATCH_FILE = ?
     * 
     * @param node
     *            the configuration node of the parameter.
     */
    protected ConfigReportParameter createParameter(GTreeNode node) {
	ConfigReportParameter rc = null;
	Hashtable<String,String> params = new Hashtable<String,String>();
	int pCount = node.getChildCount();
	String nVal = node.getValue();
	if (nVal != null) {
	    // If name and value both the same - just pretend they 
	    // never happened.
	    if (node.getName().equals(nVal)) {
		nVal = null;
	    }
	}

	String paramNames[] = null;
	int i = 0;
	if (nVal != null && nVal.length() > 0) {
	    // One extra slot for the node's own name/value pair, placed before the children.
	    pCount++;
	}

	paramNames = new String[pCount];

	// So add anyway - as the simple name now has a meaning
	if (nVal != null && nVal.length() > 0) {
	    paramNames[0] = node.getName();
	    params.put(node.getName(), nVal);
	    i++;
	}

	Enumeration e = node.getChildren();
	while (e.hasMoreElements()) {
	    GTreeNode child = (GTreeNode) e.nextElement();
	    // Child entries are named parent.child, e.g. KEY_INSTRUMENT.mode, and missing values
	    // become "".
	    String nName = node.getName() + "." + child.getName();
	    paramNames[i++] = nName;

	    nVal = (child.getValue() == null ? "" : child.getValue());
	    params.put(nName, nVal);
	}

	if (params.size() > 0) {
	    paramNames = TextUtils.sort(paramNames);

	    // The first value after sorting is used as the parameter's display name, then every value,
	    // including that one, is added as a lookup parameter.
	    rc = new ConfigReportParameter(params.get(paramNames[0]));
	    for (i = 0; i < paramNames.length; i++) {
		rc.addParameter(params.get(paramNames[i]));
	    }
	}
	return rc;
    }

    protected void addConfigDefinition(int idx, StringBuffer out) {
	ConfigReportRecord rep = reportSet_
		.elementAt(idx);

	for (int i = 0; i < config_.size(); i++) {
	    ConfigReportParameter param = config_
		    .elementAt(i);
	    String val = rep.getReportValues().elementAt(i);

	    StringBuffer line = new StringBuffer();
	    line.append(param.getName());
	    // Parameter names are padded to column 34; a longer name just pushes the value right.
	    fillTo(line, 34);
	    line.append(" " + val + "\n");
	    out.append(line.toString());
	}
	out.append("\n");
    }

    protected void addConfigReport(int idx, StringBuffer out) {
	ConfigReportRecord rep = reportSet_
		.elementAt(idx);
	for (int i = 0; i < rep.getOBIds().size(); i++) {
	    // get content
	    StringBuffer line = new StringBuffer();
	    line.append(rep.getOBIds().elementAt(i));
	    
	    // Adjust prog id so it finishes at 24
	    String progName = rep.getOBProgramNames().elementAt(i); 
	    // Program ids up to 13 characters are right-aligned to end at column 24 (10 + 13 - length,
	    // plus the leading space); longer ones simply follow the id.
	    int fillBeforeProgname = 13 - progName.length();
	    if (fillBeforeProgname < 0) {
		fillBeforeProgname = 0;
	    }

	    // Right-align progName (so Ob id padded with spaces)
	    fillTo(line, 10 + fillBeforeProgname);
	    line.append(" " + progName);

	    // Make setname start at 26
	    fillTo(line, 25);
	    line.append(" " + rep.getOBNames().elementAt(i));
	    
	    // Adjust RA so it finishes at 72
	    String ra = rep.getRAs().elementAt(i);
	    // RAs up to 14 characters are right-aligned to end at column 72 (57 + 14 + the leading
	    // space).
	    int fillBeforeRA = 14 - ra.length();
	    if (fillBeforeRA < 0) {
		fillBeforeRA = 0;
	    }

	    fillTo(line, 57 + fillBeforeRA);
	    line.append(" " + ra);

	    // Now show config
	    fillTo(line, 76);
	    // Configuration numbers are 1-based, matching the headings written by generateReport.
	    line.append(" " + (idx + 1) + "\n");

	    out.append(line.toString());
	}
    }

    public Vector getReportSet() {
	return reportSet_;
    }

    /**
     * generateReport return a String representing this report. It uses the
     * Configuration object as the template. If listObs is set, the list of
     * OBs with their configuration number is appended.
     */
    public String generateReport(boolean listObs) {
	StringBuffer report = new StringBuffer();
	StringBuffer obList = new StringBuffer();

	report.append("Configuration Report\n\n");

	obList.append("Ob Id      Prog           OB Name                                     RA   Config\n");
	obList.append("--------------------------");
	obList.append("--------------------------");
	obList.append("-----------------------------\n");

	// Do the same ordering, so we can add to to each  
	for (int i = 0; i < reportSet_.size(); i++) {
	    report.append("Configuration                      " + (i + 1) + "\n");
	    report.append("--------------------------");
	    report.append("--------------------------");
	    report.append("--------------------------\n");

	    addConfigDefinition(i, report);
	    report.append("\n");
	    if (listObs) {
		addConfigReport(i, obList);
	    }
	}

	if (listObs) {
	    report.append(obList.toString());
	}
	return report.toString();
    }

    /**
     * Insert 's' into the correct location in 'v'.
     */
    private void insertIntoSortedSet(Vector<String> v, String s) {
	// Null and empty values are dropped; duplicates are kept once, so the vector stays sorted and
	// unique.
	if (s != null && s.length() > 0) {
	    boolean append = true;
	    // Walk through existing elements, to find
	    // right alphabetized location.
	    for (int x = 0; x < v.size(); x++) {
		String elem = v.elementAt(x);
		int comp = elem.compareTo(s);
		if (comp == 0) {
		    // Matched don't bother recording
		    append = false;
		    break;
		}
		if (comp > 0) {
		    // s should go before this elem
		    v.insertElementAt(s, x);
		    append = false;
		    break;
		}
	    }

	    if (append) {
		v.addElement(s);
	    }
	}
    }

    /**
     * fillTo pads the StringBuffer with spaces up to the given length.
     * 
     * @param s
     *            The StringBuffer to fill.
     * @param len
     *            The length to expand it to.
     */
    protected static void fillTo(StringBuffer s, int len) {
	// Never truncates; if the buffer is already at or past len nothing is added.
	int pad = len - s.length();
	while (pad > 0) {
	    pad--;
	    s.append(" ");
	}
    }

    /**
     * 
     * Is 'name' represented by a configuration in the config file.
     */
    public boolean isReportSupported(String name) {
	Vector rDef = getReportConfig(name);
	// An instrument without a CONFIGREPORT entry yields an empty vector, which counts as
	// unsupported.
	return (rDef != null && rDef.size() > 0);
    }

    /**
     * getReport return a Vector representation of the report. This can be used
     * by the user interface for reoutput.
     */
    public Vector<String> getReport(CalibrationBlock blk) {
	// Values from the OB template and every description signature are merged into one sorted,
	// de-duplicated set and joined with "/", e.g. "A/B"; "-" is written when nothing was found.
	Vector config = getReportConfig(blk.getOd().getInstrument());
	Vector<String> rc = new Vector<String>(config.size());

	for (int i = 0; i < config.size(); i++) {
	    // get the parameter - which could have several PAF values
	    ConfigReportParameter param = (ConfigReportParameter) config
		    .elementAt(i);

	    StringBuffer value = new StringBuffer("");
	    Vector<String> values = new Vector<String>();

	    // Template of the OB first, then the signatures of the description
	    if (blk instanceof ObservationBlock) {
		TemplateSignature tpl = ((ObservationBlock) blk)
			.getTemplateSignature();

		if (tpl != null) {
		    String tVal = getValue(tpl, param);
		    insertIntoSortedSet(values, tVal);
		}
	    }

	    TemplateSignature od[] = blk.getOd().getSignatures();
	    for (int t = 0; t < od.length; t++) {
		String tVal = getValue(od[t], param);
		insertIntoSortedSet(values, tVal);
	    }

	    // Write set out
	    Enumeration e = values.elements();
	    while (e.hasMoreElements()) {
		String v = (String) e.nextElement();
		if (value.length() > 0) {
		    value.append(seperator_);
		}
		value.append(v);
	    }

	    if (value.length() == 0) {
		value.append("-");
	    }
	    rc.addElement(value.toString());
	}

	return rc;
    }

    /**
     * Take the ConfigurationparameterObject, and look for any instance of this
     * in the TemplateSignature. Useful for the user interface.
     */
    protected static String getValue(TemplateSignature tpl,
	    ConfigReportParameter p) {
	String rc = "";

	// Candidates are tried in order and the first non-empty trimmed value wins.
	for (int i = 0; i < p.getParameterCount(); i++) {
	    // Possibly get PAF file value if PAF Parameter 
	    // has been specified
	    String paramName = p.getTemplateParameter(i);
	    String pafParam = null;
	    if (p.isPafParameter(i)) {
		pafParam = p.getPafParameter(i);
	    }
	    
	    String val = tpl.getParameterValue(paramName);

	    // When a PAF parameter is given, the template value is parsed as PAF text and only the
	    // first value of that parameter is taken; unparsable or empty results count as no value.
	    if (pafParam != null) {
		// Look for param in the PAF file, representing pafParam
		PAFTable paf = new PAFTable();
		if (!paf.loadFromString(val)) {
		    stdlog_.debug("Value not recognized as Paramformat.");
		    
		    // Not recognized - therefore no (valid) value !
		    val = null;
		} else {
		    // Get name of parameter for this value
		    StringSet s = paf.getValuesForParam(pafParam);
		    if (s.getElementCount() == 0) {
			stdlog_.debug("Value recognized as Paramformat, with 0 elements.");

			// No elements ! No match !
			val = null;
		    } else {
			// Grab first element
			val = s.getElementAt(0);
		    }
		}

		stdlog_.debug("PAF Param: " + pafParam + " has value: "
			+ val);
	    }
	    
	    // If we have a value, we should use it.
	    if (val != null && val.length() > 0) {
		rc = val.trim();
		break;
	    }

	    // If we have a current value, keep trying till we have a value,
	    // then break.
	    if (rc.length() > 0) {
		break;
	    }
	}

	return rc;
    }

    /**
     * Returns -1 for null or non-numeric input, which cannot be told apart from a parsed "-1".
     */
    public static int intFromString(String s) {
	int rc = -1;
	if (s != null) {
	    try {
		rc = Integer.parseInt(s);
	    } catch (NumberFormatException e) {
		rc = -1;
	    }
	}
	return rc;
    }

}
