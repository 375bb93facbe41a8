package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/** 
 * This class represents a generic integer object for Instrument Parameters.<BR>
 * It can be specialized for example for IntervalParameter or ListParameter if needed.<BR>
 * <P>
 * <BR>
 * 
 */
public class IntegerParameter  extends Parameter{
	
    static final long serialVersionUID = 9091241679416306593L;
    /**
     * Standard debug logger
     */
    private static Category stdlog_ = Category.getInstance(IntegerParameter.class);

    /** 
	 *The Mimimum value allowed for this parameter. <P>
	 * @undocumented
	 */
	private Integer minValue_;


	/** 
	 *The Maximum value allowed for this parameter . <P>
	 * @undocumented
	 */
	private Integer maxValue_;


	/** 
	 *Parameter value list. <P>
	 * @undocumented
	 */
	private Integer[] validValues_;

	
	
	
	/** 
	* Getter method. <P>
	*
	* @undocumented
	* 
	*/
	public Integer getMinValue() {
	 return minValue_;
	}


	/** 
	 * Getter method. <P>
	 *
	  * @undocumented
	 * 
	 */
	public Integer getMaxValue() {
	 return maxValue_;
	}


	/** 
	 * Getter method. <P>
	 *
	 * @undocumented
	 * 
	 */
	public Integer[] getValidValues() {
		return validValues_;
	}




	/**
	 * verifies the proposed new value [using the checking methods]. <P>
	 * Valid Value is NOT  "" or end of identifiers,  
	 * Default value is NEVER a valid value for all the Parameter.
	 * It is the construct by which we force intitialization for the
	 * Parameters that don't have default but they don't come from the MASTER.PAF
	 * or from an ADP file
	 *
	 * @undocumented
	 */
	public boolean verifyValue(String proposed){
		Integer iValue = null;
		

		String defaultValue = getDefaultValue(); // gets the default a first stage.

		// Null and empty are rejected before parsing, and "NODEFAULT" is refused because it marks
		// a parameter that still needs a real value.
		if(proposed == null || proposed.length() <= 0)   // cannot be an empty string or the end of identifiers
			return false;

		if(proposed.equals("NODEFAULT"))
			return false; // same as above.

		try{
			iValue = new Integer(proposed);
		}catch (NumberFormatException nfe){
			return false;
			}


		String range = getRange();
		

		// Without a range string every parseable integer is accepted; with one, the value must
		// fall in min..max or match a listed value.
		if(range != null && range.length() > 0){
			if(valueInRange(iValue))
				return true;
			else
				return false;
		}



		// If passed all the tests OK
		return true;

	}



	/**
	 * Gets the Tool Tip. <P>
	 *
	 * @undocumented
	 */
	public String getToolTipText() {
		
		String retString = "Enter valid value";
		
		// A span is shown only when both bounds are set; a lone min or max is ignored here as in
		// valueInRange.
		boolean range = ( minValue_ != null && maxValue_!=null);
		
		StringBuffer valList = new StringBuffer(20);
		if (validValues_ != null){
			for (int i=0; i<validValues_.length; i++){
				valList.append( validValues_[i]+" ");
			}
		}
		StringBuffer rangeStr = null;
		if (range) {
			rangeStr=new StringBuffer();
			rangeStr.append(getMinValue());
			rangeStr.append("..");
			rangeStr.append(getMaxValue());
		}
						
		// Example: range "2..256 512" gives "Integer value within 2..256 or in list 512 ", with
		// the trailing space left by the list loop.
		if (range && validValues_ == null) 
			retString=new StringBuffer("Integer within range "+rangeStr.toString()).toString();
		if (!range &&  validValues_ != null) 
			retString=new StringBuffer("Integer value from the list " + valList.toString()).toString();
		if (range &&  validValues_ != null)
			retString=new StringBuffer("Integer value within "+rangeStr.toString()+" or in list "+valList.toString()).toString();
		if (!range && validValues_== null )
			retString = "Enter integer value";
		
		return retString;
	}

	/** 
	 * checks the String value as a proper value within the specified range. <P>
	 *
	 * @undocumented
	 */
	 boolean valueInRange(Integer iValue){

		 // Bounds are inclusive. A value outside them can still pass through the list below.
		 if(maxValue_ != null && minValue_ != null){  // value within min..max is accepted
			 if(iValue.intValue() <= maxValue_.intValue() && iValue.intValue() >= minValue_.intValue())
				 return true;
		 }
		 

		 if(validValues_!= null){                    // otherwise check against the valid values
			 for(int i=0; i< validValues_.length; i++){
				 if(iValue.intValue() == validValues_[i].intValue())
					 return true;
			 }

			 return false;
		 }

		// Reached when neither a span nor a list was derived, for instance when every range token
		// failed to parse, so a non-empty range then rejects every value.
		return false;

	 }

	 /** 
	  * 
	  * Initializes the list of valid Values. <P>
	  * This function takes the range expressed in format "2..256" and/or a
	  * whitespace separated list of integers and derives minValue_, maxValue_
	  * and validValues_ from it.
	  *
	  */
	 public void initValidValues(){


		// Example: "2..256 4 8" gives minValue_ 2, maxValue_ 256 and validValues_ {4, 8}. A later
		// ".." token overwrites bounds set by an earlier one.
		String rangeIn = getRange();

	
		if(rangeIn == null)
		  return;
																  
		
		StringTokenizer  st = new StringTokenizer(rangeIn);
		
		StringBuffer minBuffer=new StringBuffer(20);
		StringBuffer maxBuffer =new StringBuffer(20);
		Vector tmpVector = new Vector();
		int index=0;
		int indexd=0;
		while(st.hasMoreElements()==true){
			String tmp = st.nextToken() ;
			indexd=tmp.indexOf("..");
			if(indexd!=-1){
				minBuffer.setLength(0);
				maxBuffer.setLength(0);
				for(int pos=indexd-1;pos>=0;pos--){
					if(tmp.charAt(pos)==' ')break;
					minBuffer.insert(0,tmp.charAt(pos));
				}
				for(int end=indexd+2;end<tmp.length();end++){
					if(tmp.charAt(end)==' ')break;
					maxBuffer.append(tmp.charAt(end));
				}
				try{
					minValue_=new Integer(minBuffer.toString());
					maxValue_=new Integer(maxBuffer.toString());
				}catch(NumberFormatException e){
					stdlog_.debug("Invalid range in paramater "+getParameterName());
				}
			}else{
				try{
					tmpVector.addElement(new Integer(tmp));
				}catch(NumberFormatException e){
					// A token that is neither a span nor an integer is logged at debug level and
					// dropped; the other tokens are still used.
					stdlog_.debug("Invalid range in paramater "+getParameterName());
				}
			}			
		}
		// validValues_ stays null rather than empty when no list token parsed; the tooltip and
		// valueInRange treat null as "no list".
		if(tmpVector.size()>0){
			validValues_=new Integer[tmpVector.size()];
			tmpVector.copyInto(validValues_);
		}
	}
 
	
	/**
	 *  ToString method. <P>
	* String for output
	* @undocumented
	*/@Override
	public String toString(){
	   String retS =super.toString();
	   StringBuffer strB =new StringBuffer();
	   strB.append(retS);
	   if(minValue_ != null)
		   strB.append("Min value "+minValue_.toString()+ '\n');
	   if(maxValue_ != null)
		   strB.append("MaxValue  "+ maxValue_.toString()+'\n');
	   if(validValues_ != null && validValues_.length >0){
		   for(int i =0; i< validValues_.length; i++){
			   strB.append("Valid values " + validValues_[i].toString());
		   }
	   }
	   
	   return strB.toString();
	}

	/**
	 * Distinguishes this type from the other parameter classes, which return 'k', 'K' and 'L'.
	 */
	public char getDBTypeCode() {
	    return 'I';
	}

	/**
	 * Constructor from meteDataObject. <P>
	 *
	  * @undocumented
	 * @par_  -Param meta data object from which the Parameter should be built and derived from.
	 *
	 */
	public IntegerParameter(ParamMetaData par_){
		super(par_);
		
		// Derived once here; a later change of the range is not reflected until initValidValues
		// runs again.
		initValidValues();    // deriving the values upon construction
	}



	

}
