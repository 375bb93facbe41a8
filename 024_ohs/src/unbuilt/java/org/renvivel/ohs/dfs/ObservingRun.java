package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;

/**
 * Business object for one observing run. Most setters only store the value; setFirstName,
 * setPIName, setReadme, setGto and setNights also fire a property change event.
 */
public class ObservingRun extends BusinessObject {
	/**
	 * Logger for this class.
	 */
	private static Logger stdlog_ = Logger.getLogger(ObservingRun.observingRunClass == null
			? (ObservingRun.observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun"))
			: ObservingRun.observingRunClass);

	/**
	 * Fixed stream version for serialized runs; changing it makes previously written instances
	 * fail to deserialize with InvalidClassException.
	 */
	static final long serialVersionUID = -7826695820902491018L;

	/**
	 * Values returned by getType, which derives them from the first character of the run name.
	 */
	public static final String TYPE_OBSERVING = "observing";
	public static final String TYPE_LARGE = "large";
	public static final String TYPE_DDT = "ddt";
	public static final String TYPE_ENGINEERING = "engineering";

	/**
	 * Observation mode codes; isServiceMode treats only OBSMODE_STANDARD as service mode.
	 */
	public static final String OBSMODE_STANDARD = "S";
	public static final String OBSMODE_VISITOR = "V";
	public static final String OBSMODE_ENGINEERING = "E";

	/*
	 * the instrument list
	 */
	private String[] instrumentList_;

	/*
	 * the observation mode, one of the constant values defined above
	 */
	private String mode_;

	/*
	 * the total observing time
	 */
	private int hours_;

	/**
	 * the instrument code
	 */

	private String instCode_;

	/**
	 * The PI Name
	 */

	private String piName_;

	/*
	 * The GTO flag
	 */
	private int gto_;

	/*
	 * The instrument pack version
	 */
	private float ipversion_ = (float) -1.0;

	/*
	 * The period
	 */
	private int period_;

	/*
	 * The encoded rank
	 */
	private int rank_;

	/*
	 * The rank class
	 */
	private String rankClass_;

	/*
	 * the telescope
	 */
	private String telescope_;

	/*
	 * the title
	 */
	private String title_;

	/*
	 * the user's name
	 */
	private String userName_;

	/*
	 * the run id
	 */
	private long runId_;

	/*
	 * the user's id
	 */
	private int userId_;

	/*
	 * the programme id
	 */
	private long programmeId_;

	/*
	 * the programme id
	 */
	private String progId_;

	/*
	 * the run description
	 */
	private String runDescription_;

	/**
	 * The readme for this observing run
	 */
	private Readme readme;
	private int nights;

	/*
	 * Whether this run is in service mode
	 */
	public boolean isServiceMode() {
		// The comparison ignores case, so "s" also counts. "V", "E" or any other code gives false,
		// and a null mode throws NullPointerException.
		if (getObsMode().equalsIgnoreCase(OBSMODE_STANDARD)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the type of ObRun based on the run name
	 */

	public String getType() {
		String period = null;
		String name = getName();

		// A name starting with a space carries a number between the first '-' and the first '('.
		// An empty name throws StringIndexOutOfBoundsException here, and a null name throws
		// NullPointerException.
		if (name.charAt(0) == ' ') {
			// With no '-', indexOf gives -1 and the substring starts at 0, keeping the leading
			// space. With no '(', substring throws StringIndexOutOfBoundsException.
			period = name.substring((name.indexOf('-') + 1), name.indexOf('('));

			// Non-digit text, including that leading space, throws NumberFormatException.
			Integer pi = new Integer(period);

			// The test is strictly greater: 9001 is engineering, while 9000 or 500 is observing.
			if (pi.intValue() > 9000) // engineering runs > 9000
			{
				return TYPE_ENGINEERING;
			}

			return TYPE_OBSERVING;
		}

		// Names starting with '1' are large and names starting with '2' are DDT; any other first
		// character returns null.
		if (name.charAt(0) == '1') {
			return TYPE_LARGE;
		}
		else if (name.charAt(0) == '2') {
			return TYPE_DDT;
		}

		return null;
	}

	/**
	 * Get the observation mode
	 * 
	 * @return the observation mode
	 */
	public String getObsMode() {
		return (mode_);
	}

	/**
	 * Set the observation mode
	 * 
	 * @param mode
	 *            the observation mode
	 */
	public void setObsMode(String mode) {
		mode_ = mode;
	}

	/*
	 * Get the observation time
	 */
	public int getHours() {
		return (hours_);
	}

	/*
	 * Set the observation time
	 */
	public void setHours(int hours) {
		this.hours_ = hours;
	}

	/*
	 * Get the instrument list
	 */
	public String[] getInstrumentList() {
		return (instrumentList_);
	}

	/*
	 * Set the instrument list
	 */
	public void setInstrumentList(String[] inst) {
		this.instrumentList_ = inst;
	}

	/*
	 * Get the instrument
	 */
	public String getInstCode() {
		return (instCode_);
	}

	/*
	 * Set the instrument
	 */
	public void setInstCode(String inst) {
		this.instCode_ = inst;
	}

	/*
	 * Get the instrument pack version
	 */
	public float getIPVersion() {
		return (ipversion_);
	}

	/*
	 * Set the instrument pack version
	 */
	public void setIPVersion(float ipVersion) {
		this.ipversion_ = ipVersion;
	}

	/*
	 * Get the period
	 */
	public int getPeriod() {
		return (period_);
	}

	/*
	 * Set the period
	 */
	public void setPeriod(int period) {
		this.period_ = period;
	}

	/*
	 * Get the rank
	 */
	public int getRank() {
		return (rank_);
	}

	/*
	 * Set the rank
	 */
	public void setRank(int rank) {
		this.rank_ = rank;
	}

	/*
	 * Get the rank class
	 */
	public String getRankClass() {
		return (rankClass_);
	}

	/*
	 * Set the rank class
	 */
	public void setRankClass(String rankClass) {
		this.rankClass_ = rankClass;
	}

	/*
	 * Get the run id
	 */
	public long getRunId() {
		return (runId_);
	}

	/*
	 * Set the run id
	 */
	public void setRunId(long a_run_id) {
		this.runId_ = a_run_id;
	}

	/*
	 * Get the programme id
	 */
	public long getProgrammeId() {
		return (programmeId_);
	}

	/*
	 * Set the programme id
	 */
	public void setProgrammeId(long programmeId) {
		this.programmeId_ = programmeId;
	}

	/**
	 * Get the programme id
	 */
	public String getProgId() {
		return (progId_);
	}

	public void setProgId(String id) {
		this.progId_ = id;
	}

	/*
	 * Get the run description
	 */

	public String getRunDescription() {
		return (runDescription_);
	}

	/*
	 * Set the run description
	 */
	public void setRunDescription(String runDescription) {
		this.runDescription_ = runDescription;
	}

	/*
	 * Get the telescope
	 */
	public String getTelescope() {
		return (telescope_);
	}

	/*
	 * Set the telescope
	 */
	public void setTelescope(String telescope) {
		this.telescope_ = telescope;
	}

	/*
	 * Get the title
	 */
	public String getTitle() {
		return (title_);
	}

	/*
	 * Set the title
	 */
	public void setTitle(String title) {
		this.title_ = title;
	}

	/*
	 * Get the userId
	 */
	public int getUserId() {
		return (userId_);
	}

	/*
	 * Set the userId
	 */
	public void setUserId(int userId) {
		this.userId_ = userId;
	}

	/*
	 * Get the UserName
	 */
	public String getUserName() {
		return (userName_);
	}

	/*
	 * Set the UserName
	 */
	public void setFirstName(String userName) {
		this.userName_ = userName;
		this.firePropertyChangeEvent();
	}

	/*
	 * Set the PI name
	 */
	public void setPIName(String userName) {
		this.piName_ = userName;
		this.firePropertyChangeEvent();
	}

	/*
	 * Get the piName
	 */
	public String getPIName() {
		return (piName_);
	}

	/**
	 * Method getDisplayName.
	 * 
	 * @return String
	 */
	public static String getDisplayName() {
		return "Observing Run";
	}

	/**
	 * Method getSuffix.
	 * 
	 * @return String
	 */
	public static String getSuffix() {
		return "or";
	}

	/**
	 * Accepts a BusinessVisitor.
	 */
	public Object accept(BusinessVisitor visitor, Object arg) {
		return (visitor.visit(this, arg));
	}

	public void postProecess() {
	}

	/**
	 * Custom deserialization. After the stored fields are read, the readme attributes are rebuilt
	 * against the instrument definition for this run's instrument code and the readme's IP
	 * version.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {

		// This must run first: it restores readme and instCode_, which the refresh below reads.
		in.defaultReadObject();

		if (readme != null) {

			// getRedmeAttributes returns an empty array rather than null, so a readme without
			// attributes still goes through the refresh.
			ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
			stdlog_.debug("Readme " + readme.getIpVersion());

			if (readmeAttributes != null) {

				/* Get the new readme */

				ReadmeAttribute[] newReadmeAttributes = ReadmeAttributesFactory
						.refreshReadmeAttributes(InstrumentList.getInstance()
								.getInstrument(getInstCode(), readme.getIpVersion()), readmeAttributes);

				readme.setRedmeAttributes(newReadmeAttributes);
			}
		}

	}

	/**
	 * Gets the readme.
	 * 
	 * @return Returns a Readme
	 */
	public Readme getReadme() {
		return readme;
	}

	/**
	 * Sets the readme.
	 * 
	 * @param readme
	 *            The readme to set
	 */
	public void setReadme(Readme readme) {
		this.readme = readme;
		firePropertyChangeEvent();
	}

	/**
	 * Returns the gto.
	 * 
	 * @return int
	 */

	public int getGto() {
		return gto_;
	}

	/**
	 * Sets the gto.
	 * 
	 * @param gto
	 *            The gto to set
	 */
	public void setGto(int gto) {
		this.gto_ = gto;
		firePropertyChangeEvent();
	}

	/**
	 * Maps the GTO code to a label: 0 STANDARD, 1 GTO, 2 DDT, 3 TOO, 4 LARGE. Any other code keeps
	 * the "UNKOWN" default.
	 */
	public String getProgType() {

		String rv = "UNKOWN";

		switch (gto_) {
		case 0:
			rv = "STANDARD";
			break;

		case 1:
			rv = "GTO";
			break;

		case 2:
			rv = "DDT";
			break;
		case 3:
			rv = "TOO";
			break;
		case 4:
			rv = "LARGE";
			break;

		}

		return rv;
	}

	/**
	 * The "Readme" property is left out here, so copies made through this method do not receive
	 * this run's readme. Every other property goes to BusinessObject.
	 */
	public void copyProperty(String property, BusinessObject parentCopy)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

		if (property.equals("Readme")) {
			return;
		}

		super.copyProperty(property, parentCopy);

	}

	/**
	 * Returns the nights.
	 * 
	 * @return int
	 */
	public int getNights() {
		return nights;
	}

	/**
	 * Sets the nights.
	 * 
	 * @param nights
	 *            The nights to set
	 */
	public void setNights(int nights) {
		this.nights = nights;
		firePropertyChangeEvent();
	}
	// Class lookup helper code

	static Class observingRunClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the static
	 * logger initializer needs no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} // end of try-catch
	}
}
