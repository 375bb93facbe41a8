package org.renvivel.ohs.instruments;

import java.util.Hashtable;

/**
 * constants which are used when validating a TemplateSignatureFile
 */
public abstract class TemplateSignatureConstants {

    /**
     * templatesignature (tsf) file fixed keywords we must have.
     */
    public final static String [] mandatoryTemplateKeywords =
        {"INSTRUM", "MODE", "VERSION", "REFSUP", "PRESEQ", "TYPE", "EXECTIME"};
    /**
     * templatesignature (tsf) file fixed values we must have.
     */
    public final static String [] mandatoryTemplateValues =
        {"INSTRUM", "TYPE", "PAF.NAME"};

    /**
     * Filled in the static block below. The keys are the first dotted segment of a keyword, e.g.
     * "TPL" in "TPL.PARAM". The map is public and mutable.
     */
    public final static Hashtable firstKeywords = new Hashtable();

    /**
     * templateparameter (tsf) file fixed keywords we must have.
     */
    public final static String [] manadatoryParamKeywords =
        {"TYPE", "RANGE", "DEFAULT"};
    /**
     * templateparameter (tpf) types allowed.
     */
    public final static String [] validParamTypes =
        {"filename", "keyword", "keywordlist", "numlist", "coord",
         "intlist", "intrect", "number", "integer", "string", "pixel",
         "boolean", "file", "paramfile"};
    /**
     * The allowed types for a template
     */
    public final static String [] allowedTemplateTypes =
        {"acquisition", "science", "calib", "test"};
    /**
     * The allowed types for a template of a calibration block
     */
    public final static String [] allowedCalibrationBlockTemplateTypes =
        {"acquisition", "calib"};
    /**
     * The TPL keywords
     */
    public final static String paramKeyword = "TPL.PARAM";
    /**
     * All these keywords start with "TPL", which appears in firstKeywords.
     */
    public final static String resourceKeyword = "TPL.RESOURCES";
    public final static String execTimeKeyword = "TPL.EXECTIME";
    public final static String modeKeyword = "TPL.MODE";
    public final static String typeKeyword = "TPL.TYPE";
    public final static String instrumentKeyword = "TPL.INSTRUM";
    public final static String versionKeyword = "TPL.VERSION";

    static {
        // known first parts of keywords, each mapped to a flag
        firstKeywords.put("PAF", Boolean.FALSE);
        // Only "PAF" and "TPL" map to FALSE; all other prefixes map to TRUE.
        firstKeywords.put("TPL", Boolean.FALSE);
        firstKeywords.put("SEQ", Boolean.TRUE);
        firstKeywords.put("OCS", Boolean.TRUE);
        firstKeywords.put("DET", Boolean.TRUE);
        firstKeywords.put("INS", Boolean.TRUE);
        firstKeywords.put("DPR", Boolean.TRUE);
        firstKeywords.put("ADA", Boolean.TRUE);
        firstKeywords.put("TEL", Boolean.TRUE);
        firstKeywords.put("AOS", Boolean.TRUE);
        firstKeywords.put("COU", Boolean.TRUE);
        firstKeywords.put("DEL", Boolean.TRUE);
        firstKeywords.put("ISS", Boolean.TRUE);

    }

}
