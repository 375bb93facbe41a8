package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * The class <code>ParamMetaData</code>.
 * <p> Represents an parameter for instrument and TCS
 * parameters.  
 */

public class ParamMetaData implements Serializable {
    
    static final long serialVersionUID = -6384701931650553429L;

    // Parameter name
    private   String      parameterName_ ;
    private   boolean     isFixed_ ;
    private   String      type_ ;
    private   String      range_ ;
    private   String      defaultValue_ ;
    private   String      label_ ;
    private   String      miniHelp_ ;
    private   boolean     hide_ = false;
    private   boolean     hasHiddenKeyword_ = false ;
    private   String      value_ ;
   
    /**
     * Constructs a Parameter object.
     *
     * @param  parameterName The parameter name.
     */

    public ParamMetaData( String parameterName ) {
        parameterName_ = parameterName ;
        // Other fields stay null until set. A new parameter is visible and not fixed.
        isFixed_       = false ;
        
    }

    
    /** 
     * Tests if a given string is a valid parameter keyword.
     *
     * @return true if valid, false is invalid.
     */

    public static boolean validParamKeyword( String paramKeyword ) { 

        if( paramKeyword == null || paramKeyword.length() <= 0 ) 
            return false ;
        String keyword ;

        // For strings longer than three characters, the first three must be a known first keyword
        // and the rest an integer. For example, "ABC12" is looked up as "ABC" with index 12.
        // Integer also accepts a sign, so "ABC-1" passes the number check.
        if( paramKeyword.length() > 3 ) {
            String number = paramKeyword.substring(3,paramKeyword.length()) ;

            /* Check if number */
            try {
                new Integer(number) ;

            }
            catch( NumberFormatException e ) {
                // A keyword of four or more characters with a non-numeric tail is rejected, even
                // if its first three characters are known.
                return false ;
            } 
            keyword  = paramKeyword.substring(0,3) ;     
            
            if( TemplateSignatureConstants.firstKeywords.containsKey( keyword ) ) {
                Boolean indexed = (Boolean) 
                    ((Object) TemplateSignatureConstants.firstKeywords.get( keyword )) ;
                // The mapped Boolean is returned as the result, so a known keyword mapped to false
                // is rejected when indexed.
                return( indexed.booleanValue() ) ;
            }
        }
        else if( TemplateSignatureConstants.firstKeywords.containsKey( paramKeyword ) ) {
            // For three or fewer characters, the whole string is looked up and its mapped Boolean
            // returned as is.
            Boolean indexed = (Boolean) 
                ((Object) TemplateSignatureConstants.firstKeywords.get( paramKeyword )) ;
            return( indexed.booleanValue() ) ;
        }

        /* Not a valid keyword value */
        return( false ) ;
    }

    
    /** 
     * Returns true if the parameter needs to be displayed
     *
     * @return true if displaying it, false if not.
     */

    public boolean isDisplay() {

        // Hidden takes precedence. isFixed() is evaluated inside the loop, so it hides the
        // parameter only when tgParam is non-empty.
        if (isHidden())
            return false;

        for( int i = 0; i < ExclParameter.tgParam.length; i++ ) {
            if( getParameterName().equals( ExclParameter.tgParam[i] ) || isFixed() )
                return false;
	}

        return true;
    }

    /** 
     * test if the parameter name has the same beginning than compareString
     * Example :
     *
     * ria,ifs1,     compareString= "IFS"     ria,ifs1 & ria,ifs2 are matching 
     *               compareString= "IFS1"    ria,ifs1 is matching 
     *               compareString= "IFS1*"   no match and ambigous 
     */

    public boolean samePrefix( String compareString ) {
	// The name must contain a '.'. With none, substring(0, -1) throws
	// StringIndexOutOfBoundsException.
	String firstKeyword = parameterName_.substring(0, parameterName_.indexOf(".") );
	if ( Parameter.validParamKeyword( firstKeyword ) )  { 
	    // compareString + "?" is a regular expression that must match the whole name, and it makes
	    // the last character of compareString optional. For example, "IFS" matches only "IF" or
	    // "IFS". Regex metacharacters in compareString are interpreted, and matching is
	    // case-sensitive.
	    if ( parameterName_.matches( compareString+"?" ) )
		return true ;
	} 
	return false ;
    }

    
    /** 
     * Indicates whether this parameter has a hidden keyword associated with it
     *
     * @param hasHiddenKeyword Set to true if hidden keyword.
     */
    
    public void setHiddenKeyword( boolean hasHiddenKeyword ) {
        hasHiddenKeyword_ = hasHiddenKeyword ;
    }

    /** 
     * Indicates whether this parameter has a hidden keyword associated with it
     *
     * @return true if does have hidden keyword, false if not.
     */
    
    public boolean hasHiddenKeyword() {
        return hasHiddenKeyword_ ;
    }


    /**
     * Gets the parameter name.
     *
     * @return The parameter name.
     */

    public String getParameterName() {
	return( parameterName_ ) ;
    }
  
    /**
     * Gets the type.
     *
     * @return  type.
     */

    public String getType() {
	return type_ ;
    }

    /**
     * Gets the range.
     *
     * @return  Range.
     */

    public String getRange() {
	return range_ ;
    }

    /**
     * Gets the default value.
     *
     * @return  Default value.
     */

    public String getDefaultValue() {
	return defaultValue_ ;
    }


    /**
     * Gets the label.
     *
     * @return The label.
     */

    public String getLabel() {
	return label_ ;
    }

    /**
     * Gets the minihelp.
     *
     * @return  the minihelp.
     */

    public String getMiniHelp() {
	return miniHelp_ ;
    }

    /**
     * Indicates whether parameter's value is fixed.
     *
     * @return  True if parameter is fixed, false otherwise.
     */

    public boolean isFixed() {
	return( isFixed_ ) ;
    }

    /**
     * Gets the parameter's value.
     *
     * @return  The value of the parameter.
     */

    public String getValue() {
	return value_ ;
    }


    /** 
     * Indicates if parameter is hidden
     *
     * @param hide Set to true if hidden, otherwise set to false.
     */
    
    public void setHidden( boolean hide ) { hide_ = hide; }
    
    /** 
     * Indicates if parameter is hidden
     *
     * @return  True if parameter is to be hidden, false otherwise.
     */
    
    public boolean isHidden() { return hide_; }
    

    /** Sets the type. 
     * 
     * @param type type that is to be set values are start, prop, config etc 
     */

    public void setType( String type ) {
	type_ = type ;	
    }

    /** Sets the range. 
     * 
     * @param range Analysed range strings. 
     */

    public void setRange( String range ) { 
        // Stored unparsed; the parameter subclasses tokenize it on whitespace.
        range_ = range ;	 
    }

    
    /** 
     * Sets the default value. 
     *
     * @param defaultValue Default value of parameter.
     */

    public void setDefault( String defaultValue ) { 
        defaultValue_ = defaultValue ;
    }

    /**
     * Sets the parameter's value.
     *
     * @param value String representing parameter value.
     */

    public void setValue( String value ) {
	value_ = value ;	
    }

   
    /** 
     * Sets the label.
     *
     * @param label parameter label.
     */

    public void setLabel( String label ) { 
        label_ = label ;
    }

    /** 
     * Sets the mini help
     *
     * @param miniHelp mini help string.
     */

    public void setMiniHelp( String miniHelp ) { 
        miniHelp_ = miniHelp ; 
    }

    /**
     * Sets the indication that the parameter's value is fixed or not.
     *
     * @param  isFixed True if parameter is fixed and false otherwise.
     */

    public void setFixed( boolean isFixed ) {
	isFixed_ = isFixed  ;
    }
    
  
    /**
     * Returns a string describing the parameter meta data.
     *
     * @return  A text string describing the parameter meta data.
     */

    public String toString(){
	StringBuffer sb = new StringBuffer() ;
	sb.append( "Class Parameter" ) ;
        sb.append( "\n" ) ;
	sb.append( "Parameter Name=" + getParameterName() + "\n" ) ;
	sb.append( "Range  =" + getRange()  + "\n" ) ;
        sb.append( "Default Value=" + getDefaultValue() + "\n" ) ;
        sb.append( "Value=" + value_ + "\n" ) ;
	sb.append( "Label =" + getLabel()   + "\n" ) ;
	sb.append( "Label =" + getType()   + "\n" ) ;
	sb.append( "Minihelp =" + getMiniHelp()   + "\n" ) ;
	return( sb.toString() ) ;
    }

    
    
}
