/*
 * Keeps several keywords in one space-separated value. appendValue extends that string,
 * getKeywords splits it back into tokens, and verifyValue checks each token with the
 * single-keyword rule inherited from KeywordParameter.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 *  Extends the KeywordParameter class by allowing multiple values 
 *  @versdoc
 */

public class KeywordListParameter extends KeywordParameter
{
    static final long serialVersionUID = 8401427198565530989L;

    public String getToolTipText(){
        return "Select keywords from list";
    }
    
    /**
     * The value is kept as one space separated string. With no current value the appended value
     * is taken alone.
     */
    public void appendValue(String appendValue){
        if (getValue() == null) {
            setValue(appendValue);
            return;
        }
        StringBuffer appVal=new StringBuffer(getValue()); 
        appVal.append(" ");
        appVal.append(appendValue);
        setValue(appVal.toString());
    }

    public char getDBTypeCode() {
        return 'k';
    }
    
    public String[] getKeywords(){
    	String value=getValue();
    	// The "NODEFAULT" marker means no keyword has been chosen yet, so it gives an empty array,
    	// the same as a null value.
    	if ((value==null) || (value!=null && value.equals("NODEFAULT"))){
    		return new String[0];
    	}
    	StringTokenizer st = new StringTokenizer(value);
    	// countTokens sizes the array using the same default whitespace delimiters that the loop
    	// below consumes, so every slot gets filled.
    	String [] keys=new String[st.countTokens()];
    	int i=0;
    	while(st.hasMoreElements()){
    		keys[i]=st.nextToken();
    		i++;
    	}
    	return keys;
    }
    
    public boolean verifyValue(String proposed)
    {
        if((proposed == null)||(proposed.length() ==0))
            return false;
        StringTokenizer st = new StringTokenizer(proposed);
        while(st.hasMoreElements())
        {
            // The first token that the parent check rejects ends the loop, so "A B" fails when the
            // keyword list holds only A.
            boolean thisWorks = super.verifyValue(st.nextToken());
            if(!thisWorks)
                return false;
        }
        return true;
    }

	
	/**
	 *
	  * @undocumented
	 */
	
	public KeywordListParameter(ParamMetaData par_)
	{
		super(par_);
	}
}
