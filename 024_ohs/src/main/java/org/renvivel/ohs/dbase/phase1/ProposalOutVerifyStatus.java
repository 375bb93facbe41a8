package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This class defines database data type for a the Proposal Status during the
 * verify pdf on line check.
 *
 */
public class ProposalOutVerifyStatus implements DbbDataType {

    /** the proposal status flag: none since the pdf is not available */
    public static final int NO_PDF_INT = 0;
    /** the proposal status flag: generation of pdf requested and quing */
    public static final int GENERATING_PDF_INT = 1;
    /** the propoal pdf has been generated */
    public static final int PDF_GENERATED_INT = 2;
    /** specail proposal status flag for error */
    public static final int ERROR_PDF_INT = 3;

    /** the proposal status flag: generation of pdf requested and quing */
    public static final String GENERATING_PDF = "generatingPdf";
    /** the propoal pdf has been generated */
    public static final String PDF_GENERATED = "pdfGenerated";
    /** specail proposal status flag for error */
    public static final String ERROR_PDF = "pdfError";
    /** the proposal status flag: none since the pdf is not available */
    public static final String NO_PDF = "noPdf";


    /** flag use for summary page  */
    public static final Integer[] summary_array_int = {
        new Integer(NO_PDF_INT),
        new Integer(GENERATING_PDF_INT),
        new Integer(PDF_GENERATED_INT),
        new Integer(ERROR_PDF_INT)
    };

    /**
     * Kept in the same order as summary_array_int, so index i maps a status code to its name; for
     * example, index 2 gives 2 and "pdfGenerated".
     */
    public static final String[] summary_array_string = {
        NO_PDF,
        GENERATING_PDF,
        PDF_GENERATED,
        ERROR_PDF
    };

    /**
     * Not read anywhere in this class.
     */
    final static long CONVERT = 10;

    // Fixed length strings are defined for this data type
    private static final String DEFAULT_ = "           ";


    /**
     * The length is taken from the eleven-space DEFAULT_, so it is 11; this is wider than the
     * longest name, "generatingPdf" minus two, and it must stay in step with the column width.
     */
    public int getDataTypeLength() { return DEFAULT_.length(); }

    static Class stringClass;
    /**
     * The Java-side value is a String status name, while the stored value is an Integer code.
     */
    public Class getDataType() {
        return (stringClass == null) ?
            stringClass = loadClass("java.lang.String"): stringClass; }

    static Class integerClass;
    public Class getDatabaseType() {
        return (integerClass == null) ?
            integerClass = loadClass("java.lang.Integer"): integerClass; }



    /**
     * Convert from database format to native java format
     */
    public String fromDatabaseData(Object dbData) {
        // dbData must be an Integer; null or any other type throws.
        int value = ((Integer)dbData).intValue();
        String ret = " ";
        return convertIntStatusToString (value);
    }


    /** ONLY for Summary  */
    public static String convertIntStatusToString (int status) {

            String ret;
            // Any code outside 0 to 3 is shown as ERROR_PDF, so corrupt values still read as an
            // error state.
            switch  (status) {
                case NO_PDF_INT:
                    ret = NO_PDF;
                break;
                case GENERATING_PDF_INT:
                    ret = GENERATING_PDF;
                break;
                case PDF_GENERATED_INT:
                    ret = PDF_GENERATED;
                break;
                case ERROR_PDF_INT:
                    ret = ERROR_PDF;
                break;
                //error more or less
                default:
                    ret = ERROR_PDF;
                break;
            }
            return ret;
    }



    /** Convert from native java data format to database format */
    public Object toDatabaseData(String javaData) {
        // An unknown or differently-cased name leaves flag at -1, and -1 is stored; reading it
        // back yields ERROR_PDF. A null javaData throws.
        int flag =-1;
        if (javaData.equals(GENERATING_PDF))
            flag = GENERATING_PDF_INT;
        else
            if (javaData.equals(PDF_GENERATED))
                flag = PDF_GENERATED_INT;
            else
                if (javaData.equals(ERROR_PDF))
                    flag = ERROR_PDF_INT;
                else
                    if (javaData.equals(NO_PDF))
                        flag = NO_PDF_INT;

        return new Integer (flag);

    }

    static Class loadClass(String className) {

        try {
           return Class.forName(className);
        } catch (ClassNotFoundException x) {
           throw new NoClassDefFoundError(x.getMessage());
        }

    }
}
