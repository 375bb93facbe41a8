/*
 * Checks and describes numeric parameter values against a range string taken from the parameter's
 * meta data. The constructor parses that string once into inclusive bounds and a list of single
 * allowed values. verifyValue parses the candidate text as a Float and, when a range exists, tests
 * it against those cached fields through valueInRange. getToolTipText phrases the same bounds and
 * list for the user. A null bound or null list means that kind of limit is absent.
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Represents a number type parameter.
 */

public class NumberParameter extends Parameter {
    static final long serialVersionUID = 1652945642248714865L;

    // Logger object for class
    private static Logger stdlog_ = Logger.getLogger(NumberParameter.class) ;

    // Parameter limits
    private Float   minValue_      ;
    /**
     * Filled by initValidValues: the bounds come from an "a..b" range token and validValues_ from
     * plain number tokens. Each stays null when the range supplies none.
     */
    private Float   maxValue_      ;
    private Float [] validValues_  ;
    
    public Float getMinValue() { return(minValue_) ; }
    public Float getMaxValue() { return(maxValue_) ; }
    public Float [] getValidValues() { return(validValues_) ; }
    /**
     * Returns a text string that represents the tool tip.
     *
     * @return  A text string containing the tool tip.
     */
    
    public String  getToolTipText() {
        // The four conditions below cover every combination of range and list, so one of them
        // always replaces this default.
        String  tooltp    = "Enter valid value" ;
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
            tooltp = "Floating point within range " +
                rangeBuffer.toString() ;
        
        if( !range && validValues != null ) 
            tooltp = "Floating point value from the list " +
                validFloats.toString() ;
        
        // For range "0..10 15" this yields "Floating point value within 0.0..10.0 or in list 15.0
        // ", because appending a Float uses its decimal form.
        if( range && validValues != null ) 
            tooltp = "Floating point value within " +
            rangeBuffer.toString() +
            " or in list " +
            validFloats.toString() ;
        
        if( !range && validValues == null ) 
            tooltp = "Enter Floating point value" ;

        return tooltp ;
    }
    /**
     * Constructs a NumberParameter object.
     *
     * @param  pMeta A meta data object representing the parameter.
     */

    public NumberParameter( ParamMetaData pMeta ) {
        super( pMeta ) ;

        // Runs after super so the range from the meta data is available. Its results are cached
        // once here and read by the other methods.
        initValidValues() ;

    }

    /**
     * Returns the type of object.
     *
     * @return  'N' means number type.
     */

    public char getDBTypeCode() {
	return 'N' ;
    }

    /**
     * Verifies that the value is correct.
     *
     * @param value The parameter value to be verified.
     */

    public boolean verifyValue( String value ) {
	Float fvalue = null ;
	String range = getRange() ;

	if( value != null && value.length() > 0 ) {
            
            if( value.compareTo("NODEFAULT") == 0 ) 
                return( false ) ;

        // The text "NaN" parses to a Float without an exception, so it is rejected explicitly.
        try {
            fvalue = new Float( value ) ;
            if( fvalue.isNaN() ) {
                return( false ) ;
            }
        }
        catch(NumberFormatException e) {
            return( false ) ;
        }

        // With no range at all, any parseable number passes. Otherwise the value must satisfy
        // valueInRange.
        if( !(range == null || range.length() <= 0 || valueInRange(fvalue))) 
            return( false ) ;
	}
	else 
	    return( false ) ;
        return( true ) ;
    }

    private boolean valueInRange(Float value) {

        // Bounds are inclusive and used only when both exist. With range "0..10 15", 10 passes
        // here, 12 falls through to the list and fails, and 15 matches the list by exact float
        // equality.
        if(minValue_ != null && maxValue_ != null && value >= minValue_ && value <= maxValue_ ) 
            return true ;
        else if(validValues_ != null ) {
            for( int i = 0; i < validValues_.length ; i++ ) 
                if( value.floatValue() == validValues_[i].floatValue() ) 
                    return true ;
            return false ;
        }
        else
            return false ;
    }
    /**
     * Builds values .
     */
    
    public void initValidValues() {
        // A null range is treated as empty, so no token is read and all three fields stay null.
        StringTokenizer token = new StringTokenizer ( getRange() == null ? "" : getRange() ) ;
        
        StringBuffer minValueStr = new StringBuffer(20) ;
        StringBuffer maxValueStr = new StringBuffer(20) ;
        Vector       validValues = new Vector();

        while( token.hasMoreElements() ) {
            int index ;

            String rangeItem = token.nextToken() ;
            if( ( index = rangeItem.indexOf("..")) != -1 ) {
                int j ;
                
                // The tokenizer splits on whitespace, so a token never holds a space. These loops
                // therefore take everything before ".." as the minimum and everything after it as
                // the maximum.
                for( j = index-1; j >= 0; j-- ) {
                    if( rangeItem.charAt(j) != ' ' )                    
                        minValueStr.insert(0,rangeItem.charAt(j)) ;
                    else
                        break ;
                }
                
                for( j = index + 2; j < rangeItem.length(); j++ ) {
                    if( rangeItem.charAt(j) != ' ' )
                        maxValueStr.append( rangeItem.charAt(j)) ;
                    else
                        break ;   
                }
                
                try {
                    minValue_ = new Float(minValueStr.toString()) ;
                    maxValue_ = new Float(maxValueStr.toString()) ;
                }
                catch(NumberFormatException e) {
                    // A bad bound is logged rather than thrown, so construction still completes.
                    stdlog_.error("Invalid range : " + e.getMessage()) ;
                }
            }
            else {
                try {
                    Float validValue = new Float( rangeItem ) ;
                    validValues.addElement(validValue) ;
                }
                catch(NumberFormatException e) {
                    stdlog_.error("Invalid range in paramater : " + getParameterName()) ;
                }
            }
        }
        
        // Left null when there are no single values, which the tooltip and valueInRange read as
        // "no list".
        if( validValues.size() > 0 ) {
            validValues_ = new Float[validValues.size()] ;
            validValues.copyInto( validValues_ ) ;
        }
    }
    
}
