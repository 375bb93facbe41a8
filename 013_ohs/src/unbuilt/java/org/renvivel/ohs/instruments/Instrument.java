/*
 * Loads an instrument description from a PAF-format summary file in a template directory and gives
 * callers its name, telescope, version, modes and keyword values. Construction runs init, which
 * parses the file and stops early on compile errors or missing PAF lines. Otherwise it sorts the
 * identifiers into scalar fields and a lookup table, checks the directory, and reads XML-schema
 * metadata for constraints plus the optional readme and comments configs. Template summaries are
 * cached in a serialized summary.idx: initIndexFile decides whether writeIndexFile must rebuild it
 * from the .tsf files, then loads it with readIndexFile. setMandatoryKeywordsMissing and
 * setManadatoryValues must run before getCriticalStatus and toEngString can report those gaps.
 */
package org.renvivel.ohs.instruments;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ExtFileList;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.xml.sax.InputSource;

public class Instrument {

    private final static String rcsid = 
      "$Id: Instrument.java,v 1.53 2005/10/24 14:01:49 devuser Exp $";

    /**
     * Identifiers that setManadatoryValues looks for in the parsed file; each one absent from the
     * identifier vector is appended to mandatoryValuesMissing_.
     */
    private static final String[] mandatoryInstrumentValues = {"PAF.TYPE",
                                                               "PAF.NAME"};

    private static Logger stdlog_ = Logger.getLogger(org.renvivel.ohs.instruments.Instrument.class);
    public final static String[] instrumentTypes = {"science", "calib", "test"};
    protected PafFile pafFile_;
    private int numRecords;
    private String instrumentFile_;
    /**
     * Modification time of the instrument file, taken at the start of each init; refreshRequired
     * compares the current time on disk against it.
     */
    private long lastModified_;
    private String instrumentName_;
    private String version_;
    /**
     * Stays -1 while no VERSION was read or it could not be parsed as a float; hasValidVersion
     * treats any value of zero or more as valid.
     */
    private float versionNumber_ = -1;
    private String telescopeName_;
    private String tsfDirectory_;
    private String modes_[] = null;
    private String templateNames_[] = null;
    /**
     * Starts empty, so hasInvalidTemplates reports true until an index with at least one record
     * has been read or a list has been set.
     */
    private TemplateSignatureSummary[] templateSummaryList_ = new TemplateSignatureSummary[0];
    /**
     * Every identifier kept by setValuesFromIdentifierList, in file order, including ALIAS entries
     * that the lookup table leaves out.
     */
    private PafData[] instrumentData_;
    private String fileType_;
    /**
     * Maps identifier to its PafData for quick lookup. ALIAS identifiers are excluded, so
     * getInstrumentRange resolves an alias to its base key before reading this table.
     */
    private Hashtable instrumentValues_;
    private String[] pafLinesMissing_;
    /**
     * Set when initIndexFile finds the index stale but cannot write to the directory; the stale
     * index is still read.
     */
    private boolean indexOutOfDate_ = false;
    private String labelInstComment;
    private boolean instComments = false;
    private InstrumentConstraintConfig[] csConfList;

    private InstrumentConstraintConfig[] readmeConfList;

    /**
     * File names of the .tsf templates whose metadata was null or critical during the last
     * completed writeIndexFile.
     */
    private String[] tmplErrList_ = new String[0];
    /**
     * Appended to by setMandatoryKeywordsMissing and never cleared, so calling it twice records
     * each missing keyword twice.
     */
    private Vector mandatoryKeywordsMissing_ = new Vector();
    private Vector mandatoryValuesMissing_ = new Vector();
    private String compileErrorMsg_;
    
    public Instrument(String tsfDirectory) throws IOException,
            IllegalArgumentException {
        // Uses default.isf inside the given directory; for the directory "tsf/x" the file is
        // "tsf/x/default.isf", joined with the platform separator.
        this(tsfDirectory, tsfDirectory + File.separator + "default.isf");
    }
 
    public Instrument(String tsfDirectory, String instrumentFile) throws IOException,
            IllegalArgumentException {

        // Both paths must be set before init, which reads them to locate the file and the metadata
        // subdirectories.
        instrumentFile_ = instrumentFile;
        tsfDirectory_ = tsfDirectory;
        init();
    }
    /**
     * Parses the instrument file and rebuilds derived state. The timestamp and a fresh table are
     * set first; a compile error or missing PAF lines then returns quietly, leaving name, type and
     * metadata from any previous run in place. Only after the identifiers are stored is the
     * directory checked, so a bad directory throws after the name and version have already
     * changed.
     */
    private void init() throws IOException, IllegalArgumentException {
        
        File instrumentFileHandle = new File(instrumentFile_);
        // Taken before parsing, so a later change to the file is seen by refreshRequired even if
        // this parse fails.
        lastModified_ = instrumentFileHandle.lastModified();
        pafFile_ = new PafFile(instrumentFile_);
        // Replaced on every call, so keys from an earlier load do not survive; after an early
        // return it stays empty.
        instrumentValues_ = new Hashtable();
        compileErrorMsg_ = pafFile_.getCompileErrorMsg();
        // Such a file is not processed further; getCriticalStatus and toEngString report the
        // message instead of throwing.
        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {
            return;
        }
        pafLinesMissing_ = pafFile_.getPafLinesMissing();
        if (pafLinesMissing_ != null && pafLinesMissing_.length > 0) {
            return;
        }
        instrumentName_ = pafFile_.getPafName();
        fileType_ = pafFile_.getPafType();
        setValuesFromIdentifierList();

        File dir = new File(tsfDirectory_);
        // A missing directory raises IllegalArgumentException and an unreadable one raises
        // IOException; refreshInstrument catches both.
        if (dir == null || !dir.isDirectory()) {

            throw new IllegalArgumentException("No Such Directory " + tsfDirectory_);
        }
        if (!dir.canRead()) {
            throw new java.io.IOException("No read access righs to directory " + tsfDirectory_);
        }
        // The constraint schema is required and throws FileNotFoundException when absent from both
        // search paths; readme and comments data are skipped when their files do not exist.
        initConstraintMetaData();
        initReadmeMetaData();
        initCommentsMetaFile();

    }
    public boolean hasReadmeData() {

        // True once readme.xsd has been read by some init; a later init without the file does not
        // clear the list.
        if (readmeConfList != null) {
            return true;
        }

        return false;
    }
    private void initReadmeMetaData() throws IOException {

        File f = initReadmeMetaFile();
        // A missing readme schema is not an error; readmeConfList simply keeps its current value.
        if(!f.exists()) return;
        readmeConfList = initMetaData(f,"Readme");
    }
    private void initConstraintMetaData() throws IOException {

        File f = initConstraintMetaFile();
        csConfList = initMetaData(f,"Constraints");
    }
    /**
     * Reads the schema file and builds one config entry for each complex
     * property of the given root element.
     */
    private InstrumentConstraintConfig[] initMetaData(File f, String rootElementName) throws IOException {
        
        SchemaReader reader = new SchemaReader(new InputSource(f
                .getAbsolutePath()));

        // The whole schema is read before use; a parse failure propagates out of the reader and
        // init.
        Schema s = reader.read();

        // The root is looked up by the given name, "Constraints" or "Readme" here; the schema must
        // declare it, because its type is read without a null check.
        ElementDecl rootElement = s.getElementDecl(rootElementName);

        Enumeration simpleTypes = s.getSimpleTypes();

        // Indexes every top-level simple type by name, so each property's TypeInfo type can be
        // resolved below to its facets.
        HashMap map = new HashMap();
        while (simpleTypes.hasMoreElements()) {

            SimpleType sType = (SimpleType) simpleTypes.nextElement();

            map.put(sType.getName(), sType);
        }

        Vector vec = new Vector();
        rootElement.getName();

        XMLType type = rootElement.getType();
        // Only a complex root yields entries; any other root type produces an empty array.
        if (type instanceof ComplexType) {

            ComplexType ct = (ComplexType) type;

            // The root's content is walked as groups, and each group's enumeration yields the
            // element declarations that become properties.
            Enumeration en = ct.enumerate();
            while (en.hasMoreElements()) {

                Group grp = (Group) en.nextElement();

                Enumeration erm = grp.enumerate();
                while (erm.hasMoreElements()) {

                    InstrumentConstraintConfig insConfig = new InstrumentConstraintConfig();

                    ElementDecl decl = (ElementDecl) erm.nextElement();

                    XMLType type1 = decl.getType();
                    // A config is built for every element, but only those with a complex type are
                    // filled in and kept.
                    if (type1 instanceof ComplexType) {

                        ComplexType ctProp = (ComplexType) type1;
                        insConfig.setName(decl.getName());
                        // Each complex property must declare a TypeInfo child, since its type is
                        // read without a null check.
                        ElementDecl elemProp = ctProp
                                .getElementDecl("TypeInfo");

                        XMLType propType = elemProp.getType();
                        // The base type is recorded only when the TypeInfo type derives from
                        // another type.
                        if (propType.getBaseType() != null) {
                            String baseName = propType.getBaseType().getName();
                            insConfig.getMetaData().setBaseType(baseName);
                        }

                        insConfig.getMetaData().setDefaultValue(
                                elemProp.getDefaultValue());

                        String typeName = propType.getName();

                        // The TypeInfo type name must match a top-level named simple type of the
                        // schema, because its facets are read from the resolved entry.
                        SimpleType simpleType = (SimpleType) map.get(typeName);

                        Enumeration facets = simpleType.getFacets();

                        Vector allowedValues = new Vector();
                        // Enumeration facets are collected into allowedValues while every other
                        // facet sets a bound or pattern directly on the metadata.
                        while (facets.hasMoreElements()) {

                            Facet facet = (Facet) facets.nextElement();

                            setMetaInfo(insConfig, facet, allowedValues);

                        }
                        // Becomes an empty array when the type has no enumeration facets.
                        String[] setValues = new String[allowedValues.size()];
                        allowedValues.copyInto(setValues);
                        insConfig.getMetaData().setAllowedValues(setValues);

                        // Labels, tooltip, database and PAF mappings and flags come from the
                        // property's own child elements.
                        setInstConfig(insConfig, ctProp);

                        vec.addElement(insConfig);
                    }
                }
            }
        }

        // Entries keep the schema's declaration order, which getCsProps preserves.
        InstrumentConstraintConfig[] confList = new InstrumentConstraintConfig[vec
                .size()];
        vec.copyInto(confList);
        return confList;
    }

    private void initCommentsMetaFile() throws FileNotFoundException,
            IOException {

        // The comments config is optional and lives at <tsf>/comments/comments.cf.
        File f = new File(tsfDirectory_ + File.separator + "comments"
                + File.separator + "comments.cf");
        if (!f.exists()) {
            return;
        }

        PafFile pfile = new PafFile(f.getAbsolutePath());
        labelInstComment = pfile.getValueForKeyword("INST.LABEL");

        // Only a non-empty INST.LABEL turns instComments on; nothing here turns it off again.
        if (labelInstComment != null && labelInstComment.length() > 0) {
            instComments = true;
        }
    }

    private File initConstraintMetaFile() throws FileNotFoundException {

        File f = new File(tsfDirectory_ + File.separator + "constraints"
                + File.separator + "constraints.xsd");
        if(!f.exists()) {
            f = new File("config" + File.separator + "constraints.xsd");
        }

        if (!f.exists()) {
            throw new FileNotFoundException("Constraint file unavailable");
        }
 
        return f;
    }

    private File initReadmeMetaFile() throws FileNotFoundException {

        // Returns the path without checking it; initReadmeMetaData tests existence itself.
        File f = new File(tsfDirectory_ + File.separator + "readme"
                + File.separator + "readme.xsd");
       
        return f;
    }

    private void setInstConfig(InstrumentConstraintConfig insConfig,
            ComplexType ctProp) {

        // Labels is required, since its fixed value is read without a null check; every other
        // child below is optional.
        ElementDecl decl = ctProp.getElementDecl("Labels");
        insConfig.setLabel(decl.getFixedValue());

        decl = ctProp.getElementDecl("ToolTip");
        if (decl != null) {
            insConfig.setToolTip(decl.getFixedValue());
        }

        decl = ctProp.getElementDecl("TypeInfo");
        if (decl != null) {
            // The supertype is the name of the TypeInfo element's type, the same name used to look
            // up its facets.
            insConfig.setSuperType(decl.getType().getName());
        }

        decl = ctProp.getElementDecl("DBCOLUMN");
        if (decl != null) {
            insConfig.setDbColumn(decl.getFixedValue());
        }
        decl = ctProp.getElementDecl("FKCOLUMN");
        if (decl != null) {

            insConfig.setFkColumn(decl.getFixedValue());
        }
        decl = ctProp.getElementDecl("FKTABLE");
        if (decl != null) {
            insConfig.setFkTable(decl.getFixedValue());
        }
        decl = ctProp.getElementDecl("PAFKEYWORD");
        if (decl != null) {
            insConfig.setPafKeyword(decl.getFixedValue());
        }
        decl = ctProp.getElementDecl("compulsory");
        if (decl != null) {
            String boolStr = decl.getFixedValue();
            // The flag is set only for the exact fixed value "true"; any other value leaves it
            // unchanged.
            if (boolStr.equals("true")) {
                insConfig.setCompulsory(true);
            }
        }

        decl = ctProp.getElementDecl("isProperty");
        if (decl != null) {
            String boolStr = decl.getFixedValue();
            if (boolStr.equals("true")) {
                insConfig.setProperty(true);
            }
        }

    }

    /**
     * Maps one facet onto the metadata by exact name. Numeric facets are parsed as Double, and
     * lengths are truncated to int, so "10" becomes 10.0 and then 10. Enumeration values go into
     * the caller's vector. Unrecognised facet names are ignored.
     */
    private void setMetaInfo(InstrumentConstraintConfig insConfig, Facet facet,
            Vector allowedValues) {

        if (facet.getName().equals("minInclusive")) {

            insConfig.getMetaData().setMinInclusive(new Double(facet.getValue()));
        }
        if (facet.getName().equals("maxInclusive")) {
            insConfig.getMetaData().setMaxInclusive(new Double(facet.getValue()));
        }
        if (facet.getName().equals("maxLength")) {
            insConfig.getMetaData().setMaxLength(
                    new Double(facet.getValue()).intValue());
        }
        if (facet.getName().equals("minLength")) {
            insConfig.getMetaData().setMinLength(
                    new Double(facet.getValue()).intValue());
        }
        if (facet.getName().equals("pattern")) {
            insConfig.getMetaData().setPattern(facet.getValue());
        }

        if (facet.getName().equals("enumeration")) {

            allowedValues.addElement(facet.getValue());
        }
    }

    /**
     * Any difference counts, earlier or later. File.lastModified returns 0 for a missing file, so
     * deleting a file that existed at load time also requests a refresh.
     */
    public boolean refreshRequired() {

        File instrumentFileHandle = new File(instrumentFile_);
        long lastMod = instrumentFileHandle.lastModified();

        return (lastMod != lastModified_);
    }

    // Remove the instrument if there is a corrupt ISF file
    public boolean refreshInstrument() {

        // Name and version are captured before init can overwrite them, so removal uses the key
        // the instrument was registered under.
        String instrument = getInstrumentName();
        float version = getVersionNumber();

        boolean rc = true;
        try {
            // Only thrown errors count as failure; a compile error or missing PAF lines returns
            // normally and keeps the instrument in the list.
            init();
            rc = true;
        } catch (IOException e1) {
            rc = false;
        } catch (IllegalArgumentException e2) {
            rc = false;
        }
        if (!rc) {
            InstrumentList.getInstance().removeInstrument(instrument, version);
        }

        return rc;
    }

    public boolean isIndexOutOfDate() {

        return indexOutOfDate_;
    }

    /**
     * Templates count as invalid when any failed during the last index build or when no summary is
     * loaded at all; each error is logged first.
     */
    public boolean hasInvalidTemplates() {

        for (int i = 0; i < tmplErrList_.length; i++) {
            this.stdlog_.debug("MIPS error: " + i + " " + tmplErrList_[i]);
        }

        if (tmplErrList_.length > 0 || templateSummaryList_.length <= 0) {
            return true;
        }
        return false;
    }

    public boolean hasExecTimeCalc() {

        // Execution-time calculation is available only when an exectime subdirectory holds at
        // least one .tcl file.
        File execFile = new File(tsfDirectory_ + File.separator + "exectime");
        if (execFile.exists() && execFile.isDirectory()) {

            stdlog_.debug("Directory  " + execFile);
            ExtFileList filter = new ExtFileList(execFile.getAbsolutePath(),
                    ".tcl");
            String[] fileList = filter.getFileList();
            if (fileList.length > 0) {
                stdlog_.debug("Filelist > 0");
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds summary.idx when it is missing, older than the directory, or older than any .tsf
     * file. For example, an index stamped 100 in a directory stamped 90 is still rebuilt if one
     * template is stamped 120. When a rebuild is due but the directory is not writable, the flag
     * is set and the old index is read anyway. readIndexFile always runs, and it logs rather than
     * throws when no index exists.
     */
    public void initIndexFile() throws IOException {

        String fileName;
        File dir = new File(tsfDirectory_);

        boolean reindex = false;
        fileName = tsfDirectory_ + File.separator + "summary.idx";

        File f = new File(fileName);
        if (f.exists()) {
            // A directory's own timestamp changes when entries are added, removed or renamed, so
            // an index older than it may miss templates.
            if (f.lastModified() >= dir.lastModified()) {

                // Check if tsf file modification date greater than that of idx
                // file.
                ExtFileList filter = new ExtFileList(tsfDirectory_, ".tsf");

                File[] fileHandles = filter.getFileHandles();
                for (int i = 0; i < fileHandles.length; i++) {
                    if ((fileHandles[i]).lastModified() > f.lastModified()) {
                        reindex = true;
                    }
                }
            }
            else {
                reindex = true;
            }
        }
        else {
            reindex = true;
        }
        if (reindex) {
            if (dir.canWrite()) {
                writeIndexFile(fileName);
            }
            else {
                indexOutOfDate_ = true;
            }
        }
        readIndexFile(tsfDirectory_ + File.separator + "summary.idx");
    }

    public void setMandatoryKeywordsMissing() {

        // Relies on the identifier vector of the already parsed file; each absent keyword is
        // appended to the shared vector.
        Vector idList = pafFile_.getIdVector();

        if (!containsIdentifier(idList, "TELESCOPE")) {
            mandatoryKeywordsMissing_.addElement("TELESCOPE");
        }
        if (!containsIdentifier(idList, "VERSION")) {
            mandatoryKeywordsMissing_.addElement("VERSION");
        }
    }

    public boolean isValidFileType() {

        // A null type is invalid; otherwise only the two exact strings below are accepted.
        if (fileType_ == null || fileType_.length() < 0) {

            return false;
        }

        if (fileType_.equals("Instrument Summary")
                || fileType_.equals("Instrument Summmary")) {

            return true;
        }

        return false;
    }

    /**
     * Appends each entry of mandatoryInstrumentValues that the parsed file lacks; repeated calls
     * append again.
     */
    public void setManadatoryValues() {

        Vector idList = pafFile_.getIdVector();

        for (int i = 0; i < mandatoryInstrumentValues.length; i++) {

            if (!containsIdentifier(idList, mandatoryInstrumentValues[i])) {
                mandatoryValuesMissing_.addElement(mandatoryInstrumentValues[i]);
            }
        }
    }

    /**
     * Matches identifiers exactly and skips null entries in the vector.
     */
    private static boolean containsIdentifier(Vector idList, String id) {
        for (int i = 0; i < idList.size(); i++) {
            PafData data = (PafData) idList.elementAt(i);
            if (data != null && id.equals(data.getIdentifier()))
                return true;
        }
        return false;
    }

    /**
     * Checks, in order, a compile message, missing PAF lines, and then the recorded keyword and
     * value gaps and the file type. The last group is filled only after the two set methods have
     * run.
     */
    public boolean getCriticalStatus() {

        if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0) {

            return true;
        }
        else if (pafLinesMissing_ != null
                && pafLinesMissing_.length > 0)

        {

            return true;
        }
        else if (mandatoryValuesMissing_.size() > 0
                || mandatoryKeywordsMissing_.size() > 0
                || !isValidFileType() || pafLinesMissing_.length > 0)

        {
            return true;
        }

        return false;
    }

    /**
     * Returns false when at least one value was recorded as missing and true when none was.
     */
    public boolean mandatoryValuesMissing() {

        if (mandatoryValuesMissing_.size() > 0) {

            return false;
        }

        return true;
    }

    /**
     * Returns false when at least one keyword was recorded as missing and true when none was.
     */
    public boolean mandatoryKeywordsMissing() {

        if (mandatoryKeywordsMissing_.size() > 0) {

            return false;
        }

        return true;
    }

    public boolean isValidInstrumentName() {
        // Only the exact name "Instrument Summary" passes.
        if (!instrumentName_.equals("Instrument Summary")) {
            return false;
        }

        return true;
    }

    public PafFile getPafFile() {
        return pafFile_;
    }

    public String[] getPafLinesMissing() {

        return pafFile_.getPafLinesMissing();
    }

    public boolean hasMasks() {

        return false;
    }

    public String queryComponent(String componentName) {

        pafFile_.getIdentifierList();

        // Scans every stored entry, aliases included, and returns the value of the first exact
        // identifier match, or null.
        for (int i = 0; i < instrumentData_.length; i++) {

            String s = instrumentData_[i].getIdentifier();

            if (s.equals(componentName)) {
                return instrumentData_[i].getValue();
            }
        }
        return null;
    }

    /**
     * Finds the key behind a range function and returns its stored value. An entry matches when
     * its identifier equals rangeFunction, or its value equals rangeFunction or "rangeFunction
     * mode". For a value match on an identifier ending in ALIAS, the last dotted segment is
     * dropped. For example, "DET.WIN.ALIAS" with value "getRange FAST", called with ("getRange",
     * "FAST"), resolves to "DET.WIN" and returns that entry's value. The result is null when
     * nothing matches or the key is not in the table.
     */
    public String getInstrumentRange(String rangeFunction, String mode) {

        boolean found = false;
        String id = null;
        String rangeFuncMode = null;
        int size = instrumentData_.length;

        // The combined "function mode" form is tried only for a non-empty mode.
        if (mode != null && mode.length() > 0) {

            rangeFuncMode = rangeFunction + " " + mode;
        }
        for (int i = 0; i < size; i++) {
            String value = instrumentData_[i].getValue();
            id = instrumentData_[i].getIdentifier();

            if (id.equals(rangeFunction)) {
                found = true;
                break;
            }
            if (value != null && value.length() > 0) {
                if (value.equals(rangeFunction)) {
                    found = true;
                }

                else if (rangeFuncMode != null
                        && value.equals(rangeFuncMode)) {
                    found = true;
                }

                // Alias entries are absent from instrumentValues_, so the base identifier is
                // needed for the lookup below.
                if (id.endsWith("ALIAS")) {
                    int lastIndex = id.lastIndexOf('.');
                    id = id.substring(0, lastIndex);
                }
                if (found) {
                    break;
                }

            }
        }
        if (found) {
            PafData paf = (PafData) (instrumentValues_.get(id));

            if (paf != null) {
                return paf.getValue();
            }

        }

        return null;
    }

    public String[] getModes() {
        return modes_;
    }

    public String getInstrumentName() {
        return instrumentName_;
    }

    public String getTSFDirectory() {
        return tsfDirectory_;
    }

    /**
     * Returns the value of the last entry whose identifier ends with CCD.WINDOW, or null when
     * there is none.
     */
    public String getCCDWindow(String mode) {
        String param = null;
        boolean modeSupported = false;

        if (instrumentData_ == null) {
            stdlog_.debug("No instrument data");
        }
        for (int i = 0; i < instrumentData_.length; i++) {

            if (instrumentData_[i].getIdentifier()
                    .endsWith("CCD.WINDOW")) {

                param = instrumentData_[i].getValue();
            }

            String data = instrumentData_[i].getValue();
            if (data != null) {

                if (data.startsWith("getCCDWINDOW")
                        && data.endsWith(mode)) {

                    // The mode is supported by this instrument.
                    modeSupported = true;
                }

            }
            else {
                stdlog_.debug("Error no data for id "
                        + instrumentData_[i].getIdentifier());

            }
        }
        return param;
    }

    public String getTelescopeName() {
        return telescopeName_;
    }

    public TemplateSignatureSummary[] getTemplateSummaryList() {
        return templateSummaryList_;
    }
    
    public void setTemplateSummaryList(TemplateSignatureSummary[] templateSummaryList) {
	this.stdlog_.debug("MIPS (" + getInstrumentName() + ") setTemplateSummaryList: " + templateSummaryList.length);
	templateSummaryList_ = templateSummaryList;
    }

    public String getTemplateDesc(String templateName) {

        for (int i = 0; i < templateSummaryList_.length; i++) {

            if (templateName.equals(templateSummaryList_[i].getTemplateName())) {

                return templateSummaryList_[i].getTemplateDesc();
            }
        }
        return null;
    }

    /**
     * An empty type returns the internal array itself, while any other type returns a new array of
     * the matching summaries in their original order. For example, 5 summaries with 2 of type
     * "science" give an array of 2. Null slots, which a truncated index can leave, are skipped.
     */
    public TemplateSignatureSummary[] getTemplateSummaryList(String type) {

        if (type.length() == 0) {
            return templateSummaryList_;
        }
        TemplateSignatureSummary templateSignatureSummary = null;

        // Sized for the worst case of all entries matching; only the first j entries are copied
        // into the result.
        TemplateSignatureSummary[] templateList = new TemplateSignatureSummary[templateSummaryList_.length];
        int j = 0;

        for (int i = 0; i < templateSummaryList_.length; i++) {

            templateSignatureSummary = templateSummaryList_[i];
            if (templateSignatureSummary == null) {
                stdlog_.debug("Null value found");
                continue;
            }

            if (type.equals(templateSignatureSummary.getTemplateType())) {
                templateList[j] = templateSignatureSummary;
                j++;
            }
        }
        TemplateSignatureSummary[] templatesFound = new TemplateSignatureSummary[j];
        for (int i = 0; i < j; i++) {
            templatesFound[i] = templateList[i];

        }
        return templatesFound;
    }

    public String[] getTemplateNames(String type) {
        int j = 0;

        // Names are returned in the same order as the filtered summaries.
        TemplateSignatureSummary[] templateSummaryList = getTemplateSummaryList(type);
        if (templateSummaryList != null) {
            String[] templateNameList = new String[templateSummaryList.length];
            for (int i = 0; i < templateSummaryList.length; i++) {

                templateNameList[i] = templateSummaryList[i]
                        .getTemplateName();

            }
            return templateNameList;
        }
        return null;

    }
    
    /**
     * Filled only by readIndexFile, so it stays null until an index with at least one record has
     * been read.
     */
    public String[] getTemplateNames() {
        return templateNames_;       
    }

    public long getLastModified() {

        return lastModified_;
    }

    private void setTelescopeName(String telescope) {
        telescopeName_ = telescope;
    }

    private void setInstrumentName(String instrumentName) {
        instrumentName_ = instrumentName;
    }

    /**
     * Splits the MODES value on whitespace, so "FAST SLOW" gives ["FAST", "SLOW"]; a blank value
     * gives an empty array.
     */
    private void setModes(String mode) {
        Vector modes = new Vector();

        for (StringTokenizer tokenString = new StringTokenizer((mode)); tokenString
                .hasMoreElements();) {

            String modeValue = new String(tokenString.nextToken());
            modes.addElement(modeValue);
        }

        modes_ = new String[modes.size()];
        modes.copyInto(modes_);

    }

    public String getVersion() {
        return version_;
    }

    public float getVersionNumber() {
        return versionNumber_;
    }

    /**
     * Parses the text as a float, so "2.5" gives 2.5 and "v2" gives -1. A null version leaves the
     * previous number unchanged.
     */
    private void setVersion(String version) {

        version_ = version;
        if (version_ != null) {
            try {
                Float f = new Float(version);
                versionNumber_ = f.floatValue();
            }
            catch (NumberFormatException e) {
                versionNumber_ = (float) -1;
            }
        }

    }

    public boolean hasValidVersion() {

        if (versionNumber_ >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Sorts the parsed identifiers. TELESCOPE and VERSION go into fields, and any identifier
     * starting with PAF is dropped. Every other identifier goes into instrumentData_, and
     * non-ALIAS ones also into the table, where a repeated identifier replaces the earlier entry
     * while both stay in the array. MODES is both parsed and stored.
     */
    protected void setValuesFromIdentifierList() {

        PafData[] identifierList = pafFile_.getIdentifierList();

        Vector instrumentData = new Vector();

        for (int i = 0; i < identifierList.length; i++) {

            String id = identifierList[i].getIdentifier();
            identifierList[i].getValue();

            if (id.equals("TELESCOPE")) {
                setTelescopeName(identifierList[i].getValue());
            }
            else if (id.equals("VERSION")) {
                setVersion(identifierList[i].getValue());
            }
            else if (!id.startsWith("PAF")) {

                // Store all values except PAF.TYPE etc Make lookup easier.
                if (id.equals("MODES")) {
                    setModes(identifierList[i].getValue());
                }

                instrumentData.addElement(identifierList[i]);

                if (!id.endsWith("ALIAS")) {

                    instrumentValues_.put(id, identifierList[i]);
                }
            }

        }
        instrumentData_ = new PafData[instrumentData.size()];
        instrumentData.copyInto(instrumentData_);
    }

    /**
     * Reads the layout writeIndexFile writes: an int count followed by that many serialized
     * TemplateSignatureSummary objects. A zero count returns and leaves the previous arrays. An
     * early end of file leaves the remaining slots null. Every other I/O error, including a
     * missing file, is logged and not rethrown.
     */
    private void readIndexFile(String fileName) throws IOException {
        FileInputStream istream;
        ObjectInputStream instream;

        try {
            istream = new FileInputStream(fileName);
            instream = new ObjectInputStream(istream);

            numRecords = instream.readInt();
            if (numRecords == 0) {
                return;
            }
            // Both arrays are replaced together and filled in parallel, so index i refers to the
            // same template in each.
            templateSummaryList_ = new TemplateSignatureSummary[numRecords];
            templateNames_ = new String[numRecords];

            for (int i = 0; i < numRecords; i++) {
                TemplateSignatureSummary templateSignatureSummary = (TemplateSignatureSummary) instream
                        .readObject();

                templateSummaryList_[i] = templateSignatureSummary;
                templateNames_[i] = templateSignatureSummary.getTemplateName();
            }
        }
        catch (EOFException e2) {

            stdlog_.debug("Num Records = " + numRecords);
        }
        catch (IOException e) {
            stdlog_.error("Error opening index file:" + fileName + " "
                + e.getMessage());
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            stdlog_.debug("Class definition not found in index file");
            e.printStackTrace();
        }

    }

    /**
     * Builds a summary for each .tsf file through TemplateSignatureFactory and serializes the good
     * ones, count first. Template names are cut at the first dot, so "a.b.tsf" gives "a".
     * Templates whose metadata is null or critical go to tmplErrList_. I/O errors are logged, not
     * thrown, and early returns leave the existing index and error list untouched.
     */
    public void writeIndexFile(String fileName) throws java.io.IOException {

        FileOutputStream ostream;
        ObjectOutputStream summaryStream;
        TemplateSignatureSummary templateSignatureSummary;
        Vector tmplSummList = new Vector();
        Vector tmplErrList = new Vector();

        File dir = new File(tsfDirectory_);

        if (!dir.isDirectory()) {
            stdlog_.debug("No Such Directory " + tsfDirectory_);
            return;
        }

        ExtFileList filter = new ExtFileList(tsfDirectory_, ".tsf");
        String[] fileList = filter.getFileList();

        if (fileList == null) {
            stdlog_.debug(" No tsf files in the directory "
                    + tsfDirectory_);
            return;
        }

        try {
            // Overwrite any existing file
            ostream = new FileOutputStream(fileName);
            summaryStream = new ObjectOutputStream(ostream);

            for (int i = 0; i < fileList.length; i++) {
                // Remove the '.tsf' extension.
                String templateName = fileList[i].substring(0, fileList[i]
                        .indexOf('.'));

                stdlog_.debug("Instrument " + dir.getName() + " Template "
                        + templateName);
                TemplateSignatureMetaData tsMet = TemplateSignatureFactory
                        .createTemplateMetaData(this, templateName);

                if (tsMet == null || tsMet.getCriticalStatus()) {

                    tmplErrList.addElement(fileList[i]);
                    stdlog_
                            .debug("Critical Error in template " + fileList[i]);
                }
                else {

                    templateSignatureSummary = new TemplateSignatureSummary();

                    templateSignatureSummary.setTemplateName(tsMet.getTemplateName());

                    templateSignatureSummary.setTemplateDesc(tsMet.getTemplateDesc());
                    templateSignatureSummary.setTemplateType(tsMet.getTemplateType());
                    templateSignatureSummary.setTemplateMode(tsMet.getMode());
                    tmplSummList.addElement(templateSignatureSummary);
                }

            }
            // The error list is replaced only once the output file has been opened, so a failed
            // open keeps the previous list.
            tmplErrList_ = new String[tmplErrList.size()];
            tmplErrList.copyInto(tmplErrList_);
            stdlog_.debug("!!!!!!!!!!!!!!! Writing out integer of size "
                    + tmplSummList.size());
            // The count must precede the objects, because readIndexFile allocates its arrays from
            // it.
            summaryStream.writeInt(tmplSummList.size());

            for (int j = 0; j < tmplSummList.size(); j++) {
                TemplateSignatureSummary sum = (TemplateSignatureSummary) (tmplSummList
                        .elementAt(j));
                summaryStream.writeObject(sum);
            }
            summaryStream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            stdlog_.debug("Invalid output file " + e.getMessage());
        }

    }

    /**
     * Builds a readable report headed by the file name after the last separator. A compile message
     * or missing PAF lines end the report at once. Otherwise missing keywords, missing values and
     * a wrong file type are all listed. Keyword and value gaps appear only after the two set
     * methods have run.
     */
    public String toEngString() {
        StringBuffer buffer = new StringBuffer();

        int slashPos = instrumentFile_.lastIndexOf(File.separator) + 1;
        String isfFile = instrumentFile_.substring(slashPos);

        buffer.append(
            "Processing instrument: " + isfFile + "\n");

        if (getCriticalStatus()) {

            buffer.append("A critical error has been found in the .isf file\n");

            if (compileErrorMsg_ != null) {

                buffer.append(compileErrorMsg_ + "\n");
                return buffer.toString();
            }

            if (pafLinesMissing_ != null && pafLinesMissing_.length > 0) {

                for (int i = 0; i < pafLinesMissing_.length; i++) {
                    buffer.append("Mandatory Paf keyword missing "
                            + pafLinesMissing_[i] + "\n");
                }
                return buffer.toString();
            }

            if (mandatoryKeywordsMissing_.size() > 0) {

                for (int i = 0; i < mandatoryKeywordsMissing_.size(); i++) {
                    buffer
                            .append("Mandatory keyword missing "
                                    + ((String) mandatoryKeywordsMissing_
                                            .elementAt(i)) + "\n");
                }

            }

            if (mandatoryValuesMissing_.size() > 0) {

                for (int i = 0; i < mandatoryValuesMissing_.size(); i++) {
                    buffer
                            .append("Mandatory value missing for keyword "
                                    + ((String) mandatoryValuesMissing_
                                            .elementAt(i)) + "\n");
                }
            }

            if (!isValidFileType()) {
                buffer.append("Set PAF.TYPE to Instrument Summary\n " + fileType_);
            }

        }
        else {

            buffer.append("No critical errors in this instrument file");
        }
        return buffer.toString();
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Class Instrument\n");

        sb.append("Instrument name=" + instrumentName_ + "\n");
        sb.append("Telescope=" + telescopeName_ + "\n");
        sb.append("Version=" + version_ + "\n");
        sb.append("Instrument filename=" + instrumentFile_ + "\n");

        // Each mode gets its own line; null or empty modes produce an error line instead.
        String[] modes = getModes();

        if (modes != null && modes.length != 0) {
            for (int i = 0; i < modes.length; i++) {
                sb.append("Mode=" + modes[i] + '\n');
            }
        }
        else {
            sb.append("<ERROR Instrument Class> No modes set for instrument\n");
        }

        // Appends every loaded template summary in index order.
        for (int i = 0; i < templateSummaryList_.length; i++) {
            TemplateSignatureSummary templateSummary = templateSummaryList_[i];
            sb.append(templateSummary.toString());

        }
        return sb.toString();
    }

    public InstrumentConstraintConfig[] getCsConfList() {

        return csConfList;
    }

    public InstrumentConstraintConfig[] getReadmeConfList() {

        return readmeConfList;
    }

    public String[] getCsProps() {

        // Returns copies of the property names in the schema order of csConfList.
        String[] csProps = new String[csConfList.length];
        for (int i = 0; i < csConfList.length; i++) {
            csProps[i] = new String(csConfList[i].getName());
        }
        return csProps;
    }

    /**
     * Replaces the parsed constraint list; getCsProps then reports the new names.
     */
    public void setCsConfList(InstrumentConstraintConfig[] configs) {

        csConfList = configs;
    }

    public String getLabelInstComment() {
        return labelInstComment;
    }

    public void setLabelInstComment(String string) {
        labelInstComment = string;
    }

    public boolean hasInstComments() {

        return instComments;
    }

    public void setInstComments(boolean b) {
        instComments = b;
    }

}
