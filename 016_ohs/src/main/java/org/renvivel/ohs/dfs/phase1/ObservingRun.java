/*
 * Holds one observing run as a persistent business object. It stores the run's mode, instrument
 * package code and version, period, rank, telescope, programme and user details, requested hours
 * and nights, readme and a programme-type flag. The Hibernate tags map it to a joined OBS_RUN
 * table keyed by RUN_ID. Most members are plain getters and setters, and only some setters fire a
 * property change event. getType works out a category from the run name, getProgType from the gto
 * flag, and isServiceMode from the mode code. When the object is read back by Java
 * deserialization, readObject rebuilds the readme's instrument attributes from the instrument
 * list, so an unknown instrument package version makes loading fail.
 */
package org.renvivel.ohs.dfs.phase1;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;

/**
 * This class inherits from BusinessObject and represents an Observing Run
 *
 * @hibernate.joined-subclass table="OBS_RUN"
 * @hibernate.joined-subclass-key type="long" column="RUN_ID"
 * @hibernate.class lazy="false"
 */
public class ObservingRun extends BusinessObject
{
    // Instance Data -----------------------------------------------------------

    static private Logger stdlog_ = Logger.getLogger(ObservingRun.class);
    static final long serialVersionUID = -7826695820902491018L;

    /**
     * Categories returned by getType: "large" and "ddt" come from the first character of the name,
     * the other two from the proposal number inside it.
     */
    public static final String TYPE_OBSERVING = "observing";
    public static final String TYPE_LARGE = "large";
    public static final String TYPE_DDT = "ddt";
    public static final String TYPE_ENGINEERING = "engineering";

    /**
     * Mode codes held in mode_; only OBSMODE_STANDARD makes isServiceMode return true, and it is
     * compared without regard to case.
     */
    public static final String OBSMODE_STANDARD = "S";
    public static final String OBSMODE_VISITOR = "V";
    public static final String OBSMODE_ENGINEERING = "E";

    private String mode_;
    private float  decimalHours_;
    private String instCode_;
    private String piName_;
    private int    gto_;

    // -1 means the version has not been set
    private float ipversion_ = -1;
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

    /**
     * Linked one-to-one through getReadme; copyProperty skips it, and readObject refreshes its
     * instrument attributes after deserialization.
     */
    private Readme readme;

    private float decimalNights;

    // ====================================================================
    // Public Methods/Defs
    // ====================================================================

    /**
     * Is this a service mode run?
     * Looks at the run mode.
     * 
     * @return true or false
     */
    public boolean isServiceMode()
    {
        // Only a mode equal to "S" counts as service mode, and lowercase "s" matches too; a null
        // mode throws NullPointerException, because equalsIgnoreCase is called on the mode itself.
        if(getObsMode().equalsIgnoreCase(OBSMODE_STANDARD))
            return true;
        else
            return false;
    }



    /**
     * Works out the category from the run name, which must be non-empty because its first
     * character is read at once.
     */
    public String getType()
    {
        String name = getName();

        // Example: a name starting with a space, such as " 5-9123(A)", puts start just after the
        // hyphen and end at the parenthesis, so "9123" parses to 9123; that is above 9000, so the
        // type is engineering, while a number of 812 would give observing.
        if( name.charAt(0) == ' ') {
            // Now find the proposal Id part
            int start = name.indexOf('-') + 1;
            // The name must have a hyphen before an opening parenthesis with only digits between
            // them. With no '(' the end index is -1 and substring throws, and non-numeric text
            // makes the Integer parse throw NumberFormatException.
            int end   = name.indexOf('(');
            String propIdStr = name.substring(start, end);
            int proposalId = new Integer(propIdStr).intValue();

            if( proposalId > 9000) {
                return TYPE_ENGINEERING;
            } else {
                return TYPE_OBSERVING;
            }
        } else if( name.charAt(0) == '1') {
            return TYPE_LARGE;
        } else if( name.charAt(0) == '2') {
            return TYPE_DDT;
        }

        // Any other first character gives null, so callers must handle a null type.
        return null;
    }

    /**
     * Identifies a Standard or Visitor mode run.
     *
     * @hibernate.property not-null="false"
     */
    public String getObsMode()
    {
        return mode_;
    }

    /**
     * This setter, and every setter down to setUserId, only assigns its field and fires no
     * property change event, unlike setFirstName, setPIName, setReadme, setGto and the two time
     * setters.
     */
    public void setObsMode(String mode)
    {
        mode_ = mode;
    }

    /**
     * Instrument Package Code
     *
     * @hibernate.property not-null="false"
     */
    public String getInstCode()
    {
        return instCode_;
    }

    public void setInstCode(String newValue)
    {
        instCode_ = newValue;
    }

    /**
     * Instrument Package Version
     *
     * @hibernate.property not-null="false" column="INS_VERSION"
     */
    public float getIPVersion() {
        return ipversion_;
    }

    /**
     * Storing -1 puts the version back to its unset value; readObject looks up the instrument with
     * the readme's own IP version, not with this field.
     */
    public void setIPVersion(float ipversion)
    {
        ipversion_ = ipversion;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public int getPeriod()
    {
        return period_;
    }

    public void setPeriod(int period)
    {
        period_ = period;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public int getRank()
    {
        return rank_;
    }

    public void setRank(int rank)
    {
        rank_ = rank;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getRankClass()
    {
        return rankClass_;
    }

    public void setRankClass(String rankClass)
    {
        rankClass_ = rankClass;
    }

    /**
     * @hibernate.id generator-class="foreign"
     * @hibernate.generator-param name="property" value="obsRef.primaryKey"
     */
    public long getRunId()
    {
        // The Hibernate foreign generator takes this id from the primary key of the obsRef
        // property, so the run shares its key with that object.
        return runId_;
    }

    public void setRunId(long runId)
    {
        runId_ = runId;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public long getProgrammeId()
    {
        return programmeId_;
    }

    public void setProgrammeId(long programmeId)
    {
        programmeId_ = programmeId;
    }

    /**
     * Gets the full programme ID
     *
     * @hibernate.property not-null="false" column="PROG_ID"
     */
    public String getProgId()
    {
        return progId_;
    }

    public void setProgId(String progId)
    {
        progId_ = progId;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getRunDescription()
    {
        return runDescription_;
    }

    public void setRunDescription(String runDescription)
    {
        runDescription_ = runDescription;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getTelescope()
    {
        return telescope_;
    }

    public void setTelescope(String telescope)
    {
        telescope_ = telescope;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getTitle()
    {
        return title_;
    }

    public void setTitle(String title)
    {
        title_ = title;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public int getUserId()
    {
        return userId_;
    }

    public void setUserId(int userid)
    {
        userId_ = userid;
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getUserName()
    {
        return userName_;
    }

    /**
     * Stores the name that getUserName returns and fires a property change event; setUserName goes
     * through here as well.
     */
    public void setFirstName(String userName)
    {
        userName_ = userName;

        firePropertyChangeEvent();
    }

    public void setUserName(String userName)
    {
        // Delegating keeps a single place that both stores the name and fires the change event.
        setFirstName(userName);
    }

    public void setPIName(String piName)
    {
        piName_ = piName;

        firePropertyChangeEvent();
    }

    /**
     * @hibernate.property not-null="false"
     */
    public String getPIName()
    {
        return(piName_);
    }

    /**
     * Static labels for the class that can be read without an instance.
     */
    public static String getDisplayName()
    {
        return("Observing Run");
    }

    public static String getSuffix()
    {
        return("or");
    }

    public Object accept(BusinessVisitor visitor, Object arg)
    {
        // Double dispatch: the visitor's visit method for ObservingRun runs with the given
        // argument, and its result is passed back unchanged.
        return visitor.visit(this, arg);
    }

    public void postProecess()
    {
    }

    /**
     * Custom Java deserialization hook that ObjectInputStream calls for this class instead of
     * reading the fields only.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Fields must be restored first, because the steps below read readme and the instrument
        // code from them.
        in.defaultReadObject();
        
        if (readme != null) {        
            // after the object is loaded the instrument attributes
            // of the Readme are refreshed from the current
            // instrument package
            
            ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
            
            stdlog_.debug("Readme " + readme.getIpVersion());
            
            if (readmeAttributes != null) {
                // The instrument is found by this run's instrument code and the readme's IP
                // version; a null result stops deserialization with an IOException that names
                // both.
                Instrument inst = InstrumentList.getInstance().getInstrument(getInstCode(), readme.getIpVersion());
                
                if (inst == null) {
                    throw new IOException("Object could not be loaded as IP "+getInstCode()+" v"+readme.getIpVersion()+" was not found.");
                }
                
                // The array returned by the factory is written back into the readme, and the
                // attributes read from the stream serve only as its input.
                readmeAttributes = ReadmeAttributesFactory.refreshReadmeAttributes(inst, readmeAttributes);
                
                readme.setRedmeAttributes(readmeAttributes);
            }
        }
    }

    /**
     * @hibernate.one-to-one name="readme" class="org.renvivel.ohs.dfs.phase2.Readme"
     */
    public Readme getReadme()
    {
        return(readme);
    }

    public void setReadme(Readme readme)
    {
        this.readme = readme;

        firePropertyChangeEvent();
    }


    
    
    //GTO flag: 0=normal, 1=GTO, 2=DDT, 3=TOO, 4=Large, 5=Short, 6=Calibration
    /**
     * @hibernate.property not-null="false" column="GTO"
     */
    public int getGto()
    {
        return(gto_);
    }

    public void setGto(int gto)
    {
        gto_ = gto;

        firePropertyChangeEvent();
    }
    /**
     * Boxed forms of gto codes 3, 2, 1 and 0; codes 4 to 6 have no constant here.
     */
    public static final Integer TOO_INT = new Integer(3);
    public static final Integer DDT_INT  = new Integer(2);
    public static final Integer GTO_INT = new Integer(1);
    public static final Integer NORMAL_INT = new Integer(0);
   
    
    public String getProgType() {

        // Indexes a fixed label array with gto_, so gto 4 gives "LARGE" and gto 6 gives
        // "CALIBRATION". The case list keeps the index within 0 to 6, and any other value, such as
        // -1 or 7, returns "UNKNOWN" instead of going out of the array's bounds.
        switch (gto_)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return(new String[]{"NORMAL","GTO","DDT","TOO", "LARGE","SHORT","CALIBRATION"}[gto_]);
            default:
                return("UNKNOWN");
        }
    }
    
    
     
    
    public void copyProperty(String propName, BusinessObject destBO) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        // The readme is never copied. The match is case-sensitive, so only "Readme" is skipped,
        // and every other name goes to BusinessObject.copyProperty with its exceptions passed
        // through.
        if(propName.equals("Readme"))
            return;

        super.copyProperty(propName, destBO);
    }

    /**
     * @hibernate.property not-null="false" column="DEC_NIGHTS"
     */
    public float getDecimalNights()
    {
        return(decimalNights);
    }

    public void setDecimalNights(float nights)
    {
        // Nights and hours are stored independently; neither setter converts or updates the other.
        decimalNights = nights;
    
        firePropertyChangeEvent();
    }

    /**
     * @hibernate.property not-null="false" column="DEC_HOURS"
     */
    public float getDecimalHours()
    {
        return(decimalHours_);
    }

    public void setDecimalHours(float decimalHours)
    {
        decimalHours_ = decimalHours;
    
        firePropertyChangeEvent();
    }


}
