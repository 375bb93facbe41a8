package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Extends the Parameter class by allowing kewords rather than numbers 
 */


public class KeywordParameter  extends Parameter
{
	
    static final long serialVersionUID = -8132009154805539178L;

    /**
     * The list of allowed keywords
     */
    private String[] keywordList_;

    /**
	 * query method
	 */
	public char getDBTypeCode(){
		return 'K';
	}
	
	/**
	 * Gets the Tool Tip
	 */
	public String getToolTipText() {
		
		String str = "Select item from combobox";
		boolean addExtra = false;
		// A "Special" entry in the list signals that the user may enter a keyword of their own.
		if (keywordList_!=null){
			for(int i=0;i<keywordList_.length;i++)
				if (keywordList_[i].equals("Special"))addExtra=true;
		}
		if (addExtra) str+=" or add your own item and select";
		return str;
	}
	

	/**
	 * Constructor from meta data object.
	 *
	 * @param  par_   The meta data object to derive this instance from.
	 */
	public KeywordParameter(ParamMetaData par_){
		super(par_);
		setKeywordList();
	}

	/**
	 *  Sets the keyword list. This method is convenient to setup the list that comes from the range. 
	 *  If the range is null the String array is just empty and must be filled by the using method.
	 *  Note, this method should never be called directly by apply inerface. 
	 *  Use addKeyword method and dynamically update keywordList_
	 *  The keywords of the current value are added to the list as well.
	 * 
	  * @undocumented
	 */
	public void setKeywordList()
	{
		Vector vT= new Vector();     /* temporary keywords */
		

		String range = getRange();
		if(range == null){  
			keywordList_ = new String[0];   
			return;
		}

		// The list becomes the range tokens followed by tokens of the current value not already
		// among them, so a current value is always listed. "NODEFAULT" is never added.
		StringTokenizer st = new StringTokenizer(getRange());

		keywordList_ = new String[st.countTokens()];

		int i=0;
		while(st.hasMoreElements() == true){

			String thisOne=st.nextToken();
				vT.addElement(thisOne);
			i++;
		}

	
		String currVal = getValue();	
		if(currVal != null && currVal.length() >0 && !currVal.equals("NODEFAULT")){
		 st= new StringTokenizer(currVal);
		
		 while(st.hasMoreElements() == true){
			String thisOne = st.nextToken();
			if(!vT.contains(thisOne))  // only if not one of the keywords shopuld be added.
				vT.addElement(thisOne);
			 }
			
		}
		
		
		
	
		keywordList_= new String[vT.size()];
		vT.copyInto(keywordList_);
			
	}

	
	/**
	 *  Gets the keyword list
	 *
	 * @return    The keyword list  value
	 */
	public String[] getKeywordList()
	{
		return keywordList_;
	}

	/**
	 * Appends without a duplicate check. keywordList_ is never null here because the constructor
	 * always sets it.
	 */
	public void addKeyword(String added_){
		String keywordList[] = new String[keywordList_.length +1];

		System.arraycopy(keywordList_, 0, keywordList, 0, keywordList_.length);
		keywordList[keywordList.length -1] = added_;
		keywordList_ = keywordList;

	}



	/**
	 *  Verifies a keyword
	 *
	 *  @param  proposed  Candidate keyword to test
	 *  @return           The value validated or not
	 */
	public boolean verifyValue(String proposed)
	{

		String range = getRange();
		String defaultValue = getDefaultValue();


		if(proposed == null || proposed.length() <= 0)    // empty value is not valid
			return false;

		// These prefixes are accepted before any other test, so they pass even without a range or
		// keyword list.
		if(proposed.startsWith("FILT") || proposed.startsWith("OPTI"))  // FILT and OPTI values are accepted without checking
			return true;
		
		
		// An empty range rejects every other value, including keywords added through addKeyword.
		if(range == null || range.length()==0)    // if no range cannot check
			return false;

		if(proposed.compareTo("NODEFAULT") == 0)  // Should never use NODEFAULT
			return false;

		if(keywordList_ != null)
			for(int i=0; i< keywordList_.length; i++){
			if(proposed.equals(keywordList_[i]))
				return true;
			}

		 return false;
	}
	
}
