package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;

/**
 * The ObservingRun representing observing run data.
 * Provides
 * a useful set of methods to retrieve the Observing Run's attributes.
 *
 */
public class ObservingRun extends BusinessObject
{

	private static Logger stdlog_ = Logger.getLogger(ObservingRun.class);
    static final long serialVersionUID = -7826695820902491018L;
  /**
   * Observing Run Type constant
   */
  public static final String TYPE_OBSERVING = "observing";

  /**
   * Observing Run Type constant
   */
  public static final String TYPE_LARGE = "large";

  /**
   * Observing Run Type constant
   */
  public static final String TYPE_DDT = "ddt";

  /**
   * Observing Run Type constant
   */
  public static final String TYPE_ENGINEERING = "engineering";

  /**
   * Observing Run Mode constant
   */
  public static final String OBSMODE_STANDARD = "S";

  /**
   * Observing Run Mode constant
   */
  public static final String OBSMODE_VISITOR = "V";

  /**
   * Observing Run Mode constant
   */
  public static final String OBSMODE_ENGINEERING = "E";

  /**
   * instrumentList_ attribute
   */
  private String[] instrumentList_;

  private String mode_;

  /**
   * decimalHours_ attribute
   */
  private float decimalHours_;

  /**
   * instCode_ attribute
   */
  private String instCode_;

  /**
   * piName_ attribute
   */
  private String piName_;

  /**
   * Holds a programme type code as decoded by getProgType, not a boolean flag.
   */
  private int gto_;

  /**
   * ipversion_ attribute
   */
  private float ipversion_;

  /**
   * period_ attribute
   */
  private int period_;

  /**
   * rank_ attribute
   */
  private int rank_;

  /**
   * rankClass_ attribute
   */
  private String rankClass_;

  /**
   * telescope_ attribute
   */
  private String telescope_;

  /**
   * title_ attribute
   */
  private String title_;

  /**
   * userName_ attribute
   */
  private String userName_;

  private long runId_;

  private int userId_;

  private long programmeId_;

  private String progId_;

  private String runDescription_;

  private Readme readme;

  private float decimalNights;

  /**
   * Integer codes matching the gto_ values decoded by getProgType. Code 4 (LARGE) has no constant
   * here.
   */
  public static final Integer TOO_INT = new Integer(3);
  public static final Integer DDT_INT = new Integer(2);
  public static final Integer GTO_INT = new Integer(1);
  public static final Integer NORMAL_INT = new Integer(0);

  /**
   * Constructs an ObservingRun object
   */
  public ObservingRun() {

    super();
    // -1 marks the IP version as not yet set.
    ipversion_ = (float) -1.0;
  }

  public static String
  getDisplayName()
  {
    return "Observing Run";
  }

  public static String
  getSuffix()
  {
    return "or";
  }

  public Object
  accept(BusinessVisitor visitor, Object arg)
  {
    return visitor.visit(this, arg);
  }

  public void
  postProecess()
  {
  }

  public boolean isServiceMode(){

  // "S" is OBSMODE_STANDARD, matched case-insensitively. The mode must have been set, since a null
  // mode throws NullPointerException here.
  if (this.getObsMode().equalsIgnoreCase("S")){

    return true;
   }
  else{

      return false;
  }
  }

  /**
   * Retrieves the type of the observing run
   * @return String containing the  type, one of<br>
   * ObservingRun.TYPE_OBSERVING<br>
   * ObservingRun.TYPE_LARGE<br>
   * ObservingRun.TYPE_DDT<br>
   * ObservingRun.TYPE_ENGINEERING<br>
   */
  public String getType(){

    // The type is derived only from the name's first character, so the name must not be empty.
    String name = getName();
    // A name starting with a space must contain '-' and, after it, '('. The text between them must
    // be a plain integer, or substring or parseInt throws. For a name like " X-9123(Y)" the id
    // 9123 is above 9000, so the run is engineering; " X-123(Y)" gives observing.
    if(name.charAt(0)==' '){
      final int start = name.indexOf('-')+1;
      final int end = name.indexOf('(');
     String propIdStr = name.substring(start, end);
     int proposalId = Integer.parseInt(propIdStr);
     if(proposalId > 9000){
       return ObservingRun.TYPE_ENGINEERING;
     }
     else{
       return ObservingRun.TYPE_OBSERVING;
     }
    }

    else if(name.charAt(0)=='1'){
      return ObservingRun.TYPE_LARGE;
    }
    else if(name.charAt(0)=='2'){
      return ObservingRun.TYPE_DDT;
    }
    else {

      // Any other leading character gives null, not a type constant.
      return null;
    }


  }

  /**
   * Retrieves the current mode setting for the observing run
   * This will be one of<br>
   * ObservingRun.OBSMODE_STANDARD<br>
   * ObservingRun.OBSMODE_VISITOR<br>
   * ObservingRun.OBSMODE_ENGINEERING <br>
   * @return the observing run mode
   */
  public String getObsMode()
  {
    return mode_;
  }

   /**
    * Sets the mode of the observing run
    * @param mode with valid values being.<br>
    * ObservingRun.OBSMODE_STANDARD<br>
    * ObservingRun.OBSMODE_VISITOR<br>
    * ObservingRun.OBSMODE_ENGINEERING <br>
    */
  public void setObsMode(String mode)
  {
    mode_ = mode;
  }

  /**
   * Retrieves the value of the instrumentList_ attribute
   * @return An array of String objects representing instruments
   * associated with the Observing Run.  A null is returned if the Observing
   * Run does not have any instruments nominated.
   */
  public String[] getInstrumentList()
  {
    // The array is stored and returned as is, so a caller changing its elements changes this run.
    return instrumentList_;
  }

  /**
   * Sets the value of the instrumentList_ attribute
   * @param instrumentList An Array of String objects representing the instruments for
   * which the Observing Run is making observations
   */
  public void setInstrumentList(String[] instrumentList)
  {
    instrumentList_ = instrumentList;
  }

  /**
   * Retrieves the value of the instCode_ attribute
   * @return A String representing the instrument code
   * associated with the Observing Run
   */
  public String getInstCode()
  {
    return instCode_;
  }

  /**
   * Sets the value of the instCode_ attribute
   * @param newValue A String representing the instrument code
   */
  public void setInstCode(String newValue)
  {
    instCode_ = newValue;
  }

  /**
   * Retrieves the value of the instrument package version attribute
   * @return A float object
   */
  public float getIPVersion()
  {
    return ipversion_;
  }

  /**
   * Sets the value of the instrument package version attribute
   * @param ipversion A float object
   */
  public void setIPVersion(float ipversion)
  {
    ipversion_ = ipversion;
  }

  /**
   * Retrieves the value of the period_ attribute
   * @return An int representing the period number
   * associated with the  Observing Run
   */
  public int getPeriod()
  {
    return period_;
  }

  /**
   * Sets the value of the period_ attribute
   * @param period  An int representing the period number
   */
  public void setPeriod(int period)
  {
    period_ = period;
  }

  /**
   * Retrieves the value of the rank_ attribute
   * @return An int which expresses the prioritisation assigned by the OPC
   * for this run
   */
  public int getRank()
  {
    return rank_;
  }

  /**
   * Sets the value of the rank_ attribute
   * @param rank An int which expresses the prioritisation
   * assigned by the OPC for this run
   */
  public void setRank(int rank)
  {
    rank_ = rank;
  }

  /**
   * Retrieves the value of the rankClass_ attribute
   * @return A String giving the optimality class
   */
  public String getRankClass()
  {
    return rankClass_;
  }

  /**
   * Sets the value of the rankClass_ attribute
   * @param rankClass A String giving the optimality class
   */
  public void setRankClass(String rankClass)
  {
    rankClass_ = rankClass;
  }

  /**
   * Retrieves the value of the runId_ attribute
   * @return A long giving the Run Id
   */
  public long getRunId()
  {
    return runId_;
  }

  /**
   * Sets the value of the runId_ attribute
   * @param runId A long giving the Run Id
   */
  public void setRunId(long runId)
  {
    runId_ = runId;
  }

  /**
   * Retrieves the value of the programmeId_ attribute
   * @return A long giving the Programme Id
   */
  public long getProgrammeId()
  {
    return programmeId_;
  }

  /**
   * Sets the value of the programmeId_ attribute
   * @param programmeId A long giving the Programme Id
   */
  public void setProgrammeId(long programmeId)
  {
    programmeId_ = programmeId;
  }

  /**
   * Retrieves the value of the progId_ attribute
   * @return A String giving the Programme Id
   */
  public String getProgId()
  {
    return progId_;
  }

  /**
   * Sets the value of the progId_ attribute
   * @param progId A String giving the Programme Id
   */
  public void setProgId(String progId)
  {
    progId_ = progId;
  }

  /**
   * Retrieves the value of the runDescription_ attribute
   * @return A String giving the description
   */
  public String getRunDescription()
  {
    return runDescription_;
  }

  /**
   * Sets the value of the runDescription_ attribute
   * @param runDescription A String giving the run description
   */
  public void setRunDescription(String runDescription)
  {
    runDescription_ = runDescription;
  }

  /**
   * Retrieves the value of the telescope_ attribute
   * @return A String giving the telescope name
   */
  public String getTelescope()
  {
    return telescope_;
  }

  /**
   * Sets the value of the telescope_ attribute
   * @param telescope A String giving the telescope name
   */
  public void setTelescope(String telescope)
  {
    telescope_ = telescope;
  }

  /**
   * Retrieves the value of the title_ attribute
   * @return A String giving the title
   */
  public String getTitle()
  {
    return title_;
  }

  /**
   * Sets the value of the title_ attribute
   * @param title A String giving the title
   */
  public void setTitle(String title)
  {
    title_ = title;
  }

  /**
   * Retrieves the value of the userId_ attribute
   * @return A int giving the user Id
   */
  public int getUserId()
  {
    return userId_;
  }

  /**
   * Sets the value of the userId_ attribute
   * @param userid An int giving the user Id
   */
  public void setUserId(int userid)
  {
    userId_ = userid;
  }

  /**
   * Retrieves the value of the userName_ attribute
   * @return A String giving the user name
   */
  public String getUserName()
  {
    return userName_;
  }

  /**
   * Sets the user name
   * @param userName A String representing the user name
   */
  public void setFirstName(String userName)
  {
    // Stores the value read back by getUserName. Unlike most setters in this class, it notifies
    // listeners.
    userName_ = userName;
    firePropertyChangeEvent();
  }

  /**
   * Sets the PI name
   * @param piName A String giving the PI name
   */
  public void setPIName(String piName)
  {
    piName_ = piName;
    firePropertyChangeEvent();
  }

  /**
   * Retrieves the PI name
   * @return A String giving the PI name
   */
  public String getPIName()
  {
    return piName_;
  }

  /**
   * Post process the deserialized object
   */
  private void
  readObject(ObjectInputStream in)
          throws IOException, ClassNotFoundException
  {
    // Default fields are restored first because the refresh below needs readme and instCode_.
    in.defaultReadObject();
    if (readme != null) {
      ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
      stdlog_.debug("Readme " + readme.getIpVersion());

      if (readmeAttributes != null) {
        // Readme attributes are refreshed against the package named by the run's instrument code
        // and the readme's own IP version, not ipversion_.
        Instrument inst = InstrumentList.getInstance().getInstrument(
                this.getInstCode(), readme.getIpVersion());
        readmeAttributes = ReadmeAttributesFactory.refreshReadmeAttributes(
                inst, readmeAttributes);
        readme.setRedmeAttributes(readmeAttributes);
      }
    }
  }

  public Readme getReadme()
  {
    return readme;
  }


  public void setReadme(Readme readme)
  {
    this.readme = readme;
    firePropertyChangeEvent();
  }

  public int getGto()
  {
    return gto_;
  }


  public void setGto(int gto)
  {
    gto_ = gto;
    firePropertyChangeEvent();
  }

  public String getProgType()
  {
    // Same codes as the *_INT constants, plus 4 for LARGE. Any other value gives the fallback
    // string.
    switch(gto_){
      case 0:
        return "NORMAL" ;
      case 1:
        return "GTO" ;
      case 2:
        return "DDT" ;
      case 3:
        return "TOO" ;
      case 4:
        return "LARGE" ;
      default:
        return "UNKOWN" ;
    }

  }

    public void
  copyProperty(String propName, BusinessObject destBO)
          throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException
  {
    // The readme is never copied to destBO, so the destination keeps whatever readme it already
    // has.
    if (propName.equals("Readme")) {
      // the readme is not copied
    } else {
      super.copyProperty(propName, destBO);
    }
  }

  public float getDecimalNights()
  {
    return decimalNights;
  }

  public void setDecimalNights(float nights)
  {
    decimalNights = nights;
    firePropertyChangeEvent();
  }

  public float getDecimalHours()
  {
    return decimalHours_;
  }

  public void setDecimalHours(float duration)
  {
    decimalHours_ = duration;
    firePropertyChangeEvent();
  }
}
