package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phrs.common.CycleSteps;

/**
 * A cycle is identified by its id from BusinessObject: compareTo and equals use only getId, and
 * toString shows only the label.
 */
public class Cycle extends BusinessObject implements Comparable
	{
	private String cycleLabel_ = "" ;

	/**
	 * Period, step id and cycle id hold -1 until set, and the label and description hold an empty
	 * string.
	 */
	private int period_ = -1 ;

	private String description_ = "" ;

	private int step_id_ = -1 ;

	private String[] telescopes_ = new String[] {  } ;

	/**
	 * The String[] fields start as empty arrays, but the Hashtable fields start as null, so
	 * callers of those getters must handle null until a setter runs.
	 */
	private Hashtable instruments_ = null ;

	private String[] interferometricInstruments_ = new String[] {  } ;

	private Hashtable baselines_ = null ;

	private Hashtable lambdaCouples_ = null ;

	private Hashtable specialInstruments_ = null ;

	private String[] validMonths_ = new String[] {  } ;

	private String[] runcodeValues_ = new String[] {  } ;

	private String[] obsModeValues_ = new String[] {  } ;

	private String[] moonList_ = new String[] {  } ;

	private String[] periodList_ = new String[] {  } ;

	private String[] seeingValues_ = new String[] {  } ;

	private String[] skyTransparencyValues_ = new String[] {  } ;

	private String[] subCategoryCodes_ = new String[] {  } ;

	private String[] equinox_ = new String[] {  } ;

	private String[] panels_ = new String[] {  } ; // Panel labels.

	private int cycleId_ = -1 ;

	// Kept in sync with step_id_ through steps_.
	private String stepLabel_ = "" ;

	private CycleSteps steps_ = new CycleSteps() ;
	/**
	 * The Class object is looked up by name only while cycleClassCache is still null. Static
	 * initializers run in textual order, so at this point the field is always null and loadClass
	 * runs.
	 */
	private static Logger stdlog_ = 
		Logger.getLogger (
			( Cycle.cycleClassCache == null ) 
			? ( cycleClassCache = loadClass("org.renvivel.ohs.dfs.Cycle") )
			: Cycle.cycleClassCache
		);

	/**
	 * Getter for property panels.
	 *
	 * @return Value of property panels.
	 */
	public String[] getPanels ()
		{
		return ( panels_ ) ;
		}

	/**
	 * Setter for property panels.
	 *
	 * @param panels New value of property panels.
	 */
	public void setPanels (String[] panels)
		{
		// The array is stored as given, not copied, so later changes by the caller show through
		// getPanels.
		panels_ = panels ;
		}

	public void setCycleId (int cycleId)
		{
		cycleId_ = cycleId ;
		}

	public int getCycleId ()
		{
		return cycleId_ ;
		}

	public void setLabel (String cycleLabel)
		{
		cycleLabel_ = cycleLabel ;
		}

	public String getLabel ()
		{
		return cycleLabel_ ;
		}

	/**
	 * setPeriod
	 *
	 * @param period int
	 */
	public void setPeriod (int period)
		{
		period_ = period ;
		}

	/**
	 * getPeriod
	 *
	 * @return int
	 */
	public int getPeriod ()
		{
		return period_ ;
		}

	public void setDescription (String description)
		{
		description_ = description ;
		}

	public String getDescription ()
		{
		return description_ ;
		}

	/**
	 * setStepId
	 *
	 * @param stepId int
	 */
	public void setStepId (int stepId)
		{
		// Each setter updates the matching field through the private initialize method rather than
		// the other setter. This keeps id and label describing the same step without recursion.
		step_id_ = stepId ;
		System.out.println ( "Assigne step id: " + stepId + " for cycle: " + getLabel () ) ;
		//Compute the transient labels immediately for a cycle.
		initializeStepLabel (step_id_) ;
		}

	/**
	 * getStepId
	 *
	 * @return int
	 */
	public int getStepId ()
		{
		return step_id_ ;
		}

	public String toString ()
		{
		return cycleLabel_ ;
		}

	/**
	 * Visitors are not dispatched for cycles; this always returns null.
	 */
	public Object accept (BusinessVisitor visitor, Object arg)
		{
		return null ;
		}

	public int compareTo (Object o)
		{
		// Anything that is not a Cycle, including null, throws ClassCastException instead of
		// comparing.
		if ( o instanceof Cycle )
			{
			Cycle cc = (Cycle) o ;

			return ( int ) ( getId () - cc.getId () ) ;
			}
		else
			{
			throw ( new ClassCastException ( "Not a cycle obj" ) ) ;
			}
		}

	public boolean equals (Object o)
		{
		if ( o instanceof Cycle )
			{
			// Only ids are compared; label, period and step are ignored. Null or a non-Cycle gives
			// false.
			return ( ( ( Cycle ) o ).getId () == getId () ) ;
			}

		return false ;
		}

	/**
	 * Nothing to do after loading.
	 */
	public void postProecess ()
		{
		}

	/**
	 * getStepLabel
	 *
	 * @return String
	 */
	public String getStepLabel ()
		{
		return stepLabel_ ;
		}

	/**
	 * setStepLabel
	 *
	 * @param stepLabel String
	 */
	public void setStepLabel (String stepLabel)
		{
		// The label is stored first and the id is then derived from it, so both follow the mapping
		// in steps_.
		stepLabel_ = stepLabel ;
		//Compute the datbase step id immediately.
		initializeStepId (stepLabel_) ;
		}

	/**
	 * initializeStepLabel
	 *
	 * @param stepId int
	 */
	private void initializeStepLabel (int stepId)
		{
		Integer ii = new Integer (stepId) ;
		// The label is whatever steps_ maps the id to; a result that is not a String throws
		// ClassCastException.
		stepLabel_ = ( String ) steps_.fromDatabaseData (ii) ;
		}

	/**
	 * initializeStepId
	 *
	 * @param stepLabel String
	 */
	private void initializeStepId (String stepLabel)
		{
		// A null result from steps_ throws NullPointerException at intValue, and a non-Integer
		// result throws ClassCastException. In either case step_id_ keeps its old value while
		// stepLabel_ has already changed.
		step_id_ = ( ( Integer ) steps_.toDatabaseData (stepLabel) ).intValue () ;
		}

	/**
	 * getBaselines
	 *
	 * @return Hashtable
	 */
	public Hashtable getBaselines ()
		{
		return baselines_ ;
		}

	/**
	 * setBaselines
	 *
	 * @param baselines Hashtable
	 */
	public void setBaselines (Hashtable baselines)
		{
		baselines_ = baselines ;
		}

	/**
	 * getEquinox
	 *
	 * @return String[]
	 */
	public String[] getEquinox ()
		{
		return equinox_ ;
		}

	/**
	 * setEquinox
	 *
	 * @param equinox String[]
	 */
	public void setEquinox (String[] equinox)
		{
		equinox_ = equinox ;
		}

	/**
	 * getInstruments
	 *
	 * @return Hashtable
	 */
	public Hashtable getInstruments ()
		{
		return instruments_ ;
		}

	/**
	 * setInstruments
	 *
	 * @param instruments Hashtable
	 */
	public void setInstruments (Hashtable instruments)
		{
		instruments_ = instruments ;
		}

	/**
	 * getInterferometricInstruments
	 *
	 * @return String[]
	 */
	public String[] getInterferometricInstruments ()
		{
		return interferometricInstruments_ ;
		}

	/**
	 * setInterferometricInstruments
	 *
	 * @param interferometricInstruments String[]
	 */
	public void setInterferometricInstruments (
	    String[] interferometricInstruments)
		{
		interferometricInstruments_ = interferometricInstruments ;
		}

	/**
	 * getLambdaCouples
	 *
	 * @return Hashtable
	 */
	public Hashtable getLambdaCouples ()
		{
		return lambdaCouples_ ;
		}

	/**
	 * setLambdaCouples
	 *
	 * @param lambdaCouples Hashtable
	 */
	public void setLambdaCouples (Hashtable lambdaCouples)
		{
		lambdaCouples_ = lambdaCouples ;
		}

	/**
	 * getMoonList
	 *
	 * @return String[]
	 */
	public String[] getMoonList ()
		{
		return moonList_ ;
		}

	/**
	 * setMoonList
	 *
	 * @param moonList String[]
	 */
	public void setMoonList (String[] moonList)
		{
		moonList_ = moonList ;
		}

	/**
	 * getObsModeValues
	 *
	 * @return String[]
	 */
	public String[] getObsModeValues ()
		{
		return obsModeValues_ ;
		}

	/**
	 * setObsModeValues
	 *
	 * @param obsModeValues String[]
	 */
	public void setObsModeValues (String[] obsModeValues)
		{
		obsModeValues_ = obsModeValues ;
		}

	/**
	 * getPeriodList
	 *
	 * @return String[]
	 */
	public String[] getPeriodList ()
		{
		return periodList_ ;
		}

	/**
	 * setPeriodList
	 *
	 * @param periodList String[]
	 */
	public void setPeriodList (String[] periodList)
		{
		periodList_ = periodList ;
		}

	/**
	 * getRuncodeValues
	 *
	 * @return String[]
	 */
	public String[] getRuncodeValues ()
		{
		return runcodeValues_ ;
		}

	/**
	 * setRuncodeValues
	 *
	 * @param runcodeValues String[]
	 */
	public void setRuncodeValues (String[] runcodeValues)
		{
		runcodeValues_ = runcodeValues ;
		}

	/**
	 * getSeeingValues
	 *
	 * @return String[]
	 */
	public String[] getSeeingValues ()
		{
		return seeingValues_ ;
		}

	/**
	 * setSeeingValues
	 *
	 * @param seeingValues String[]
	 */
	public void setSeeingValues (String[] seeingValues)
		{
		seeingValues_ = seeingValues ;
		}

	/**
	 * getSkyTransparencyValues
	 *
	 * @return String[]
	 */
	public String[] getSkyTransparencyValues ()
		{
		return skyTransparencyValues_ ;
		}

	/**
	 * setSkyTransparencyValues
	 *
	 * @param skyTransparencyValues String[]
	 */
	public void setSkyTransparencyValues (String[] skyTransparencyValues)
		{
		skyTransparencyValues_ = skyTransparencyValues ;
		}

	/**
	 * getSpecialInstruments
	 *
	 * @return Hashtable
	 */
	public Hashtable getSpecialInstruments ()
		{
		return specialInstruments_ ;
		}

	/**
	 * setSpecialInstruments
	 *
	 * @param specialInstruments Hashtable
	 */
	public void setSpecialInstruments (Hashtable specialInstruments)
		{
		specialInstruments_ = specialInstruments ;
		}

	/**
	 * getSubCategoryCodes
	 *
	 * @return String[]
	 */
	public String[] getSubCategoryCodes ()
		{
		return subCategoryCodes_ ;
		}

	/**
	 * setSubCategoryCodes
	 *
	 * @param subCategoryCodes String[]
	 */
	public void setSubCategoryCodes (String[] subCategoryCodes)
		{
		subCategoryCodes_ = subCategoryCodes ;
		}

	/**
	 * getTelescopes
	 *
	 * @return String[]
	 */
	public String[] getTelescopes ()
		{
		return telescopes_ ;
		}

	/**
	 * setTelescopes
	 *
	 * @param telescopes String[]
	 */
	public void setTelescopes (String[] telescopes)
		{
		telescopes_ = telescopes ;
		}

	/**
	 * getValidMonths
	 *
	 * @return String[]
	 */
	public String[] getValidMonths ()
		{
		return validMonths_ ;
		}

	/**
	 * setValidMonths
	 *
	 * @param validMonths String[]
	 */
	public void setValidMonths (String[] validMonths)
		{
		validMonths_ = validMonths ;
		}
		
		
	/**
	 * This wraps the checked ClassNotFoundException in an Error so it can be called from a static
	 * field initializer.
	 */
	static Class loadClass (String className) 
			{
			try
				{
				return Class.forName (className) ;
				}
			catch (ClassNotFoundException ex)
				{
				throw new NoClassDefFoundError (ex.getMessage()) ;
				}
			}
		/**
		 * This field has no initializer, so the value assigned while the logger is set up is not
		 * reset afterwards.
		 */
		static Class cycleClassCache ;
	}
