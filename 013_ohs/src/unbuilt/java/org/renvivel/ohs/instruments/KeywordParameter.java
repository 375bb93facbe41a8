package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a keyword type TCS parameter.
 */
public class KeywordParameter extends Parameter {
    static final long serialVersionUID = -8132009154805539178L;

    // Parameter list for this keyword 
    private String [] keywordList_ ;

    /**
     * Constructs a KeywordParameter object.
     *
     * @param  pMeta  A meta data object representing the parameter.
     */

    public KeywordParameter( ParamMetaData pMeta ) {
        super( pMeta ) ;

        // Built once here from the metadata's range and value. Later changes to either are not
        // picked up unless setKeywordList() is called again.
        setKeywordList() ;
    }

    /**
     * Returns a code representing the type of object.
     *
     * @return  A code representing the type of this object.
     */

    public char getDBTypeCode() {
        return 'K' ;
    }

    /**
     * Returns a text string that represents the tool tip.
     *
     * @return  A text string containing the tool tip.
     */

    public String getToolTipText() {
        boolean edit = false ;

        if( keywordList_ != null ) {
            // Free entry is offered only when one range token is exactly "Special"
            // (case-sensitive).
            for( int i = 0; i < keywordList_.length; i++ )
                if( keywordList_[i].equals( "Special" ) )
                    edit = true ;
        }
    
        if( !edit )
            return "Select item from combobox" ;
        return "Select item from combobox or add your own item and select" ;
    }

    /**
     * Initialises the keyword list.
     */

    public void setKeywordList() {
        // Range tokens come first, then any value tokens not already present. For example, range
        // "A B C" with value "B D" gives A, B, C, D.
        Vector keywordList = new Vector() ;

	String range = getRange() ;
	// No range gives an empty array, not null, and the value is then not merged in.
	if(range == null) {
	    keywordList_ = new String[0] ;
	    return ;
	}

	int i = 0 ;

        StringTokenizer token = new StringTokenizer( getRange() ) ;

        keywordList_ = new String[token.countTokens()] ;

        while( token.hasMoreElements() ) {
            String item = token.nextToken() ;
            keywordList.addElement( item ) ;
            i++ ;
        }

        /* Retrieve any additional values */
        
        String value = getValue() ;
        // "NODEFAULT" marks the absence of a value and must not become a selectable keyword.
        if( value != null && value.length() > 0 && !value.equals( "NODEFAULT" ) ) {
            StringTokenizer valToken = new StringTokenizer( value ) ;
            
            while( valToken.hasMoreElements() ) {
                String valueItem = valToken.nextToken() ;
                if( !keywordList.contains( valueItem ) ) 
                    keywordList.addElement( valueItem ) ;
            }
        }
        
        keywordList_ = new String[keywordList.size()] ;
        keywordList.copyInto( keywordList_ ) ;
    }

    /**
     * Gets the keyword list.
     *
     * @return  The keyword list.
     */

    public String [] getKeywordList() {
        return keywordList_ ;
    }

    /**
     * Adds a keyword.
     *
     * @param keyword  The keyword string.
     */

    public void addKeyword( String keyword ) {
        String [] keywordList ;

        // Appends without a duplicate check. A new array is built, so arrays already returned by
        // getKeywordList() keep their old contents.
        keywordList = new String[keywordList_.length+1] ;
        System.arraycopy( keywordList_, 0, keywordList, 0, keywordList_.length ) ;
        keywordList[keywordList.length-1] = keyword ;

        keywordList_ = keywordList ;
    }

    /**
     * Verifies that the value is correct.
     *
     * @param value The parameter value to be verified.
     */

    public boolean verifyValue( String value ) {
        String  range   = getRange() ;
        getDefaultValue() ;

        if( value != null && value.length() > 0 ) {
            // Values starting with "FILT" or "OPTI" pass before any range or list check, even when
            // the range is empty.
            if (value.startsWith("FILT") || (value.startsWith("OPTI") )) 
                return(true);

            if( range == null || range.length() == 0 ) 
                return( false ) ;

            // "NODEFAULT" fails even if it is listed in the range.
            if( value.compareTo("NODEFAULT") == 0 ) 
                return( false ) ;
          
            if( keywordList_ != null ) {
                for( int i = 0; i < keywordList_.length; i++ ) {
                    // Exact, case-sensitive match against the list, which also holds the merged
                    // value tokens and added keywords.
                    if( value.equals(keywordList_[i]) ) 
                        return( true ) ;
                    
                }
                return( false ) ;                    
            }
            return( false ) ;
        }
        else 
            return( false ) ;
    }
}
