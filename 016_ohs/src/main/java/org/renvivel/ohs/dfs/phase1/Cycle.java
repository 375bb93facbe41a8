package org.renvivel.ohs.dfs.phase1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.TableRuleBO;

/**
 * Business object describing a proposal cycle: its label, period and step,
 * the telescopes with their instruments, and the lists of valid values
 * (runcodes, moon conditions, seeing, transparency, nations, ...) that apply
 * to the cycle.
 */
public class 
Cycle extends org.renvivel.ohs.dfs.BusinessObject 
                implements Comparable<Object>
{
	private static final long serialVersionUID = 1L;
	
	/**
     * The label for the cycle.
     */
    private String cycleLabel_ = "";
    /**
     * Whether the cycle has been defined as special.
     */
    private int special = -1;
    /**
     * Whether the cycle is visible to the users.
     */
    private int visible = -1;
    /**
     * The period associated with the cycle.
     */
    private  int period_ = -1; 
    /**
     * The description for the cycle.
     */
    private String description_ = ""; 
    /**
     * The step corresponding to this cycle.
     */
    private int step_id_ = -1;
    /**
     * This dictionary defines for each telescope the available instruments.
     */
    private Hashtable<String,String[]> telInstTable_ = new Hashtable<String,String[]>();
    /**
     * The list of valid countries.
     */
    private String[] countries_ = {};
    /**
     * The list of interferometric instruments.
     */
    private String[] interferometricInstruments_ = {};
    /**
     * This dictionary defines the baselines associated to each instrument.
     */
    private Hashtable<String,String[]> baselines_ = new Hashtable<String,String[]>();
    /**
     * This dictionary defines the lambda couples associated to each instrument.
     */
    private Hashtable<String,String[]> lambdacouples_ = new Hashtable<String,String[]>();
    /**
     * The list of special instruments.
     */
    private String[] specialInstruments_ = {};
    /**
     * The list of valid months for the cycle.
     */
    private String[] validMonths_ = {};
    /**
     * The list of runcodes.
     */
    private String[] runcodeValues_ = {};
    /**
     * The list of the alternative runcodes.
     */
    private String[] altcodeValues_ = {};
    /**
     * The list of observing modes.
     */
    private String[] obsModeValues_ = {};
    /**
     * The list of moon conditions.
     */
    private String[] moonList_ = {};
    /**
     * The list of periods corresponding to the cycle.
     */
    private Integer[] periodList_ = {};
    /**
     * The list of seeing values.
     */
    private String[] seeingValues_ = {};
    /**
     * The list of sky transparency values.
     */
    private String[] skyTransparencyValues_ = {};
    /**
     * The list of sub category codes.
     */
    private String[] subCategoryCodes_ = {};
    /**
     * The list of values for equinox.
     */
    private String[] equinox_ = {};    
    /**
     * The list of proprietary time values.
     */
    private String[] proprietaryTimes_= {};
    /**
     * The list of valid moon requirements.
     */
    private String moonRequirements_;   
    /**
     * The list of transparency requirements.
     */
    private String transparencyRequirements_;   
    /**
     * The list of valid nations.
     */
    private String nations_;
    /**
     * The interferometric instruments followed by their baselines, as built by
     * setInterfBaselines.
     */
    private String[] interfBaselines_ = {};

    //Class that will provide the valid values for the period related columns
    private PeriodDependentData periodDate = new PeriodDependentData();
    
    //
    // PROPERTIES NOT IN THE TABLE
    //
    /**
     * The id of the cycle associated to this object.
     */
    private int cycleId_ = -1;
    /**
     * The label associted to this object (call it "step").
     */
    private String stepLabel_ = "";
    /**
     * This ENtity mantains the list of steps corresponding to this object. 
     */
    private CycleSteps steps_ = new CycleSteps();
    
    
    /**
	   * Sets the label for the table.
	   *
	   * @param cycleLabel
	   *        the label for the table
	   */
	  public void setLabel(String cycleLabel) {
	    cycleLabel_ = cycleLabel;
	  }

	  /**
	   * Gets the label for the table.
	   *
	   * @return the label for the table.
	   */
	  public String getLabel() {
	    return cycleLabel_;
	  }

	  /**
	   * Sets the period Id for the table.
	   *
	   * @param period
	   *        the period Id for the table
	   */
	  public void setPeriod(int period) {
	    period_ = period;
	  }

	  /**
	   * Gets the period Id for the table.
	   *
	   * @return the period Id for the table.
	   */
	  public int getPeriod() {
	    return period_;
	  }

	  /**
	   * Sets the description for the table.
	   *
	   * @param description
	   *        the description for the table
	   */
	  public void setDescription(String description) {
	    description_ =  description;
	  }

	  /**
	   * Gets the description for the table.
	   *
	   * @return the description for the table.
	   */
	  public String getDescription() {
	    return description_;
	  }

    // Returns deadline extracted from description
	  public String getDeadline() {
	      // Keeps the text after the first ':' up to and including the first "CEST"; e.g.
	      // "Deadline: 1 April noon CEST" gives " 1 April CEST" once "noon CEST" is shortened. The
	      // leading space is kept.
	      String result = description_;
	      int a = description_.indexOf(":");
	      // With no "CEST" in the description indexOf gives -1, so b becomes 3 and substring
	      // throws unless the colon is before index 3; a description lacking either marker is not
	      // handled here.
	      int b = description_.indexOf("CEST");
	      b += 4;
	      result = result.substring(a + 1, b);
	      result = result.replaceAll("noon CEST", "CEST");
	      return result;
	 }
    /**
     * Sets the step Id for the table.
     *
     * @param step_id
     *        the step Id for the table
     */
    public void setStepId(int step_id) {
        step_id_ = step_id;
        // Setting the id also resets stepLabel_ from the step lookup, so the two always describe
        // the same step after this call.
        initializeStepLabel(step_id_);
    }
    /**
     * Gets the step Id for the table.
     *
     * @return the step Id for the table
     */
    public int getStepId() {
        return step_id_;
    }

  /**
   * Returns the label of the cycle.
   *
   * @return the label of the cycle.
   */
  public String toString() {
    return cycleLabel_;
  }

  /**
   * Accept the BusinessVisitor
   * 
   * @param visitor BusinessVisitor
   * @param arg Object
   * @return Object
   */
  public Object accept( org.renvivel.ohs.dfs.BusinessVisitor visitor, 
                        Object arg) 
  {
    // Visitors get nothing back and are never called for this object.
    return null;
  }

    /**
     * Implements the interface comparable 
     */
    public int compareTo( Object obj) {
        if( obj instanceof Cycle) {
            Cycle bo = (Cycle)obj;
            // Ids are subtracted and then cast to int, so two ids far enough apart can overflow
            // the difference and give the wrong sign.
            int result = (int)(getId() - bo.getId());
            return result;
        }
        // Any non-Cycle argument, null included, is rejected here instead of being ordered.
        throw new ClassCastException( "Not a cycle obj");
    }
    
    /**
     * equals-method.
     */
    public boolean equals( Object obj) {
        if( obj instanceof Cycle) {
            Cycle bo = (Cycle)obj;
            // Equality depends only on the id, so two cycles with different labels but the same id
            // are equal; hashCode is not redefined here to match.
            if( bo.getId() == getId()) { 
                return true;
            }
            return false;
        }
        return false;
    }
    
    public void postProecess() {
    }
    
    
    /**
     * This is an extra-method to overcome a naming problem with the database.
     * @return the String with the step label.
     */
    public String getStepLabel() {
        return stepLabel_;
    }
    
    /**
     * This is an method to overcome a naming problem with the database.
     * @param stepLabel the String with the step label.
     */
    public void setStepLabel(String stepLabel) {
        stepLabel_ = stepLabel;
        // Setting the label also resets step_id_ from the lookup, so setStepId and setStepLabel
        // each overwrite what the other set.
        initializeStepId(stepLabel_);
    }
    
    /**
     * Internal method to map the step id to its label.
     * @param stepId the id of the step corresponding to this object.
     */
    private void initializeStepLabel(int stepId) {
        Integer stepIdInteger = new Integer(stepId);
        stepLabel_ = steps_.fromDatabaseData(stepIdInteger);
    }
    
    /**
     * Internal method to map the step label to its Integer id.
     * @param stepLabel the String corresponding to the step.
     */
    private void initializeStepId(String stepLabel) {
        Integer stepIdInteger = (Integer)steps_.toDatabaseData(stepLabel);
        // Auto-unboxing throws NullPointerException if the lookup returns null for a label it does
        // not know.
        step_id_ = stepIdInteger;
    }
    
    /**
     * Returns the list of baselines associated to the instrument.
     *
     * @return the list of baselines associated to the instrument.
     */
    public String[] getBaselines(String instrument) {
        // A missing instrument gives an empty array instead of null, so callers can loop without a
        // check.
        String[] baselines = baselines_.get(instrument);
        if( baselines == null) {
            baselines = new String[0];
        }
        return baselines;
    }  
    
    /**
     * Gets the instruments that are keys of the baselines Hashtable, where
     * the value is an array of strings containing the associated baselines.
     * @return the array of instruments having baselines.
     */
    public String[] getBaselineInstruments() 
    {
        Enumeration<String> instrCursor = baselines_.keys();
        Vector<String> instrList = new Vector<String>();
        while( instrCursor.hasMoreElements()) {
            instrList.add(instrCursor.nextElement());
        }
        String[] instrArray = instrList.toArray(new String[instrList.size()]);
        return instrArray;
    }

    /**
     * Sets the list of baselines associated to the instrument.
     *
     * @param[in] values the list of baselines associated to the instrument.
     */
    public void setBaselines(String instrument, String[] values) {
        baselines_.put(instrument, values);
    }
    
    /**
     * Returns the list of all baselines for all the instruments.
     *
     * @return the list of all baselines.
     */
    public String[] getAllBaselines() 
    {
    	//objectives: 
    	//get all the baselines of all the instruments.
    	Collection<String[]> baselinesColl = baselines_.values();
        return getArrayFromCollection(baselinesColl);
    }

    /**
     * Returns the list of all baselines for all the instruments in the
     * lower case for compatibility reasons.
     *
     * @return the list of all baselines.
     */
    public String[] getAllbaselines() {
        return getAllBaselines();
    }
    
    /**
     * get method for telescope names and instruments
     * @return the Hashtable contains telescope and instrument names
     */
    public Hashtable<String, String[]> getTelescopesInstrumentsTable() {
		return telInstTable_;
	}
    
    /**
	 * set method for telescope names and instruments
	 * @param[in]
	 *        the telescope and instrument names
	 */

	public void setTelescopesInstrumentsTable(Hashtable<String, String[]> instruments) {
		telInstTable_ = instruments;
	}

    public Hashtable<String, String[]> getBaselinesTable() {
        return baselines_;
    }

	/**
	 * get method for equinox values
	 * @return the array of equinox values
	 */
    public String[] getEquinox() {
		return equinox_;
	}
    
    /**
	 * set the equinox values
	 * @param[in]
	 *        the array of equinox values
	 */

	public void setEquinox(String[] equinox) {
		equinox_ = equinox;
	}
    
    /**
     * Returns the list of all instruments in all the telescopes.
     *
     * @return the list of all instruments.
     */
    public String[] getAllInstruments() {
    	Collection<String[]> instColl = telInstTable_.values();
        return getArrayFromCollection(instColl);
    }

    /**
     * Returns the list of all instruments in the lower case for compatibility
     * reasons.
     *
     * @return the list of all instruments.
     */
    public String[] getAllinstruments() {
        return getAllInstruments();
    }
    
    /**
     * Returns the String[] contained in valuesCollection into an
     * array of String
     *
     * @return String[] 
     */
    private String[] getArrayFromCollection(Collection<String[]> valuesCollection) {
        
        //get the iterator of the value arrays
    	Vector<String> valueVector = new Vector<String>() ;
    	// Arrays are added in the collection's own order, one after another, with duplicates kept;
    	// e.g. {a,b} and {b} give a, b, b.
    	Iterator<String[]> valuesIterator = valuesCollection.iterator() ;
    	String stringValue ;
    	
    	//loop over the value arrays
    	while (valuesIterator.hasNext()) {
    		String[] tmpValues = valuesIterator.next() ;
    		for (int j = 0; j < tmpValues.length; j++) {
    			stringValue = tmpValues[j] ;
    			valueVector.add(stringValue) ;
    		}
    	}
    	//put the values in the list
    	String [] values = new String[valueVector.size()] ;
    	values = valueVector.toArray(values) ;
    	return values;
    }
    
    /**
     * Returns the list of instruments for a telescope.
     *
     * @return the list of instruments for a telescope.
     */
    public  String[] getInstruments(String telescope) {
        // A telescope not in the table gives an empty array instead of null.
        String[] instruments = telInstTable_.get(telescope);
        if( instruments == null) {
            instruments = new String[0];
        }
        return instruments;
    }
    
    /**
     * get the Table for Instruments, consisting of one row per telescope
     * with the telescope name and its comma separated instruments.
     */
    public  TableRuleBO getInstruments() { 
    	//objectives
    	//get the table for instruments
    	TableRuleBO result = new TableRuleBO();
    	String col1 = "telescope";
    	String col2 = "instruments";
    	result.addKey(col1);
    	result.addKey(col2);
    	
    	//get the hashtable of the instruments      
        Hashtable<String,String[]> hash = getTelescopesInstrumentsTable() ;   
        Enumeration<String> keys = hash.keys();
        while (keys.hasMoreElements()) {
        	// One row is added per telescope, in Hashtable key order, so row order is not stable
        	// between tables.
        	String telescope = keys.nextElement();
         	String [] instrumentsList = hash.get(telescope);

        	StringBuffer str = new StringBuffer();
			// Names are joined with ", " and no separator after the last, e.g. {X, Y, Z} gives "X,
			// Y, Z"; an empty list gives "".
			for (int i=0; i<instrumentsList.length; i++) {
				// collect the elements of the instrumentsList
				// and separate each by comma
				str.append(instrumentsList[i]);
				if (i<instrumentsList.length-1) { 
					str.append(", ");	
				}
			}
			String instruments = str.toString();
				
	        HashMap<String,String> map = new HashMap<String,String>() ;
	        map.put( col1, telescope);
	        map.put( col2, instruments);
	        result.addValueRow(map);
        }
     	return result;
   }
    
    /**
     * Set the list of instruments for a telescope.
     *
     * @param telescope the telescope
     * @param instruments the list of instruments for the telescope.
     * @throws ObjectIOException if an instrument is already present in a
     *         telescope preceding the given one.
     */
    public void setInstruments(String telescope, String[] instruments) throws ObjectIOException {
    	// Duplicates are looked for across other telescopes only; a repeated name within the given
    	// array itself is stored as it is.
    	String[] tels = getAllTelescopes();
    	Vector<String> instrVec = new Vector<String>();
    	CollectionUtils.addAll(instrVec, instruments);
    	for( int i = 0; i < tels.length; i++) {
    		String currTel = tels[i];
    		// Only telescopes that come before the given one in getAllTelescopes order are
    		// checked, so that order, which follows the Hashtable key enumeration, decides which
    		// duplicates are caught.
    		if( currTel.equals(telescope)) {
    			break; // Break the loop as it has reached the input telescope
    		}
    		String[] instrList = getInstruments(currTel);
    		for( int j = 0; j < instrList.length; j++) {
    			if( instrVec.contains(instrList[j])) { // Throw exception if instrument previously exists.
    				String msg = new StringBuilder("Attempting to add instrument ")
    				  .append(instrList[j]).append(" in telescope ").append(telescope)
    				  .append("\n Instrument already present in telescope ").append(currTel)
    				  .toString();
    				throw new ObjectIOException(msg);
    			}
    		}
    	}
        // Replaces any earlier instrument list for this telescope; nothing is merged.
        telInstTable_.put(telescope,instruments);
    }

    /**
     * Returns the list of interferometric instruments.
     *
     * @return the list of interferometric instruments.
     */
    public String[] getInterferometricInstruments() {
        return interferometricInstruments_;
    }

    /**
     * Sets the list of interferometric instruments.
     *
     * @param[in] interferometricInstruments the list of interferometric 
     *                                       instruments.
     */
    public void setInterferometricInstruments(String[] interferometricInstruments) {
        interferometricInstruments_ = interferometricInstruments;
        // The baseline list is built from the baselines table as it is now, so setBaselines must
        // be called for each instrument before this setter, or those instruments get no baselines
        // in interfBaselines_.
        setInterfBaselines(interferometricInstruments);
    }
    
    /**
     * Returns the list of lambda couples associated to the instrument.
     *
     * @return the list of lambda couples associated to the instrument.
     */
    public String[] getLambdacouples(String instrument) {
        // A missing instrument gives an empty array instead of null.
        String[] lambdacouples = lambdacouples_.get(instrument);
        if( lambdacouples == null) {
            lambdacouples = new String[0];
        }
        return lambdacouples;
    }  
    
    /**
     * Sets the list of lambda couples associated to the instrument.
     *
     * @param[in] values the list of lambda couples associated to the instrument.
     */
    public void setLambdacouples(String instrument, String[] values) {
        lambdacouples_.put(instrument, values);
    }
    
    
    /**
     * Gets the instruments that are keys of the lambda couples Hashtable,
     * where the value is an array of strings containing the associated
     * lambda couples.
     *
     * @return the array of instruments having lambda couples.
     */
    public String[] getLambdacouplesInstruments() 
    {
        Enumeration<String> instrCursor = lambdacouples_.keys();
        Vector<String> instrList = new Vector<String>();
        while( instrCursor.hasMoreElements()) {
            instrList.add(instrCursor.nextElement());
        }
        String[] instrArray = instrList.toArray(new String[instrList.size()]);
        return instrArray;
    }
    
    /**
     * Returns the list of all lambda couples for all the instruments.
     *
     * @return the list of all lambda couples.
     */
    public String[] getAllLambdacouples() 
    {
    	//objectives: 
    	//get all the lambda couples of all the instruments.

    	Collection<String[]> lambdacouplesColl = lambdacouples_.values();
        return getArrayFromCollection(lambdacouplesColl);
   }
    
    /**
     * Returns the list of moon conditions.
     *
     * @return the list of moon conditions.
     */
    public String[] getMoonList() {
        return moonList_;
    }

    /**
     * Returns the list of moon conditions cast to accomplish the old interfaces.
     *
     * @return the list of moon conditions cast to accomplish the old interfaces.
     */
    public String[] getMoonlist() {
        return getMoonList();
    }
    
    /**
     * Sets the list of moon conditions.
     *
     * @param[in] moonList the list of moon conditions.
     */
    public void setMoonList(String[] moonList) {
        moonList_ = moonList;
    }

    /**
     * Returns the list of observing modes.
     *
     * @return the list of observing modes.
     */
    public String[] getObsModeValues() {
        return obsModeValues_;
    }

    /**
     * Sets the list of observing modes.
     *
     * @param[in] obsModeValues the list of observing modes.
     */
    public void setObsModeValues(String[] obsModeValues) {
        obsModeValues_ = obsModeValues;
    }

    /**
     * Returns the list of period.
     *
     * @return the list of period.
     */
    public Integer[] getPeriodList() {
        return periodList_;
    }


    /**
     * Returns a list of Strings containing period ids.
     *
     * @return a list of Strings containing period ids.
     */
    public String[] getPeriodListString() {
        //init the variables
        Integer[] integerPeriodList = getPeriodList(); 
        int periodListLength = integerPeriodList.length ;
        String[] stringPeriodList = new String[periodListLength] ;
        
        //loop over the integer period ids to create a list of String
        for (int i = 0; i < periodListLength; i++) {
            // A null element in the period list would throw here.
            stringPeriodList[i] = integerPeriodList[i].toString(); 
        }
        
        return stringPeriodList;
    }
    
    /**
     * Returns the list of period cast to accomplish the old interfaces.
     *
     * @return the list of period cast to accomplish the old interfaces.
     */
    public String[] getPeriodliststring() {
        return getPeriodListString();
    }
    
    
    /**
     * Sets the list of period.
     *
     * @param[in] periodList the list of period.
     */
    public void setPeriodList(Integer[] periodList) {
        periodList_ = periodList;
    }

    /**
     * Returns the list of runcodes.
     *
     * @return the list of runcodes.
     */
    public String[] getRuncodeValues() {
        
        return runcodeValues_;
    }

    /**
     * Sets the list of runcodes.
     *
     * @param[in] runcodeValues the list of runcodes.
     */
    public void setRuncodeValues(String[] runcodeValues) {
        runcodeValues_ = runcodeValues;
    }

    /**
     * Returns the list of seeing values.
     *
     * @return the list of seeing values.
     */
    public String[] getSeeingValues() {
        return seeingValues_;
    }
    
    
    /**
     * Returns the list of seeing values cast to accomplish the old interfaces.
     *
     * @return the list of seeing values cast to accomplish the old interfaces.
     */
    public String[] getSeeingvalues() {
        return getSeeingValues();
    }
  
    
    /**
     * Returns the list of proprietary time values cast to accomplish the old interfaces.
     * 
     * @return the String[] with the proprietary time values.
     */
    public String[] getProprietarytimes() {
    	return getProprietaryTimes();
    }
    
    /**
     * Sets the list of seeing values.
     *
     * @param[in] seeingValues the list of seeing values.
     */
    public void setSeeingValues(String[] seeingValues) {
        seeingValues_ = seeingValues;
    }

    /**
     * Returns the list of sky transparencies.
     *
     * @return the list of sky transparencies.
     */
    public String[] getSkyTransparencyValues() {
        return skyTransparencyValues_;
    }

    /**
     * Returns the list of sky transparencies cast to accomplish the old interfaces.
     *
     * @return the list of sky transparencies cast to accomplish the old interfaces.
     */
    public String[] getSkytransparencyvalues() {
        return getSkyTransparencyValues();
    }
    
    /**
     * Sets the list of sky transparencies.
     *
     * @param[in] skyTransparencyValues the list of sky transparencies.
     */
    public void setSkyTransparencyValues(String[] skyTransparencyValues) {
        skyTransparencyValues_ = skyTransparencyValues;
    }
    
    /**
     * Returns the list of special instruments.
     *
     * @return the list of special instruments.
     */
    public String[] getSpecialInstruments() {
        return specialInstruments_;
    }
    
    /**
     * Returns the list of special instruments.
     *
     * @return the list of special instruments.
     */
    public String[] getSpecialinstruments() {
        return getSpecialInstruments();
    }
    /**
     * Sets the list of special instruments.
     *
     * @param[in] specialInstruments the list of special instruments.
     */
    public void setSpecialInstruments(String[] specialInstruments) {
        specialInstruments_ = specialInstruments;
    }

    /**
     * Returns the list of sub-category codes.
     *
     * @return the list of sub-category codes.
     */
    public String[] getSubCategoryCodes() {
        return subCategoryCodes_;
    }
    
    /**
     * Sets the list of sub-category codes.
     *
     * @param[in] subCategoryCodes the list of sub-category codes.
     */
    public void setSubCategoryCodes(String[] subCategoryCodes) {
        subCategoryCodes_ = subCategoryCodes;
    }
    
    /**
     * Returns the list of sub-category codes.
     *
     * @return the list of sub-category codes.
     */
    public String[] getSubcategorycodes() {
        return getSubCategoryCodes();
    }

    /**
     * Returns the list of all telescopes in the table.
     *
     * @return the list of all telescopes in the table.
     */
    public String[] getAllTelescopes() {
        Vector<String> telescopeVector = new Vector<String>();
        Enumeration<String> telescopeEnum = telInstTable_.keys();
        String telescope;
        while( telescopeEnum.hasMoreElements()) {
            telescope = telescopeEnum.nextElement();
            // Hashtable keys are unique already, so this check never drops anything; the order
            // follows the key enumeration, not insertion.
            if( !telescopeVector.contains(telescope)) {
                telescopeVector.add(telescope);
            }
        } 
        String[] telescopes = telescopeVector.toArray(new String[telescopeVector.size()]);
        return telescopes;
    }
    
    
    /** 
     * Sets the telescopes of this object. If none are passed, no telescopes are set.
     */
    public void setTelescopes(String[] telescopes) {
    	// A null argument is treated as an empty array, so the table is left unchanged.
    	if( telescopes == null) { telescopes = new String[0]; }
    	int telescopeArraySize = telescopes.length;
    	for( int i = 0; i < telescopeArraySize; i++) {
    		String telescope = telescopes[i];
            // Existing instruments for a telescope are kept; a new telescope gets an empty list,
            // so the table always holds non-null arrays for keys added here.
            String[] instruments = getInstruments(telescope);
            telInstTable_.put(telescope, instruments);
    	}
    }


    /**
     * Returns the list of valid months.
     *
     * @return the list of valid months.
     */
    public String[] getValidMonths() {
        return validMonths_;
    }
    
    /**
     * Sets the list of valid months.
     *
     * @param[in] validMonths the list of valid months.
     */
    public void setValidMonths(String[] validMonths) {
        validMonths_ = validMonths;
    }
    
    /**
     * Returns the list of valid countries.
     *
     * @return the list of valid countries.
     */
    public String[] getCountries() {
        return countries_;
    }
     
    /**
     * Sets the list of valid countries.
     *
     * @param[in] countries the list of valid countries.
     */
    public void setCountries(String[] countries) {
        countries_ = countries;
    }

    /**
     * Returns the list of valid alternative runcodes.
     *
     * @return the list of valid alternative runcodes.
     */
    public String[] getAltcodeValues() {
        return altcodeValues_;
    }

    /**
     * Sets the list of valid alternative runcodes.
     *
     * @param[in] altcodeValues the list of valid alternative runcodes.
     */
    public void setAltcodeValues(String[] altcodeValues) {
        altcodeValues_ = altcodeValues;
    }

    /**
     * Sets the list of valid alternative runcodes.
     *
     * @param[in] altcodeValues the list of valid alternative runcodes.
     */
    public void setAltRunCodeValues(String[] altcodeValues) {
        setAltcodeValues(altcodeValues);
    }
    
    /**
     * return the cycle Id
     */
    public int getCycleId() {
    	return cycleId_;
    }

    /**
     * Sets the cycle Id.
     */
    public void setCycleId(int cycleId) {
        cycleId_ = cycleId;
    }

	/**
	 * @return the proprietaryTimes_
	 */
	public String[] getProprietaryTimes() {
		return proprietaryTimes_;
	
	}

	/**
	 * @param proprietaryTimes the proprietaryTimes to set
	 */
	public void setProprietaryTimes(String[] proprietaryTimes) {
		proprietaryTimes_ = proprietaryTimes;
	}
	
	// Periods relative to the cycle period
    public int getPeriodplus1() {
        // Period offsets are plain integer arithmetic on the current period, so an unset period of
        // -1 gives 0 here.
        int result = getPeriod() + 1;
        return result;
    }
	public int getPeriodplus2() {
		int result = getPeriod() + 2;
		return result;
	}
    public int getPeriodplus3() {
        int result = getPeriod() + 3;
        return result;
    }
    public int getPeriodplus4() {
        int result = getPeriod() + 4;
        return result;
    }
    public int getPeriodminus1() {
        int result = getPeriod() - 1;
        return result;
    }
    public int getPeriodminus2() {
        int result = getPeriod() - 2;
        return result;
    }
    public int getPeriodminus3() {
        int result = getPeriod() - 3;
        return result;
    }
    public int getPeriodminus4() {
        int result = getPeriod() - 4;
        return result;
    }

    public String[] getMonthscode() {
        // All month lists below are taken for the current period_, so setPeriod must be called
        // first.
        ArrayList<String> a = periodDate.getMonthCodeList(period_);
        String[] result = a.toArray(new String[a.size()]);
        return result;
    }
    public String getMonthcode1() {
        // Each indexed getter throws if the list for the period has fewer entries than the index
        // asked for; e.g. getMonthcode12 needs at least 12.
        String result = periodDate.getMonthCodeList(period_).get(0);
        return result;
    }
    public String getMonthcode2() {
        String result = periodDate.getMonthCodeList(period_).get(1);
        return result;
    }
    public String getMonthcode3() {
        String result = periodDate.getMonthCodeList(period_).get(2);
        return result;
    }
    public String getMonthcode4() {
        String result = periodDate.getMonthCodeList(period_).get(3);
        return result;
    }
    public String getMonthcode5() {
        String result = periodDate.getMonthCodeList(period_).get(4);
        return result;
    }
    public String getMonthcode6() {
        String result = periodDate.getMonthCodeList(period_).get(5);
        return result;
    }
    public String getMonthcode7() {
        String result = periodDate.getMonthCodeList(period_).get(6);
        return result;
    }
    public String getMonthcode8() {
        String result = periodDate.getMonthCodeList(period_).get(7);
        return result;
    }
    public String getMonthcode9() {
        String result = periodDate.getMonthCodeList(period_).get(8);
        return result;
    }
    public String getMonthcode10() {
        String result = periodDate.getMonthCodeList(period_).get(9);
        return result;
    }
    public String getMonthcode11() {
        String result = periodDate.getMonthCodeList(period_).get(10);
        return result;
    }
    public String getMonthcode12() {
        String result = periodDate.getMonthCodeList(period_).get(11);
        return result;
    }
    public String getMonthyearcode1() {
        String result = periodDate.getMonthYearCodeList(period_).get(0);
        return result;
    }
    public String getMonthyearcode2() {
        String result = periodDate.getMonthYearCodeList(period_).get(1);
        return result;
    }
    public String getMonthyearcode3() {
        String result = periodDate.getMonthYearCodeList(period_).get(2);
        return result;
    }
    public String getMonthyearcode4() {
        String result = periodDate.getMonthYearCodeList(period_).get(3);
        return result;
    }
    public String getMonthyearcode5() {
        String result = periodDate.getMonthYearCodeList(period_).get(4);
        return result;
    }
    public String getMonthyearcode6() {
        String result = periodDate.getMonthYearCodeList(period_).get(5);
        return result;
    }
    public String getMonthyearcode7() {
        String result = periodDate.getMonthYearCodeList(period_).get(6);
        return result;
    }
    public String getMonthyearcode8() {
        String result = periodDate.getMonthYearCodeList(period_).get(7);
        return result;
    }
    public String getMonthyearcode9() {
        String result = periodDate.getMonthYearCodeList(period_).get(8);
        return result;
    }
    public String getMonthyearcode10() {
        String result = periodDate.getMonthYearCodeList(period_).get(9);
        return result;
    }
    public String getMonthyearcode11() {
        String result = periodDate.getMonthYearCodeList(period_).get(10);
        return result;
    }
    public String getMonthyearcode12() {
        String result = periodDate.getMonthYearCodeList(period_).get(11);
        return result;
    }

    public String getMonthfull1() {
        String result = periodDate.getMonthFullList(period_).get(0);
        return result;
    }
    public String getMonthfull2() {
        String result = periodDate.getMonthFullList(period_).get(1);
        return result;
    }
    public String getMonthfull3() {
        String result = periodDate.getMonthFullList(period_).get(2);
        return result;
    }
    public String getMonthfull4() {
        String result = periodDate.getMonthFullList(period_).get(3);
        return result;
    }
    public String getMonthfull5() {
        String result = periodDate.getMonthFullList(period_).get(4);
        return result;
    }
    public String getMonthfull6() {
        String result = periodDate.getMonthFullList(period_).get(5);
        return result;
    }
    public String getMonthfull7() {
        String result = periodDate.getMonthFullList(period_).get(6);
        return result;
    }
    public String getMonthfull8() {
        String result = periodDate.getMonthFullList(period_).get(7);
        return result;
    }
    public String getMonthfull9() {
        String result = periodDate.getMonthFullList(period_).get(8);
        return result;
    }
    public String getMonthfull10() {
        String result = periodDate.getMonthFullList(period_).get(9);
        return result;
    }
    public String getMonthfull11() {
        String result = periodDate.getMonthFullList(period_).get(10);
        return result;
    }
    public String getMonthfull12() {
        String result = periodDate.getMonthFullList(period_).get(11);
        return result;
    }
    public String getMonthyearfull1() {
        String result = periodDate.getMonthYearFullList(period_).get(0);
        return result;
    }
    public String getMonthyearfull2() {
        String result = periodDate.getMonthYearFullList(period_).get(1);
        return result;
    }
    public String getMonthyearfull3() {
        String result = periodDate.getMonthYearFullList(period_).get(2);
        return result;
    }
    public String getMonthyearfull4() {
        String result = periodDate.getMonthYearFullList(period_).get(3);
        return result;
    }
    public String getMonthyearfull5() {
        String result = periodDate.getMonthYearFullList(period_).get(4);
        return result;
    }
    public String getMonthyearfull6() {
        String result = periodDate.getMonthYearFullList(period_).get(5);
        return result;
    }
    public String getMonthyearfull7() {
        String result = periodDate.getMonthYearFullList(period_).get(6);
        return result;
    }
    public String getMonthyearfull8() {
        String result = periodDate.getMonthYearFullList(period_).get(7);
        return result;
    }
    public String getMonthyearfull9() {
        String result = periodDate.getMonthYearFullList(period_).get(8);
        return result;
    }
    public String getMonthyearfull10() {
        String result = periodDate.getMonthYearFullList(period_).get(9);
        return result;
    }
    public String getMonthyearfull11() {
        String result = periodDate.getMonthYearFullList(period_).get(10);
        return result;
    }
    public String getMonthyearfull12() {
        String result = periodDate.getMonthYearFullList(period_).get(11);
        return result;
    }

    public String getTimecritical1() {
        // Same lookup as the month-year codes but with "-" and 2 as extra arguments; indexes 0 to
        // 11 must exist.
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(0);
        return result;
    }
    public String getTimecritical2() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(1);
        return result;
    }
    public String getTimecritical3() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(2);
        return result;
    }
    public String getTimecritical4() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(3);
        return result;
    }
    public String getTimecritical5() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(4);
        return result;
    }
    public String getTimecritical6() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(5);
        return result;
    }
    public String getTimecritical7() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(6);
        return result;
    }
    public String getTimecritical8() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(7);
        return result;
    }
    public String getTimecritical9() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(8);
        return result;
    }
    public String getTimecritical10() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(9);
        return result;
    }
    public String getTimecritical11() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(10);
        return result;
    }
    public String getTimecritical12() {
        String result = periodDate.getMonthYearCodeList(period_,"-",2).get(11);
        return result;
    }

	/**
	 * @return the moon requirements as a code/description table
	 */
	public TableRuleBO getMoonRequirements() {
        String[] columnList = {"code","description"};
        // The table is parsed from the stored text each time it is asked for, with columns code
        // and description.
        TableRuleBO result = new TableRuleBO(columnList,moonRequirements_);
        return result;
	}

	public TableRuleBO getMoonrequirements() {
		return getMoonRequirements();
	}
	public void setMoonRequirements(String moonRequirements) {
		moonRequirements_ = moonRequirements;
	}

	public TableRuleBO getTransparencyRequirements() {
        String[] columnList = {"code","description"};
        TableRuleBO result = new TableRuleBO(columnList,transparencyRequirements_);
        return result;
	}

	/**
	 * @param transparencyRequirements the transparencyRequirements to set
	 */
	public void setTransparencyRequirements(String transparencyRequirements) {
		transparencyRequirements_ = transparencyRequirements;
	}
    /**
     * Gives the stored raw text, not the parsed table that getTransparencyRequirements builds.
     */
    public String getTransparencylist() {
        return this.transparencyRequirements_;
    }
    public TableRuleBO getTransparencyrequirements() {
        return getTransparencyRequirements();
    }

    public TableRuleBO getNations() {
        String[] columnList = {"code","description"};
        TableRuleBO result = new TableRuleBO(columnList,nations_);
        return result;
    }

    /**
     * Sets the list of valid nations.
     *
     * @param[in] nations the list of valid nations.
     */
    public void setNations(String nations) {
        nations_ = nations;
    }

    // Concatenates the given entries into the nations list
    public void setNations(String[] nationsList) {
        // Entries are joined with no separator, so each entry must already carry whatever
        // separator TableRuleBO needs to split it.
        StringBuffer tmp = new StringBuffer();
        // A null array throws here, unlike setTelescopes.
        for(int i = 0;i<nationsList.length;++i) {
            tmp.append(nationsList[i]);
        }
        this.nations_ = tmp.toString();
    }

    // These return the list of allowed codes
	public String[] getTarget() {
        ArrayList<String> tmp = periodDate.getTargetList(period_);
        String[] result = tmp.toArray(new String[tmp.size()]);
        return result;
	}
	public String[] getVltitarget() {
        ArrayList<String> tmp = periodDate.getVLTITargetList(period_);
        String[] result = tmp.toArray(new String[tmp.size()]);
        return result;
	}

    /**
     * Returns the list of interferometric instruments with their baselines.
     *
     * @return the list of interferometric instruments with their baselines.
     */
    public String[] getInterfBaselines() {
        return interfBaselines_;
    }

    /**
     * Returns the list of interferometric instruments with their baselines.
     *
     * @return the list of interferometric instruments with their baselines.
     */
    public String[] getInterfbaselines() {
        return getInterfBaselines();
    }

    /**
     * Builds the list of interferometric instruments with their baselines.
     * The baselines of each instrument are taken from the baselines table
     * and the list is sorted as <instrument> <empty string> <baselines> ...
     * <end_of_baselines> "\n" <next_instrument> <emtpy_string> <next_baselines> ...
     *
     * @param[in] interferometricInstruments the list of interferometric 
     *                                       instruments.
     */
    public void setInterfBaselines(String[] interferometricInstruments) {
            
        // Only checked when assertions are enabled; otherwise a null array fails at the length
        // access below.
        assert interferometricInstruments != null : MsgManager.errInvariant("interforemetricInstruments is null");
        // Collect all arrays in an ArrayList
        ArrayList<String> interfBaselines = new ArrayList<String>();
        for( int i = 0; i < interferometricInstruments.length; i++) {
            String instrument = interferometricInstruments[i];
            String[] baselines = getBaselines(interferometricInstruments[i]);
            // The "\n" separator goes before every instrument except the first, so for instruments
            // A (baselines b1, b2) and B (none) the result is A, "", b1, b2, "\n", B, "".
            if( interfBaselines.size() != 0) {
                interfBaselines.add( "\n");
            }
            interfBaselines.add( instrument);
            // The empty entry always follows the instrument name, even when it has no baselines.
            interfBaselines.add("");
            for( int j = 0; j < baselines.length; j++) {
                interfBaselines.add( baselines[j]);
            }
        }    
        interfBaselines_ = interfBaselines.toArray(new String[interfBaselines.size()]);
    }

	/**
	 * Returns the stored int as it is, -1 when never set, though the name reads like a boolean
	 * test.
	 */
	public int isSpecial() {
		return special;
	}

    public int getSpecial() {
        return special;
    }
    
	public void setSpecial(int special) {
		this.special = special;
	}

	public int isVisible() {
		return visible;
	}

    public int getVisible() {
        return visible;
    }
    
    
	public void setVisible(int visible) {
		this.visible = visible;
	}
    

}
