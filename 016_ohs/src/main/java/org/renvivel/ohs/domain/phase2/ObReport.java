/*
 * Holds a report keyed by an ObEventPK: free-text comments, a grade, measured values as BigDecimal
 * or Integer, and thirteen integer condition codes that each match a WeatherCondition constant.
 * Both value constructors start from the field defaults ("" for text, zero for numbers) and
 * replace a default only when the argument is non-null, while the setters store whatever they
 * receive. The condition codes are plain ints, so an unset one reads 0, which is the NA code.
 * printConditions walks the codes in a fixed order and, through appendCondition and
 * WeatherCondition.getName, renders only those that are neither NA nor IRRELEVANT.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.math.BigDecimal;

public class ObReport implements Serializable {

    /**
     * Maps the integer codes kept in the condition fields to named grades, from 3 (NO) down to -1
     * (IRRELEVANT); each constant has a different code, so one code matches at most one constant.
     */
    public enum WeatherCondition {

        NO(3), // bad conditions
        ALMOST(2), // moderate conditions
        YES(1), // good conditions
        NA(0),
        IRRELEVANT(-1); // column irrelevant
        /**
         * The integer code compared against the condition fields; getType exposes it and getName
         * searches by it.
         */
        private int type;

        public int getType() {
            return type;
        }

        WeatherCondition(int t) {
            this.type = t;
        }

        /**
         * Scans values() in declaration order and returns the name of the constant whose code
         * equals typeCode, for example 2 gives "ALMOST" and 3 gives "NO".
         */
        public static String getName(int typeCode) {
            WeatherCondition type = null;

            for (WeatherCondition nextType : values()) {
                if (nextType.type == typeCode) {
                    type = nextType;
                    break;
                }
            }

            return type.name();
        }
    }

    /**
     * One zero instance shared by every BigDecimal default; BigDecimal is immutable, so sharing it
     * lets no object's change reach another.
     */
    private static final BigDecimal BIG_DECIMAL_DEF = new BigDecimal("0");
    /**
     * A fresh key per instance; the constructor that takes condition codes never touches it, so
     * objects built that way keep this empty key.
     */
    private ObEventPK obReportPK = new ObEventPK();
    private String internalComment = "";
    private String publicComment = "";
    private String grade = "";
    private BigDecimal seeing = BIG_DECIMAL_DEF;
    private String skyTransparency = "";
    private BigDecimal airmass = BIG_DECIMAL_DEF;
    private BigDecimal fli = BIG_DECIMAL_DEF;
    private Integer moonDistance = 0;
    private BigDecimal strehlRatio = BIG_DECIMAL_DEF;
    /**
     * Condition codes with package access; they carry no initializer, so each starts at 0, which
     * equals WeatherCondition.NA and is skipped when printing.
     */
    int seeingCondition;
    int skyTransparencyCondition;
    int airmassCondition;
    int fliCondition;
    int moonDistanceCondition;
    int twilightCondition;
    int waterVapourCondition;
    int strehlCondition;
    int atmCondition;
    int lstCondition;
    int fringeQualityCondition;
    int ellipticityCondition;
    int iqVariationCondition;

    /**
     * Leaves every field at its initializer value: empty strings, the shared zero, moon distance 0
     * and all condition codes 0.
     */
    public ObReport() {
    }

    public void setSeeingCondition(int seeingCondition) {
        this.seeingCondition = seeingCondition;
    }

    public void setSkyTransparencyCondition(int skyTransparencyCondition) {
        this.skyTransparencyCondition = skyTransparencyCondition;
    }

    public void setAirmassCondition(int airmassCondition) {
        this.airmassCondition = airmassCondition;
    }

    public void setFliCondition(int fliCondition) {
        this.fliCondition = fliCondition;
    }

    public void setMoonDistanceCondition(int moonDistanceCondition) {
        this.moonDistanceCondition = moonDistanceCondition;
    }

    public void setTwilightCondition(int twilightCondition) {
        this.twilightCondition = twilightCondition;
    }

    /**
     * Copies the thirteen condition codes as given and the object arguments only when non-null;
     * the key stays the default instance created by the field initializer.
     */
    public ObReport(String internalComment, String publicComment, String grade,
                    BigDecimal seeing, String skyTransparency, BigDecimal airmass,
                    BigDecimal fli, Integer moonDistance, BigDecimal strehlRatio,
                    int seeingCondition, int skyTransparencyCondition,
                    int airmassCondition, int fliCondition, int moonDistanceCondition,
                    int twilightCondition, int waterVapourCondition,
                    int strehlCondition, int atmCondition, int lstCondition,
                    int fringeQualityCondition, int ellipticityCondition, int iqVariationCondition) {
        this();
        // Field initializers have already run, so each null check below simply leaves that default
        // in place instead of storing null.
        if (grade != null) {
            this.grade = grade;
        }
        if (seeing != null) {
            this.seeing = seeing;
        }
        if (skyTransparency != null) {
            this.skyTransparency = skyTransparency;
        }
        if (internalComment != null) {
            this.internalComment = internalComment;
        }
        if (publicComment != null) {
            this.publicComment = publicComment;
        }
        if (airmass != null) {
            this.airmass = airmass;
        }
        if (fli != null) {
            this.fli = fli;
        }
        if (moonDistance != null) {
            this.moonDistance = moonDistance;
        }
        if (strehlRatio != null) {
            this.strehlRatio = strehlRatio;
        }
        // Codes are stored without range checks; only 0 and -1 get special handling later, in
        // appendCondition.
        this.seeingCondition = seeingCondition;
        this.skyTransparencyCondition = skyTransparencyCondition;
        this.airmassCondition = airmassCondition;
        this.fliCondition = fliCondition;
        this.moonDistanceCondition = moonDistanceCondition;
        this.twilightCondition = twilightCondition;
        this.waterVapourCondition = waterVapourCondition;
        this.strehlCondition = strehlCondition;
        this.atmCondition = atmCondition;
        this.lstCondition = lstCondition;
        this.fringeQualityCondition = fringeQualityCondition;
        this.ellipticityCondition = ellipticityCondition;
        this.iqVariationCondition = iqVariationCondition;
    }

    /**
     * construct an ObReport from the given values, keeping defaults for null ones.
     */
    public ObReport(ObEventPK obReportPK, String internalComment,
                    String publicComment, String grade, BigDecimal seeing,
                    String skyTransparency, BigDecimal airmass, BigDecimal fli,
                    Integer moonDistance, BigDecimal strehlRatio) {

        this();

        // Unlike the other arguments, the key is assigned unconditionally, so passing null
        // replaces the default ObEventPK with null.
        this.obReportPK = obReportPK;

        // Condition codes are not parameters here and stay 0 (NA) until their setters are called.
        if (grade != null) {
            this.grade = grade;
        }

        if (seeing != null) {
            this.seeing = seeing;
        }

        if (skyTransparency != null) {
            this.skyTransparency = skyTransparency;
        }

        if (internalComment != null) {
            this.internalComment = internalComment;
        }

        if (publicComment != null) {
            this.publicComment = publicComment;
        }

        if (airmass != null) {
            this.airmass = airmass;
        }

        if (fli != null) {
            this.fli = fli;
        }

        if (moonDistance != null) {
            this.moonDistance = moonDistance;
        }

        if (strehlRatio != null) {
            this.strehlRatio = strehlRatio;
        }
    }

    public ObEventPK getObEventPK() {
        return obReportPK;
    }

    public void setObEventPK(ObEventPK obReportPK) {
        this.obReportPK = obReportPK;
    }

    public String getInternalComment() {
        return internalComment;
    }

    /**
     * Setters store the argument as is, including null, so a value set to null here is not
     * restored to the "" or zero default the constructors keep.
     */
    public void setInternalComment(String internalComment) {
        this.internalComment = internalComment;
    }

    public String getPublicComment() {
        return publicComment;
    }

    public void setPublicComment(String publicComment) {
        this.publicComment = publicComment;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public BigDecimal getSeeing() {
        return seeing;
    }

    public void setSeeing(BigDecimal seeing) {
        this.seeing = seeing;
    }

    public String getSkyTransparency() {
        return skyTransparency;
    }

    public void setSkyTransparency(String skyTransparency) {
        this.skyTransparency = skyTransparency;
    }

    public BigDecimal getAirmass() {
        return airmass;
    }

    public void setAirmass(BigDecimal airmass) {
        this.airmass = airmass;
    }

    public BigDecimal getFli() {
        return fli;
    }

    public void setFli(BigDecimal fli) {
        this.fli = fli;
    }

    public Integer getMoonDistance() {
        return moonDistance;
    }

    public void setMoonDistance(Integer moonDistance) {
        this.moonDistance = moonDistance;
    }

    public BigDecimal getStrehlRatio() {
        return strehlRatio;
    }

    public void setStrehlRatio(BigDecimal strehlRatio) {
        this.strehlRatio = strehlRatio;
    }

    /**
     * Condition getters return the raw integer code; WeatherCondition.getName turns codes 1 to 3
     * into constant names.
     */
    public int getSeeingCondition() {
        return seeingCondition;
    }

    public int getSkyTransparencyCondition() {
        return skyTransparencyCondition;
    }

    public int getAirmassCondition() {
        return airmassCondition;
    }

    public int getFliCondition() {
        return fliCondition;
    }

    public int getMoonDistanceCondition() {
        return moonDistanceCondition;
    }

    public int getTwilightCondition() {
        return twilightCondition;
    }

    public int getWaterVapourCondition() {
        return waterVapourCondition;
    }

    public void setWaterVapourCondition(int waterVapourCondition) {
        this.waterVapourCondition = waterVapourCondition;
    }

    public int getStrehlCondition() {
        return strehlCondition;
    }

    public void setStrehlCondition(int strehlCondition) {
        this.strehlCondition = strehlCondition;
    }

    public int getAtmCondition() {
        return atmCondition;
    }

    public void setAtmCondition(int atmCondition) {
        this.atmCondition = atmCondition;
    }

    public int getLstCondition() {
        return lstCondition;
    }

    public void setLstCondition(int lstCondition) {
        this.lstCondition = lstCondition;
    }

    public int getFringeQualityCondition() {
        return fringeQualityCondition;
    }

    public void setFringeQualityCondition(int fringeQualityCondition) {
        this.fringeQualityCondition = fringeQualityCondition;
    }

    public int getEllipticityCondition() {
        return ellipticityCondition;
    }

    public void setEllipticityCondition(int ellipticityCondition) {
        this.ellipticityCondition = ellipticityCondition;
    }

    public int getIqVariationCondition() {
        return iqVariationCondition;
    }

    public void setIqVariationCondition(int iqVariationCondition) {
        this.iqVariationCondition = iqVariationCondition;
    }

    /**
     * Builds one line from all thirteen codes in the fixed order below; for example seeing 3, moon
     * distance 1 and every other code 0 give "  Seeing:NO  Moon:YES".
     */
    public String printConditions() {

        StringBuffer conditionReport = new StringBuffer();
        appendCondition("Seeing", seeingCondition, conditionReport);
        appendCondition("Airmass", airmassCondition, conditionReport);
        appendCondition("Sky", skyTransparencyCondition, conditionReport);
        appendCondition("Fli", fliCondition, conditionReport);
        appendCondition("Moon", moonDistanceCondition, conditionReport);
        appendCondition("Twilight", twilightCondition, conditionReport);
        appendCondition("Pwv", waterVapourCondition, conditionReport);
        appendCondition("Strehl", strehlCondition, conditionReport);
        appendCondition("Atm", atmCondition, conditionReport);
        appendCondition("Lst", lstCondition, conditionReport);
        appendCondition("Fringe", fringeQualityCondition, conditionReport);
        appendCondition("Ellipticity", ellipticityCondition, conditionReport);
        appendCondition("IqVariation", iqVariationCondition, conditionReport);
        return conditionReport.toString();
    }

    /**
     * Appends "  name:" followed by the constant name for any code other than NA (0) and
     * IRRELEVANT (-1); skipped codes add nothing, so a report with every code at 0 prints as an
     * empty string.
     */
    private void appendCondition(String name, int condition, StringBuffer conditionReport) {
        if (condition != WeatherCondition.NA.getType() && condition != WeatherCondition.IRRELEVANT.getType()) {
            conditionReport.append("  " + name + ":").
                    append(WeatherCondition.getName(condition));
        }
    }
}
