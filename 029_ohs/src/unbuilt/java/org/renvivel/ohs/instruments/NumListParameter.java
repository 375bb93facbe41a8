package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 * This class represents the list of numbers parameters  <BR>
 * 
 */




public class NumListParameter extends NumberParameter{
	
    static final long serialVersionUID = 348313342399496295L;

    /**
	 * String tooltip for NumListParameter
	 */
	public String getToolTipText(){
		
		boolean range = false;;
		String retString="Enter Valid Parameter";
		
		if( getMinValue() != null && getMaxValue()!=null)
			range = true;
			
		// Built like the IntegerParameter tooltip, with bounds and list values taken from the
		// Float based parent.
		Float valFl[] = getValidValues();
		
		StringBuffer valList = new StringBuffer(20);
		 if (valFl != null){
			 for (int i=0; i<valFl.length; i++){
				valList.append( valFl[i]+" ");
			}
		}
		
			

		StringBuffer rangeStr = null;
						
		if(range){
			rangeStr=new StringBuffer();
			rangeStr.append(getMinValue());
			rangeStr.append("..");
			rangeStr.append(getMaxValue());
		}
						
		if (range && valFl == null) 
			retString=new StringBuffer("List of Floats within range "+rangeStr.toString()).toString();
		if (!range &&  valFl != null) 
			retString=new StringBuffer("List of Floats from the  list " + valList.toString()).toString();
		if (range &&  valFl != null)
			retString=new StringBuffer("List of floats within range  "+rangeStr.toString() +" or in list "+valList.toString()).toString();
		if (!range && valFl== null )
			retString = "Enter list of Floating points";
		
		return retString;

	}

	

	/**
	 * Query method
	 */
	public char getDBTypeCode(){
		return 'L';
	}
						



	/**
	 * The value is considered correct when it is not "" or null and
	 * each of its space separated tokens is a valid number for this parameter.
	 * @param proposed
	 * @return true if the value is valid
	 */
	public boolean verifyValue(String proposed) {

		 if (proposed==null) {
			return false;
		}
		
		if (proposed.length() <=0) {
			return false;
		}
		
		// Only spaces separate tokens; tabs or newlines stay inside a token handed to the parent
		// check. A value of spaces only yields no tokens and is accepted.
		StringTokenizer st = new StringTokenizer(proposed," ");
		boolean thisWorks=true;
		while(st.hasMoreElements()){
			thisWorks = super.verifyValue(st.nextToken());
			if(!thisWorks) return false;
		}

		return true;

	}             


	/**
	 * Creates the numeric Parameter from the metaData
	 * @param par_   A metaData object that maps a parameter from the config
	 * database to an actual instance in the run time environment.
	 */
	public NumListParameter(ParamMetaData par_){
		super(par_);
	}
	
	
}
