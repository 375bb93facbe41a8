package org.renvivel.ohs.instruments;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Class for handling Parameter entries in the adp directory.
 *
 */
public class CoordParameter extends Parameter
{ 
    static final long serialVersionUID = -3984228626336657848L;

		/**
	   * CoordParameter constructor
     *
	   * @param pMeta The meta data serving as the source of this parameter
     * description.
	   */
	public CoordParameter(ParamMetaData pMeta) {
            super(pMeta);
    }
    
	/**
   * Gets the ToolTipText as part of the Parameter definition.
	 *
	 * @return a string containing the ToolTipText.
   */    
    @Override
    public String getToolTipText() {
        String range = getRange();

        if (range == null) {
            return "The TSF contains a wrong PARAMETER definition";
        }
        
        // getRange only returns lowercase "ra" or "dec", so the case-insensitive match only
        // matters if getRange is overridden.
        if (range.equalsIgnoreCase("ra")) {
            return "Enter Right Ascension value";
        }
        
        if (range.equalsIgnoreCase("dec")) {
            return "Enter Declination value";
        }
        return "The TSF contains a wrong PARAMETER definition";
    }

		/**
	   * get parameter range: "ra" for names ending in ALPHA,
     * "dec" for names ending in DELTA, null otherwise
	   */
		@Override
		public String getRange() {
		
		
			boolean postfix = false;
			String parameterName = null;
			
			String ra = "ra", dec = "dec";

			parameterName =  super.getParameterName();
			
	
			if (!postfix) {
				// The suffix match is case-sensitive, so a name ending in "alpha" gets no range
				// and verifyValue rejects every value.
				if (parameterName.endsWith("ALPHA"))
					return ra;
				else if (parameterName.endsWith("DELTA"))
					return dec;
			}
			
			return (String) null;
		}
		      

		/**
		* return DataBase Column Type.
	  */
		@Override
		public char getDBTypeCode() {
      return 'C';
    }


	/**
  * verify  returns true if 'value' may be used for this parameter.
	 * In this case value can be changed to a default value.
	 *
	 * @param  value  the string to verify.
	 *
	 * @return        true if the string contains a valid value,
	 *                false otherwise.
	 */
		@Override
		public boolean verifyValue(String value) {

			String range = null;
			int firstValue = 0;
			try {
				
				range =  getRange();
				if (range == null) {
					return false;
				}
				
				// "NODEFAULT" is rejected here even if it equals the default value, because this
				// check runs before the default comparison.
				if ((value == null) || (value.equals("NODEFAULT"))) {
					return false;
				}
				// A value equal to the default passes without being parsed, so the default itself
				// need not be a valid coordinate.
				if ((value.equals(this.getDefaultValue()))) { 
					return true;
				}

				// Empty input is accepted, but only after null has been rejected above, so the
				// order of these checks matters.
				if ((value.length() == 0)) {
					return true;
				}


				if (getRange().equalsIgnoreCase("ra")) {
					try {
						// RA and Dec values go through the same DD:MM:SS conversion to
						// milliarcseconds. Only the range check that follows differs between them.
						firstValue = Convert.DDMMSSToMilliarcsec(value);
					} catch (IllegalArgumentException e) {
						return false;
					}
					if (Convert.isValidRA(firstValue))
						return true;
					else
						return false;
				} else if (getRange().equalsIgnoreCase("dec")) {
					try {
						firstValue = Convert.DDMMSSToMilliarcsec(value);
					} catch (IllegalArgumentException e) {
						return false;
					}	
					if (Convert.isValidDec(firstValue))
						return true;
					else
						return false;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return false;
		}
}
