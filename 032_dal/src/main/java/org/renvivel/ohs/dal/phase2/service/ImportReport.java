package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.utils.configuration.Configuration;

/**
 * Collects per-file results of an import and renders them as a text log; warnings are keyed by
 * file name.
 */
public class ImportReport {

	private Map<String, ImportWarning> impWarning;

	private Map<String, Vector<String>> namesMissing;

	private List<String> successImports;

	private List<String> successImportChildren;

	private boolean truncateReport = false;

	/**
	 * A second failure for the same file replaces the first message.
	 */
	private Map<String, String> failedImports = new Hashtable<String, String>();

	public ImportReport() {
		this.successImports = new ArrayList<String>();
		this.successImportChildren = new ArrayList<String>();
		this.truncateReport = false;
		this.impWarning = new Hashtable<String, ImportReport.ImportWarning>();
		this.namesMissing = new Hashtable<String, Vector<String>>();
	}

	public String getReport() {
		StringBuffer buf = new StringBuffer();

		// first add the header
		buf.append("IMPORT MESSAGE LOG " + TextUtils.currentISODateTime() + "(UT)\n\n");

		// add the summary
		buf.append("Successfully imported: " + successImports.size() + "\n");
		// Failures are counted per distinct file, while successes count every call, duplicates
		// included.
		buf.append("Failed imports: " + failedImports.keySet().size() + "\n");
		buf.append("\n");

		// add the successful imports
		for (String filename : successImports) {

			// Looking up warnings creates an empty entry as a side effect, so building the report
			// adds entries for files with no warnings.
			ImportWarning importWarning = getWarningsForFile(filename);
			if (importWarning.hasWarning()) {
				buf.append("\n\n" + filename + " was successfully imported but has the following warnings:\n");
				buf.append(importWarning.toString());
			}
		}

		for (String filename : successImportChildren) {

			ImportWarning importWarning = getWarningsForFile(filename);
			if (importWarning.hasWarning()) {
				buf.append("\n\nChild OB " + filename + " was successfully imported but has the following warnings:\n");
				buf.append(importWarning.toString());
			}
		}

		buf.append("\n");

		// add the failures
		if (!this.failedImports.isEmpty()) {
			buf.append("The following files failed:\n");
			// Hashtable key order is unspecified, so failures are not listed in the order they
			// were added.
			for (String filename : this.failedImports.keySet()) {
				// The description is appended directly after the file name with no separator or
				// newline, so callers must supply their own.
				buf.append(filename + failedImports.get(filename));
			}
		}

		// Nothing shown sets this flag, so the note appears only if it is changed elsewhere in
		// this class.
		if (this.truncateReport) {
			buf.append("Report > 300 lines further messages supressed\n");
		}

		return buf.toString();
	}

	/**
	 * One instance per imported file; each list or map holds one kind of warning.
	 */
	private class ImportWarning {

		// hashtable containing a list of templates with fixed params
		private Hashtable<String, Vector<String>> paramFixedList = new Hashtable<String, Vector<String>>();

		// hashtable containing a list of templates with missing parameters
		private Hashtable<String, Vector<String>> paramMissingList = new Hashtable<String, Vector<String>>();

		// hashtable containing a list of templates with duplicate params
		private Hashtable<String, Vector<String>> paramDuplicateList = new Hashtable<String, Vector<String>>();

		// list of templates not on the system
		private Vector<String> templateMissing = new Vector<String>();
		private Vector<String> templateAccess = new Vector<String>();

		// list of invalid attributes in the given paf file
		private Vector<String> invalidAttributes = new Vector<String>();

		// FCs not found
		private Vector<String> fcNotFound = new Vector<String>();
		// Vector of FC too big
		private Vector<String> tooBigFC = new Vector<String>();
		private Vector<String> tooManyFC = new Vector<String>();
		private Vector<String> duplicateNameFC = new Vector<String>();
		private Vector<String> duplicateContentsFC = new Vector<String>();

		// list of child obs not found;
		private Vector<String> childNotFound = new Vector<String>();

		// parameter files not found
		private Vector<String> paramFileMissing = new Vector<String>();

		/**
		 * @return True if the report indicates any errors/warnings
		 */
		public boolean hasWarning() {

			// Any single non-empty collection makes the file count as warned.
			if (templateAccess.size() > 0 || invalidAttributes.size() > 0
			    || templateMissing.size() > 0 || paramMissingList.size() > 0
			    || paramDuplicateList.size() > 0 || paramFixedList.size() > 0
			    || fcNotFound.size() > 0 || tooBigFC.size() > 0
			    || tooManyFC.size() > 0 || duplicateNameFC.size() > 0
			    || duplicateContentsFC.size() > 0 || paramFileMissing.size() > 0 || childNotFound.size() > 0) {
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Sections are written in a fixed order, read errors first and child OBs last; sections
		 * with no entries print nothing.
		 */
		@Override
		public String toString() {

			StringBuffer buf = new StringBuffer();

			// handle read permission problems
			templateReadError(buf);

			// deals with missing tsfs
			templateMissingError(buf);

			// handle listing FCs that could not be found
			fcFoundError(buf);

			// handle listing FCs that are too big
			fcTooBigError(buf);

			// the files removed from the tail
			fcTooManyError(buf);

			// duplicate name Error
			duplicateFCNameError(buf);

			// duplicate content Error
			fcDuplicateContentsError(buf);

			// deal with missing params
			paramMissingError(buf);

			// deal with unmodifiable param changes
			paramFixedError(buf);

			// deal with duplicate parameters
			paramDuplicateError(buf);

			// deal with the invalid attributes
			invalidAttributeErrors(buf);

			// deal with files not found
			paramFileNotFoundError(buf);

			// deal with child ob not found
			childNotFoundError(buf);

			return buf.toString();
		}

		/**
		 * Lists all the invalid attributes, @see #addWarningInvalidAttribute
		 * 
		 * @param buf
		 */
		private void invalidAttributeErrors(StringBuffer buf) {
			for (int i = 0; i < invalidAttributes.size(); i++) {
				buf.append(invalidAttributes.elementAt(i));
				buf.append("\n");
			}
		}

		/**
		 * @param buf
		 */
		private void paramDuplicateError(StringBuffer buf) {
			// Templates come out in Hashtable key order, which is not insertion order.
			Enumeration<String> tmplDuplicateKey = paramDuplicateList.keys();
			while (tmplDuplicateKey.hasMoreElements()) {
				String tmplName = tmplDuplicateKey.nextElement();
				buf.append("Warning the following parameters were duplicated in "
				           + tmplName + "\n");
				buf.append("last value will be used");
				buf.append("\n");
				Vector<String> warning = paramDuplicateList.get(tmplName);
				for (int i = 0; i < warning.size(); i++) {
					buf.append(warning.elementAt(i) + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void paramFixedError(StringBuffer buf) {
			Enumeration<String> tmplFixedKey = paramFixedList.keys();
			while (tmplFixedKey.hasMoreElements()) {
				String tmplName = tmplFixedKey.nextElement();
				buf.append("Warning the following parameters were not imported for "
				           + tmplName + "\n");
				buf.append("because their values are fixed and cannot be edited:");
				buf.append("\n");
				Vector<String> warning = paramFixedList.get(tmplName);
				for (int i = 0; i < warning.size(); i++) {
					buf.append(warning.elementAt(i) + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void paramMissingError(StringBuffer buf) {
			Enumeration<String> tmplKey = paramMissingList.keys();
			while (tmplKey.hasMoreElements()) {
				String tmplName = tmplKey.nextElement();
				buf.append("Warning the following parameters were not imported for "
				           + tmplName);
				buf.append("\n");
				Vector<String> warning = paramMissingList.get(tmplName);
				for (int i = 0; i < warning.size(); i++) {
					buf.append(warning.elementAt(i) + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void fcDuplicateContentsError(StringBuffer buf) {
			if (duplicateContentsFC.size() > 0) {
				buf.append("The following FindingCharts could not be imported ");
				buf.append("because associated a finding chart with the same contents already exits\n");
				for (int i = 0; i < duplicateContentsFC.size(); i++) {
					buf.append(duplicateContentsFC.elementAt(i)
					           + " not found" + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void duplicateFCNameError(StringBuffer buf) {
			if (duplicateNameFC.size() > 0) {
				buf.append("The following FindingCharts could not be imported ");
				buf.append("because associated a finding chart with the same name already exits\n");
				for (int i = 0; i < duplicateNameFC.size(); i++) {
					buf.append(duplicateNameFC.elementAt(i) + " not found"
					           + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void fcTooManyError(StringBuffer buf) {
			// The limit is read only for the message text; the default is 5 when not configured.
			int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();
			if (tooManyFC.size() > 0) {
				buf.append("The following FindingCharts could not be imported ");
				buf.append("because the number of finding charts attached would have exceeded the maximum "
				           + maxFCharts + "\n");
				for (int i = 0; i < tooManyFC.size(); i++) {
					buf.append(tooManyFC.elementAt(i) + " not found" + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void fcTooBigError(StringBuffer buf) {
			// Default limit is 1048576, i.e. 1024 x 1024 bytes.
			int maxFCSize = Configuration.getIntParam("MAX_FCHARTS_SIZE",
			                                          1048576).getValue();
			if (tooBigFC.size() > 0) {
				buf.append("The following FindingCharts could not be imported ");
				buf.append("because their size exceeds the maximum limit of "
				           + maxFCSize + "\n");
				for (int i = 0; i < tooBigFC.size(); i++) {
					buf.append(tooBigFC.elementAt(i) + " too big" + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void fcFoundError(StringBuffer buf) {
			if (fcNotFound.size() > 0) {
				buf.append("The following FindingCharts could not be imported ");
				buf.append("because associated files no longer exist\n");
				for (int i = 0; i < fcNotFound.size(); i++) {
					buf.append(fcNotFound.elementAt(i) + " not found" + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void paramFileNotFoundError(StringBuffer buf) {
			if (paramFileMissing.size() > 0) {
				// This heading has no trailing newline, so the first name follows on the same
				// line.
				buf.append("The Parameter file associated no longer exist ");
				for (int i = 0; i < paramFileMissing.size(); i++) {
					buf.append(paramFileMissing.elementAt(i) + " not found"
					           + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void templateMissingError(StringBuffer buf) {
			if (this.templateMissing.size() > 0) {
				buf.append("The following templates could not be imported ");
				buf.append("because associated tsfs no longer exist\n");
				for (int i = 0; i < templateMissing.size(); i++) {
					buf.append(templateMissing.elementAt(i) + " not found"
					           + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void templateReadError(StringBuffer buf) {
			if (this.templateAccess.size() > 0) {
				buf.append("The following templates could not be imported ");
				buf.append("because associated tsf do not have read permissions\n");
				for (int i = 0; i < templateAccess.size(); i++) {
					buf.append(templateAccess.elementAt(i)
					           + " no read permissions" + "\n");
				}
			}
		}

		/**
		 * @param buf
		 */
		private void childNotFoundError(StringBuffer buf) {
			if (childNotFound.size() > 0) {
				// Names are space-separated with .obx added and no final newline.
				buf.append("Child OBs missing: ");
				for (int i = 0; i < childNotFound.size(); i++) {
					buf.append(childNotFound.elementAt(i) + ".obx ");
				}
			}
		}
	}

	/**
	 * return the Warnings object specific to the file, if none found creates
	 * new object
	 * 
	 * @param file
	 * @return
	 */
	private ImportWarning getWarningsForFile(String file) {
		// Always returns an entry, never null; the new one is stored so later adds go to the same
		// object.
		ImportWarning importWarning = impWarning.get(file);
		if (importWarning == null) {
			importWarning = new ImportWarning();
			impWarning.put(file, importWarning);
		}
		return importWarning;
	}

	/**
	 * Add a new failed import to the report - something is wrong with file
	 * itself most probably cannot import the impexExportObj
	 * 
	 * @param file
	 *            name of the impexExportObj which gave the errror
	 * @param string
	 *            description of the problem
	 */
	public void addFailedImport(String file, String string) {
		this.failedImports.put(file, string);
	}

	/**
	 * Add a new warning to the report - somehting wrong with the tsf related to
	 * the impexExportObj need to check if it is correct to have a string
	 * representing the attribute which is worong or an integer code
	 * 
	 * @param file
	 *            name of the impexExportObj which gave the errror
	 * @param string
	 *            description of the problem
	 */
	public void addWarningInvalidAttribute(String file, String string) {
		getWarningsForFile(file).invalidAttributes.add(string);
	}

	/**
	 * Add a missing parameter value this parameter not found for the impexExportObj orginal value used
	 * - will alter the SetValue
	 * 
	 * @param file
	 *            name of the impexExportObj
	 * @param templateName
	 *            name of the template
	 * @param params
	 *            holder object containing the missing params
	 */
	public void addMissingParams(String file, String templateName,
	                             Vector<String> params) {
		// Replaces any earlier list stored for the same template in this file rather than merging.
		getWarningsForFile(file).paramMissingList.put(templateName, params);
	}

	/**
	 * Add a fixed parameter value, a parameter value trying to be set on a template to a value which is
	 * fixed
	 * 
	 * @param file
	 *            name of the impexExportObj
	 * @param templateName
	 *            name of the template
	 * @param params
	 *            holder object containing the fixed params
	 */
	public void addFixedParams(String file, String templateName,
	                           Vector<String> params) {
		// Replaces any earlier list for the same template.
		getWarningsForFile(file).paramFixedList.put(templateName, params);
	}

	/**
	 * Add a list of duplicate parameter values, a duplicate parameter are simply ignored,
	 * last value used
	 * 
	 * @param file
	 *            name of the impexExportObj
	 * @param templateName
	 *            name of the template
	 * @param params
	 *            holder object containing the duplicate params
	 */
	public void addDuplicateParams(String file, String templateName,
	                               Vector<String> params) {
		// Replaces any earlier list for the same template.
		getWarningsForFile(file).paramDuplicateList.put(templateName, params);
	}

	/**
	 * Add a tsf missing, the tsf associated with the impexExportObj is missing
	 * 
	 * @param file
	 *            name of the impexExportObj
	 * @param templateName
	 *            name of the tsf
	 */
	public void addWarningTemplateMissing(String file, String templateName) {
		getWarningsForFile(file).templateMissing.add(templateName);
	}

	/**
	 * Add a parameter file missing
	 * 
	 * @param file
	 *            name of the impexExportObj
	 * @param fileName
	 *            name of the paramFile missing
	 */
	public void addWarningParameterFileMissing(String file, String fileName) {
		getWarningsForFile(file).paramFileMissing.add(fileName);
	}

	/**
	 * The number of fcharts attached to the impexExportObj exceeds the maximum, some FC were
	 * removed from the tail end to comply with the limit. As soon as the limit
	 * is reached the following FC are removed also.
	 * 
	 * @param file
	 * @param fcName
	 */
	public void addWarningTooManyFC(String file, String fcName) {
		getWarningsForFile(file).tooManyFC.add(fcName);
	}

	/**
	 * A finding chart is not found on filesystem for the moment only the file
	 * name is given can update if required
	 * 
	 * @param file
	 *            name of the impexExportObj which gave the errror
	 * @param name
	 *            name of the fcFile
	 */
	public void addWarningFCNotFound(String file, String name) {
		getWarningsForFile(file).fcNotFound.add(name);
	}

	/**
	 * A FC with the same name already exists with the same name. impexExportObj cannot be attached
	 * to the impexExportObj, fc will not be imported into the system
	 * 
	 * @param file
	 *            name of the impexExportObj which gave the errror
	 * @param fcName
	 *            name of the fcFile
	 */
	public void addWarningDuplicateNameFC(String file, String fcName) {
		getWarningsForFile(file).duplicateNameFC.add(fcName);
	}

	/**
	 * add the a fc which is too big to be associated with the file
	 * 
	 * @param file
	 * @param fcName
	 */
	public void addWarningFCTooBig(String file, String fcName) {
		getWarningsForFile(file).tooBigFC.add(fcName);
	}

	/**
	 * add the name of a FC which was not imported because it was missing the
	 * name
	 * 
	 * @param file
	 * @param string
	 */
	public void addNameMissing(String file, String string) {

		// A new Vector is not stored by the lookup, so the put below is what records it.
		Vector<String> names = getNamesMissingForFile(file);

		names.add(string);
		namesMissing.put(file, names);
	}

	/**
	 * Add a paf filename to a list of child observations which could not be
	 * found.
	 * 
	 * @param file
	 *            parent ob filename
	 * @param childName
	 *            name of the child ob
	 */
	public void addChildNotFound(String file, String childName) {
		getWarningsForFile(file).childNotFound.add(childName);
	}

	/**
	 * Unlike getWarningsForFile, this does not store the new empty Vector, so it works as a read
	 * with no side effect.
	 */
	private Vector<String> getNamesMissingForFile(String file) {
		Vector<String> names = namesMissing.get(file);

		if (names == null) {
			names = new Vector<String>();
		}
		return names;
	}

	/**
	 * Checks if a template with the specified name was not found.
	 * 
	 * @param file
	 * @param templateName
	 * @return
	 */
	public boolean isTemplateMissing(String file, String templateName) {
		// Has the side effect of creating an empty warning entry for the file.
		return getWarningsForFile(file).templateMissing.contains(templateName);
	}

	/**
	 * The list of duplicated parameters for the particular template name
	 * 
	 * @param file
	 *            name of the impexExportObj file
	 * @param templateName
	 *            name of the tmpl which has the parameter
	 * @return vector of strings - containing the parameter names
	 */
	public Vector<String> getDuplicateParams(String file, String templateName) {
		// Returns null when no duplicates were recorded for the template.
		return getWarningsForFile(file).paramDuplicateList.get(templateName);

	}

	/**
	 * the list of fixed parameters for the particular template name
	 * 
	 * @param file
	 *            name of the impexExportObj file
	 * @param templateName
	 *            name of the tmpl which has the parameter
	 * @return vector of strings - containing the parameter names
	 */
	public Vector<String> getFixedParams(String file, String templateName) {
		// Returns null when nothing was recorded for the template.
		return getWarningsForFile(file).paramFixedList.get(templateName);
	}

	/**
	 * The list of missing parameters for the particular template name
	 * 
	 * @param file
	 *            name of the impexExportObj file
	 * @param templateName
	 *            name of the tmpl which has the parameter
	 * @return vector of strings - containing the parameter names
	 */
	public Vector<String> getMissingParams(String file, String templateName) {
		// Returns null when nothing was recorded for the template.
		return getWarningsForFile(file).paramMissingList.get(templateName);
	}

	/**
	 * All the fcharts where the name of the fc is missing
	 * 
	 * @param file
	 * @return
	 */
	public Vector<String> getNamesMissing(String file) {
		// Returns an empty Vector, not null, when nothing was recorded; adding to it does not
		// change the report.
		return getNamesMissingForFile(file);
	}

	/**
	 * Populate the successImport field
	 * 
	 * @param file
	 */
	public void addSuccessfullImport(String file) {
		this.successImports.add(file);
	}

	/**
	 * Populate the successImport field pertaining to child imports
	 * 
	 * @param file
	 */
	public void addSuccessfullImportChild(String file) {
		this.successImportChildren.add(file);
	}

	/**
	 * Checks if any import operation which failed to import.
	 * 
	 * @return true if there is at least 1 failed import report
	 */
	public boolean hasFailedImports() {
		if (failedImports.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "ImportReport [impWarning=" + impWarning + ", namesMissing="
		       + namesMissing + ", successImports=" + successImports
		       + ", successImportChildren=" + successImportChildren
		       + ", truncateReport=" + truncateReport + ", failedImports="
		       + failedImports + "]";
	}
}
