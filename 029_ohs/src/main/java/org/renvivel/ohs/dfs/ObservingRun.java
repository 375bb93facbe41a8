package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Category;

/**
 * A plain data holder: unlike ObservationDescription, none of its setters fire property change
 * events.
 */
public class ObservingRun extends BusinessObject {

    private static Category stdlog_ = Category.getInstance(ObservingRun.class);
    static final long serialVersionUID = -7826695820902491018L;

    public static final String TYPE_OBSERVING = "observing";

    public static final String TYPE_LARGE = "large";

    public static final String TYPE_DDT = "ddt";

    public static final String TYPE_ENGINEERING = "engineering";

    public static final String OBSMODE_STANDARD = "S";

    public static final String OBSMODE_VISITOR = "V";

    public static final String OBSMODE_ENGINEERING = "E";

    /**
     * The array is stored and returned as the same reference, so callers share it.
     */
    private String[] instrumentList_;

    private String mode_; // observing mode

    private int hours_;

    private String instCode_;

    private float ipversion_ = -1.0f;

    private int period_;

    private int rank_;

    private String rankClass_;

    private String telescope_;

    private String title_;

    private String userName_;

    private long runId_;

    private int userId_;

    private long programmeId_;

    private String progId_;

    private String runDescription_;

    private Readme readme_;

    private String piName_;

    private int gto_; // programme type code, see getProgType

    private float decimalNights_;

    private float decimalHours_;

    public ObservingRun() {
        this_();
    }

    private final void this_() {
        ipversion_ = -1.0f;
    }

    /**
     * Returns a type for this run. Run can be:
     * <UL>
     * <li> TYPE_OBSERVING
     * <li> TYPE_LARGE
     * <li> TYPE_DDT
     * <li> TYPE_ENGINEERING
     * </UL>
     *
     * @return run type
     */
    public String getType() {
        String name = getName();

        // A name starting with a space is read as text, then '-', a number, then '('. For example,
        // " X-9001(A)" gives 9001, above 9000, so engineering, while " X-0123(A)" gives 123, so
        // observing. An empty name, a missing '(' or a non-numeric part throws.
        if (name.charAt(0) == ' ') {
            String inst = name.substring(name.indexOf('-') + 1, name.indexOf('('));

            if (new Integer(inst).intValue() > 9000) {
                return TYPE_ENGINEERING;
            } else {
                return TYPE_OBSERVING;
            }
        } else {
            // For names without a leading space, only the first character decides: '1' means large
            // and '2' means DDT.
            if (name.charAt(0) == '1') {
                return TYPE_LARGE;
            } else if (name.charAt(0) == '2') {
                return TYPE_DDT;
            }
        }

        // Any other first character yields null, so callers must handle a null type.
        return null;
    }

    /**
     * Returns the observing mode of this run. Mode can be:
     * <UL>
     * <li> OBSMODE_STANDARD
     * <li> OBSMODE_VISITOR
     * <li> OBSMODE_ENGINEERING
     * </UL>
     *
     * @return observing mode
     */
    public String getObsMode() {
        return mode_;
    }

    public void setObsMode(String mode) {
        mode_ = mode;
    }

    public int getHours() {
        return hours_;
    }

    public void setHours(int hours) {
        hours_ = hours;
    }

    public String[] getInstrumentList() {
        return instrumentList_;
    }

    public void setInstrumentList(String[] instList) {
        instrumentList_ = instList;
    }

    public String getInstCode() {
        return instCode_;
    }

    public void setInstCode(String code) {
        instCode_ = code;
    }

    public float getIPVersion() {
        return ipversion_;
    }

    public void setIPVersion(float version) {
        ipversion_ = version;
    }

    public int getPeriod() {
        return period_;
    }

    public void setPeriod(int period) {
        period_ = period;
    }

    public int getRank() {
        return rank_;
    }

    public void setRank(int rank) {
        rank_ = rank;
    }

    /**
     * Return run grade classification
     */
    public String getRankClass() {
        return rankClass_;
    }

    public void setRankClass(String rankClass) {
        rankClass_ = rankClass;
    }

    public long getRunId() {
        return runId_;
    }

    public void setRunId(long runId) {
        runId_ = runId;
    }

    public long getProgrammeId() {
        return programmeId_;
    }

    public void setProgrammeId(long id) {
        programmeId_ = id;
    }

    public String getProgId() {
        return progId_;
    }

    public void setProgId(String progId) {
        progId_ = progId;
    }

    public String getRunDescription() {
        return runDescription_;
    }

    public void setRunDescription(String desc) {
        runDescription_ = desc;
    }

    public String getTelescope() {
        return telescope_;
    }

    public void setTelescope(String telescope) {
        telescope_ = telescope;
    }

    public String getTitle() {
        return title_;
    }

    public void setTitle(String title) {
        title_ = title;
    }

    public int getUserId() {
        return userId_;
    }

    public void setUserId(int id) {
        userId_ = id;
    }

    public String getUserName() {
        return userName_;
    }

    public void setUserName(String userName) {
        userName_ = userName;
    }

    /**
     * Get the Class's name.
     * @return A string providing a descriptive name for the class.
     */
    public static String getDisplayName() {
                return "Observing Run";
    }

    /**
     * Get the suffix generally applied to all files of this type.
     * @return A string providing the suffix.
     */
    public static String getSuffix() {
                return "or";
    }

    /**
     * The implementation of the BusinessObject's visitor interface.
     */
    public Object accept(BusinessVisitor aVisitor, Object aContext) {
        return aVisitor.visit(this, aContext);
    }

    public void postProecess() { }

    /**
     * The readme of this run (null until one is read or created).
     */
    public Readme getReadme() {
        return readme_;
    }

    public void setReadme(Readme readme) {
        readme_ = readme;
    }

    /**
     * The readme is not copied to another run.
     */
    public void copyProperty(String propName, BusinessObject destBO)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        if (!propName.equals("Readme"))
            super.copyProperty(propName, destBO);
    }

    /**
     * True for a service mode run (observing mode "S").
     */
    public boolean isServiceMode() {
        return "S".equalsIgnoreCase(getObsMode());
    }

    /**
     * Sets the user name (as getUserName gives it).
     */
    public void setFirstName(String userName) {
        setUserName(userName);
    }

    public String getPIName() {
        return piName_;
    }

    public void setPIName(String piName) {
        piName_ = piName;
    }

    public int getGto() {
        return gto_;
    }

    public void setGto(int gto) {
        gto_ = gto;
    }

    /**
     * The programme type of the gto code: NORMAL (0), GTO (1), DDT (2), TOO (3), LARGE (4).
     */
    public String getProgType() {
        switch (gto_) {
            case 0:
                return "NORMAL";
            case 1:
                return "GTO";
            case 2:
                return "DDT";
            case 3:
                return "TOO";
            case 4:
                return "LARGE";
            default:
                return "UNKNOWN";
        }
    }

    public float getDecimalNights() {
        return decimalNights_;
    }

    public void setDecimalNights(float nights) {
        decimalNights_ = nights;
    }

    public float getDecimalHours() {
        return decimalHours_;
    }

    public void setDecimalHours(float duration) {
        decimalHours_ = duration;
    }

}
