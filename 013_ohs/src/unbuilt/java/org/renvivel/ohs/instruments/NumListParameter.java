package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

 /**  
 * The class <code>NumListParameter</code>. 
 * <p> Represents an parameter that have a list of numeric values  
*/ 

public class NumListParameter extends NumberParameter{

    static final long serialVersionUID = 348313342399496295L;

    /**
     * Constructs a NumListParameter object.
     *
     * @param  pMeta A meta data object representing the parameter.
     */

    public NumListParameter( ParamMetaData pMeta ) {
       
        super( pMeta ) ;
    }

    /**
     * Covers the same four cases as NumberParameter.getToolTipText(), worded for a list. "range"
     * means both bounds were parsed from the range string.
     */
    public String  getToolTipText() {
        String  tooltp    = "Enter Valid Parameter" ;
        boolean range     = false ;
        
        if( getMinValue() != null && getMaxValue() != null ) range = true ;
            
        Float [] validValues = getValidValues() ;
        StringBuffer validFloats = new StringBuffer(20) ;
            
        if( validValues != null ) {
            for( int i = 0; i < validValues.length; i++) {
                validFloats.append( validValues[i].floatValue() + " " ) ;
            }
        }
        
        StringBuffer rangeBuffer = null ;
            
        if( range ) {
            rangeBuffer = new StringBuffer() ;
            rangeBuffer.append( getMinValue() ) ;
            rangeBuffer.append( ".." ) ;
            rangeBuffer.append( getMaxValue() ) ;
        }
            
        if( range && validValues == null ) 
            tooltp = "List of Floats within range " +
                rangeBuffer.toString() ;
        
        if( !range && validValues != null ) 
            tooltp = "List of Floats from the  list " +
                validFloats.toString() ;
        
        if( range && validValues != null ) 
            tooltp = "List of floats within range  " +
            rangeBuffer.toString() +
            " or in list " +
            validFloats.toString() ;
        
        if( !range && validValues == null ) 
            tooltp = "Enter list of Floating points" ;

        return tooltp ;
    }
    
    /**
     * Returns the type of object.
     *
     * @return  'L' means number list type.
     */

    public char getDBTypeCode() {
	return 'L' ;
    }
    
    
    /**
     * Verifies that the value is correct.
     *
     * @param value The parameter value to be verified.
     */

    public boolean verifyValue( String value ) {
	boolean status = true ;
	if( value != null && value.length() > 0 ) {
	    // Items are split on spaces only, and each must pass the single-number check. For example,
	    // "1 2 NODEFAULT" fails on the third item.
	    StringTokenizer token = new StringTokenizer ( value, " " ) ;
	    // A value made only of spaces has no items and returns true.
	    while ( token.hasMoreElements() ) {
		String item = token.nextToken() ;
		status = super.verifyValue(item);
		// The first failing item stops the scan.
		if(status == false)
		    break ;
	    }   
	}
	else 
	    return( false ) ;
	return status ;
    }
}
