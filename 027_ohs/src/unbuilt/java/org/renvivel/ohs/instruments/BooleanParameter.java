package org.renvivel.ohs.instruments;

/**
 * Class for handling Parameter entries in the adp directory.
 *
 */
public class BooleanParameter extends Parameter
{ 
    static final long serialVersionUID = -1353698877273331851L;

		/**
	   * BooleanParameter constructor
     *
	   * @param pMeta The meta data serving as the source of this parameter
     * description.
	   */
	public BooleanParameter(ParamMetaData pMeta) {
            super(pMeta);
    }
    
	/**
   * Gets the ToolTipText as part of the Parameter definition.
	 *
	 * @return a string containing the ToolTipText.
   */    
    @Override
    public String getToolTipText() 
    {
        return "Set/Unset " + getParameterName();
    }

		/**
	   * return DataBase Column Type.
	   */
    @Override
    public char getDBTypeCode() {
        return 'b';
    }

	/**
  * verify  returns true if 'value' may be used for this parameter.
	* In this case value has to be "T" or "F".
	* @param  value  the string to check.
	* @return                true if the string contains a valid value,
	*                        false otherwise.
	*/
	@Override
	public boolean verifyValue(String value) {

		boolean status = false;
		// Null or empty input is rejected before any comparison. IntListParameter accepts empty
		// input, so the two classes differ here.
		if ((value == null) || (value.length() <= 0) ) {
			return false;
		}
		
		// Only the exact strings "T" and "F" pass. The match is case-sensitive, so "t", "TRUE" or
		// "T " with a trailing space are all rejected.
		status = ((value.equals("T")) || (value.equals("F"))) ;
		return status;
	}
}
