package org.renvivel.ohs.dfs;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phrs.common.CycleSteps;

/**  The class Cycle maintains information about the period: associated baselines, months,telescopes, moons,...  */



public class Cycle extends BusinessObject implements Comparable{
    
	private String cycleLabel_ = ""; 
    private int period_ = -1;
	private String description_ = ""; 
    private int step_id_ = -1;
    private Hashtable telInstTable_ = new Hashtable();
	private String[] countries_ = new String[0];
	private String[] interferometricInstruments_ = new String[0];
    private Hashtable baselines_ = new Hashtable();
    private Hashtable lambdacouples_ = new Hashtable();
    private String[] specialInstruments_ = new String[0];
	private String[] validMonths_ = new String[0];
    private String[] runcodeValues_ = new String[0];	
	private String[] altcodeValues_ = new String[0];
    private String[] obsModeValues_ = new String[0];	
	private String[] moonList_ = new String[0];
    private Integer[] periodList_ = new Integer[0];	
	private String[] seeingValues_ = new String[0];
    private String[] skyTransparencyValues_ = new String[0];
	private String[] subCategoryCodes_ = new String[0];
	private String[] equinox_ = new String[0];

  //ONLY MEMORY VARIABLES
	private int cycleId_ = -1;   //corresponding cycle id for static tables on client side
	private String stepLabel_ = ""; 
      
  private CycleSteps steps_ = new CycleSteps();  
  private static Logger stdlog_ = Logger.getLogger(Cycle.cycleClass == null ? (cycleClass =     loadClass("org.renvivel.ohs.dfs.Cycle")) : Cycle.cycleClass); 
  private Hashtable telescopesInstruments_;

	/**
	 * Sets the cycleId
	 * @param cycleId The cycle id to set
	 */
	public void setCycleId(int cycleId)
	{
		cycleId_ = cycleId;
	}

	/**
	 * Gets the cycleId
	 * @return Returns a int
	 */
	public int getCycleId()
	{
		// The table id is derived from the unique object id by the persistence configuration; it
		// is not read from cycleId_.
		return (int)Config.getCfg().uniqueToTableId(getId());
	}


	/**
	 * Sets the label
	 * @param cycleLabel The cycleLabel to set
	 */
	public void setLabel(String cycleLabel)
	{
		cycleLabel_ = cycleLabel;
	}
	
	/**
	 * Gets the label
	 * @return Returns a String
	 */
	public String getLabel()
	{
		return cycleLabel_;
	}
	 
	/**
	 * Sets the period
	 * @param period The period to set
	 */
	public void setPeriod(int period)
	{
		this.period_ = period;
	}

	/**
	 * Gets the period
	 * @return Returns a int
	 */
	public int getPeriod()
	{
		return period_;
	}

	/**
	 * Sets the description
	 * @param description The description to set
	 */
	public void setDescription(String description)
	{
		this.description_ = description;
	}

	/**
	 * Gets the description
	 * @return Returns a String
	 */
	public String getDescription()
	{
		return description_;
	}

	/**
	 * Sets the step_id
	 * @param step_id The step_id to set
	 */
	public void setStepId(int step_id)
	{
		this.step_id_ = step_id;
		// Keeps stepLabel_ in step with the numeric id, so the label always reflects the last id
		// set through this method.
		initializeStepLabel(step_id_);
	}

	/**
	 * Gets the step_id
	 * @return Returns a int
	 */
	public int getStepId()
	{
		return step_id_;
	}

	/**
	 * Returns the cycle label as String
	 */
	public String toString()
	{
		return cycleLabel_;
	}
	public Object accept(BusinessVisitor v,Object obj)
	{
		return null;
	}

	/**
	 * Compare two Cycles using their internal Id
	 */
	public int compareTo(Object obj)
	{
		// Only another Cycle can be compared; any other argument, including null, raises
		// ClassCastException.
		if(obj instanceof Cycle)
		{
			Cycle other = (Cycle) obj;
			// Ids are subtracted as longs and cast to int, so the sign is only reliable while the
			// two ids differ by less than the int range.
			return (int) (getId()-other.getId());
		}
		else
		{
			throw new ClassCastException("Not a cycle obj");
		}
	}
	
	/**
	 * Checks for equality using internal object identifier
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof Cycle)
		{
			Cycle other = (Cycle) obj;
			// Two cycles are equal when their internal ids match, whatever their labels or tables
			// hold.
			return (other.getId() == getId());
		}
		else
		{
			return false;
		}
	}

	/**
	 * Not implemented for cycle
	 */
	public void postProecess()
	{
		;
	}
	/**
	 * Gets the stepLabel
	 * @return Returns a String
	 */
	public String getStepLabel()
	{
		return stepLabel_;
	}
	/**
	 * Sets the stepLabel
	 * @param stepLabel The stepLabel to set
	 */
	public void setStepLabel(String stepLabel) { 
		stepLabel_ = stepLabel;  
		// Setting the label also resets step_id_ from the step table, so label and id are always
		// set as a pair.
		initializeStepId(stepLabel_);
	}

	/**
	 * Sets the step label using the step identifier
	 * @param i The step identifier
	 */
	private void initializeStepLabel(int i) {
		Integer intg =new Integer(i);
		stepLabel_ = steps_.fromDatabaseData(intg);
	}
	/**
	 * Sets the stepId using the name of the step
	 * @param label The name of the step
	 */
	private void initializeStepId(String label) {
 		// The step table must map the label to an Integer; an unknown label would fail here on the
 		// cast or unboxing.
 		step_id_ = ((Integer)steps_.toDatabaseData(label)).intValue();
	}

	/**
	 * Gets the baselines of the specified interferometer
	 * @param interferometer The name of the interferometer
	 * @return Returns a String[]
	 */
	public String[] getBaselines(String interferometer)
	{
		// An interferometer with no entry yields an empty array, never null.
		String[] retval = (String[]) baselines_.get(interferometer);
		if(retval == null)
		{
			retval = new String[0];
		}
		return retval;
	}

	/**
	 * Sets the baselines of the specified interferometer
	 * @param interferometer The name of the interferometer
	 * @param baselines The baselines to set
	 */
	public void setBaselines(String interferometer, String[] baselines)
	{
		baselines_.put(interferometer,baselines);
	}

	/**
	 * Gets the baselines of all interferometers
	 * @return A String array with all baselines
	 */
	public String[] getAllBaselines()
	{
		// Flattens every interferometer's baselines into one array; duplicates across
		// interferometers are kept and order follows the hashtable.
		return getArrayFromCollection(baselines_.values());
	}

	/**
	 * Sets the baselinesTable
	 * @param baselinesTable The baselinesTable to set
	 */
	public void setBaselinesTable(Hashtable baselinesTable)
	{
		// Replaces the whole table by reference, so later changes made by the caller to the table
		// are seen here too.
		this.baselines_ = baselinesTable;
	}

	/**
	 * Gets the telescopesInstrumentsTable
	 * @return Returns a Hashtable
	 */
	public Hashtable getTelescopesInstrumentsTable()
	{
		return telInstTable_;
	}

	/**
	 * Sets the telescopesInstrumentsTable
	 * @param telescopesInstrumentsTable The telescopesInstrumentsTable to set
	 */
	public void setTelescopesInstrumentsTable(Hashtable telescopesInstrumentsTable)
	{
		this.telInstTable_ = telescopesInstrumentsTable;
	}

	/**
	 * Gets the baselinesTable
	 * @return Returns a Hashtable
	 */
	public Hashtable getBaselinesTable()
	{
		return baselines_;
	}

	/**
	 * Gets the equinox
	 * @return Returns a String[]
	 */
	public String[] getEquinox()
	{
		return equinox_;
	}

	/**
	 * Sets the equinox
	 * @param equinox The equinox to set
	 */
	public void setEquinox(String[] equinox)
	{
		this.equinox_ = equinox;
	}

	/**
	 * Get all instruments for this cycle
	 * @return A list of instruments
	 */
	public String[] getAllInstruments()
	{	
		// Instruments of all telescopes in one array, in hashtable order, with no duplicate
		// removal.
		return getArrayFromCollection(telInstTable_.values());
	}

	/**
	 * Get all the contained elemented of a collection
	 * @param col The collection of String arrays
	 * @return All elements as String[]
	 */
	private String[] getArrayFromCollection(Collection col)
	{	
		Vector vec = new Vector();
		Iterator it = col.iterator();
		while(it.hasNext())
		{
			// Every value in the tables passed here must be a String array, otherwise the cast
			// fails.
			String temp[] = (String[]) it.next();
			for(int i=0;i<temp.length;i++)
			{
				vec.add(temp[i]);
			}
		}
		return (String[])vec.toArray(new String[vec.size()]);
	}

	/**
	 * Gets the instruments
	 * @param telescope The name of the requested telescope
	 * @return Returns a String[]
	 */
	public String[] getInstruments(String telescope)
	{
		String[] insts = (String[])telInstTable_.get(telescope);
		if(insts == null)
			insts= new String[0];
		return insts;
	}

	/**
	 * Sets the instruments and their corresponding telescope
	 * @param telescope A telescope - the instruments are checked
	 *        against those of the telescopes listed before 
	 *        this one
	 * @param instruments The instruments
	 * @throws ObjectIOException In case the instrument is 
	 *         already defined for another telescope
	 */
	public void setInstruments(String telescope, String[] instruments) throws ObjectIOException
	{
		// The order of telescopes comes from hashtable keys, so which telescopes count as listed
		// before this one is not fixed by insertion order.
		String[] telList = getAllTelescopes();
		Vector newInst = new Vector();
		
		CollectionUtils.addAll(newInst ,instruments);	
		for (int i=0;i<telList.length;i++)
		{
			String checkTel = telList[i];
			// Checking stops at the telescope being set, so only telescopes enumerated before it
			// are compared against the new instruments.
			if (checkTel.equals(telescope))
				{
				break;
			}
			else
			{
				Vector present = new Vector();
				String insts[] = getInstruments(checkTel);			
				for (int j=0;j<insts.length;j++)
				{			
					// An instrument may belong to one telescope only; finding it under an earlier
					// telescope aborts the whole call and nothing is stored.
					if ( newInst.contains(insts[j]))
					{					
						String message = new StringBuffer().append("Attempting to add instrument ")
					                   .append(insts[j]).append(" in telescope ")
					                   .append(telescope).append("\n Instrument already present in telescope ").append(checkTel).toString();
						 
							throw new ObjectIOException(message);
					};
				}
			}
		}

		// Replaces any instruments already held for this telescope.
		telInstTable_.put(telescope,instruments);
	}
	
	/**
	 * Gets the interferometricInstruments
	 * @return Returns a String[]
	 */
	public String[] getInterferometricInstruments()
	{
		return interferometricInstruments_;
	}

	/**
	 * Sets the interferometricInstruments
	 * @param interferometricInstruments The interferometricInstruments to set
	 */
	public void setInterferometricInstruments(String[] interferometricInstruments)
	{
		this.interferometricInstruments_ = interferometricInstruments;
	}

	/**
	 * Gets the lambdacouples of the specified interferometer
	 * @param interferometer The name of the interferometer
	 * @return Returns a String[]
	 */
	public String[] getLambdacouples(String interferometer)
	{
		String[] retval = (String[]) lambdacouples_.get(interferometer);
		if(retval == null)
		{
			retval = new String[0];
		}
		return retval;
	}

	/**
	 * Sets the lambdacouples of the specified interferometer
	 * @param interferometer The name of the interferometer
	 * @param lambdacouples The lambdacouples to set
	 */
	public void setLambdacouples(String interferometer, String[] lambdacouples)
	{
		lambdacouples_.put(interferometer,lambdacouples);
	}

	/**
	 * Gets the lambdacouples of all interferometers
	 * @return A String array with all lambdacouples
	 */
	public String[] getAllLambdacouples()
	{
		return getArrayFromCollection(lambdacouples_.values());
	}

	/**
	 * Sets the lambdaCouplesTable
	 * @param lambdaCouplesTable The lambdaCouplesTable to set
	 */
	public void setLambdaCouplesTable(Hashtable lambdaCouplesTable)
	{
		this.lambdacouples_ = lambdaCouplesTable;
	}

	/**
	 * Gets the lambdacouplesTable
	 * @return Returns a Hashtable
	 */
	public Hashtable getLambdacouplesTable()
	{
		return lambdacouples_;
	}
	
	/**
	 * Gets the moonList
	 * @return Returns a String[]
	 */
	public String[] getMoonList()
	{
		return moonList_;
	}

	/**
	 * Sets the moonList
	 * @param moonList The moonList to set
	 */
	public void setMoonList(String[] moonList)
	{
		this.moonList_ = moonList;
	}

	/**
	 * Gets the obsModeValues
	 * @return Returns a String[]
	 */
	public String[] getObsModeValues()
	{
		return obsModeValues_;
	}

	/**
	 * Sets the obsModeValues
	 * @param obsModeValues The obsModeValues to set
	 */
	public void setObsModeValues(String[] obsModeValues)
	{
		this.obsModeValues_ = obsModeValues;
	}

	/**
	 * Gets the periodList
	 * @return Returns a Integer[]
	 */
	public Integer[] getPeriodList()
	{
		return periodList_;
	}
 
	/**
	 * Gets the periodList
	 * @return Returns a String[]
	 */
	public String[] getPeriodListString()
	{
		Integer[] ints = getPeriodList();
		int len  = ints.length;
		String[] retval = new String[len];
		for (int i=0;i<len;i++)
			retval[i] = ints[i].toString();
		return retval;
	}

	/**
	 * Sets the periodList
	 * @param periodList The periodList to set
	 */
	public void setPeriodList(Integer[] periodList)
	{
		this.periodList_ = periodList;
	}

	/**
	 * Gets the runcodeValues
	 * @return Returns a String[]
	 */
	public String[] getRuncodeValues()
	{
		return runcodeValues_;
	}

	/**
	 * Sets the runcodeValues
	 * @param runcodeValues The runcodeValues to set
	 */
	public void setRuncodeValues(String[] runcodeValues)
	{
		this.runcodeValues_ = runcodeValues;
	}
  
	/**
	 * Gets the seeingValues
	 * @return Returns a String[]
	 */
	public String[] getSeeingValues()
	{
		return seeingValues_;
	}

	/**
	 * Sets the seeingValues
	 * @param seeingValues The seeingValues to set
	 */
	public void setSeeingValues(String[] seeingValues)
	{
		this.seeingValues_ = seeingValues;
	}


	/**
	 * Gets the skyTransparencyValues
	 * @return Returns a String[]
	 */
	public String[] getSkyTransparencyValues()
	{
		return skyTransparencyValues_;
	}

	/**
	 * Sets the skyTransparencyValues
	 * @param skyTransparencyValues The skyTransparencyValues to set
	 */
	public void setSkyTransparencyValues(String[] skyTransparencyValues)
	{
		this.skyTransparencyValues_ = skyTransparencyValues;
	}
	
	/**
	 * Gets the specialInstruments
	 * @return Returns a String[]
	 */
	public String[] getSpecialInstruments()
	{
		return specialInstruments_;
	}

	/**
	 * Sets the specialInstruments
	 * @param specialInstruments The specialInstruments to set
	 */
	public void setSpecialInstruments(String[] specialInstruments)
	{
		this.specialInstruments_ = specialInstruments;
	}

	/**
	 * Gets the subCategoryCodes
	 * @return Returns a String[]
	 */
	public String[] getSubCategoryCodes()
	{
		return subCategoryCodes_;
	}

	/**
	 * Sets the subCategoryCodes
	 * @param subCategoryCodes The subCategoryCodes to set
	 */
	public void setSubCategoryCodes(String[] subCategoryCodes)
	{
		this.subCategoryCodes_ = subCategoryCodes;
	}

	/**
	 * Get the telescopes of this cycle from the 
	 * telInstTable_ attribute.
	 * @return A list of telescopes
	 */
	public String[] getAllTelescopes()
	{
		Vector tels = new Vector();
		Enumeration keys = telInstTable_.keys();
		while(keys.hasMoreElements())
		{
			String temp = (String)keys.nextElement();
			// Hashtable keys are already unique, so this check never drops an entry.
			if(!tels.contains(temp))
			{
				tels.add(temp);
			}
		}
		return (String[]) tels.toArray(new String[tels.size()]);
	}

	/**
	 * Sets the telescopes. If one of the telescopes
	 * is already defined with an instruments the instruments
	 * are maintained.
	 * @param telescopes The telescopes to set
	 */
	public void setTelescopes(String[]telescopes)
	{
		// A null array is treated as empty and leaves the table unchanged.
		if(telescopes == null) telescopes = new String[0];
		int length = telescopes.length;
		for(int i=0 ; i<length ; i++)
		{
			String current = telescopes[i];
			// Reusing existing instruments means an already known telescope keeps its list, and a
			// new one gets an empty array.
			String insts[] = getInstruments(current);
			// Telescopes not named in the argument are never removed.
			telInstTable_.put(current,insts);
		}
	}

	/**
	 * Gets the validMonths
	 * @return Returns a String[]
	 */
	public String[] getValidMonths()
	{
		return validMonths_;
	}

	/**
	 * Sets the validMonths
	 * @param validMonths The validMonths to set
	 */
	public void setValidMonths(String[] validMonths)
	{
		this.validMonths_ = validMonths;
	}

	/**
	 * Gets the countries
	 * @return Returns a String[]
	 */
	public String[] getCountries()
	{
		return countries_;
	}

	/**
	 * Sets the countries
	 * @param countries The countries to set
	 */
	public void setCountries(String[] countries)
	{
		this.countries_ = countries;
	}

	/**
	 * Gets the altcodeValues
	 * @return Returns a String[]
	 */
	public String[] getAltcodeValues()
	{
		return altcodeValues_;
	}

	/**
	 * Sets the altcodeValues
	 * @param altcodeValues The altcodeValues to set
	 */
	public void setAltcodeValues(String[] altcodeValues)
	{
		this.altcodeValues_ = altcodeValues;
	} 

    /**
     * Loads a class by its name.
     *
     * @param className The fully qualified class name
     *
     * @return The loaded class
     */
    static Class loadClass(String className) {
      
    	Class cl;
    	
      try { 
      	cl = Class.forName(className);  
      	return (cl);
     	} catch (ClassNotFoundException e) {
      	cl = null;
      	// A missing class is turned into an Error, so it is not caught by handlers for checked
      	// exceptions.
      	throw new NoClassDefFoundError(e.getMessage());
      }
    }
 	
	static Class cycleClass;

}
