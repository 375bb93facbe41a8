package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.utilities.TextUtils;

/**
* Represents a single selection criteria as a column name, label, operator and 
* value.
* 
* The provided table and the name of the column allow the building of the name 
* of the column according to the user and the database.
* <p>
* Any number of DbbSqlChunks can be joined into a SQL query.
* <p>
* The <code>datatype_</code> instance variable is useful to understand if the 
* value associated with <code>value_</code> is a string or a number (integer or 
* float), since the SQL standard considers integers and strings in different 
* ways.
* @see DbbSql
* @see DbbSqlTable
* @see DbbSqlOperator
*
 */
public class DbbSqlChunk implements Serializable {

    
    private static Category stdlog_ = Category.getInstance(DbbSqlChunk.class);
    
private boolean active_ = true;

/**
* Constant used to mark the beginning and the end of a string.
 */
public static final char   QUOTE       = '\'';
/**
* Constant used to mark the beginning and the end of a string.
 */
public static final char   DOUBLEQUOTE = '"';

/**
* Empty, a number, a list of numbers or a range "n and m" (or null): a value of a
* numeric column that is not one of these is quoted like a string.
 */
private static final String NUMBER  = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
private static final String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
                                    + ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;


/**
* The datatype of the column.
*
 */
protected Class          datatype_      = null;

/**
* The table where the column is present.
*
 */
protected DbbSqlTable    table_         = null;

/**
* The name of the column to which the criteria binds to.
*
 */
protected String         column_        = null;

/**
* The name of the SQL function associated with the column (eg. SUM, COUNT,
* ecc.).
*
 */
protected String         function_      = null;

/**
* The SQL value to use.
*
 */
protected String         value_         = null;

/**
* An optional name/alias to assign to the column of the query.
*
 */
protected String         label_         = null;

/**
* An optional expression, empty by default.
*
 */
protected String         expression_    = "";


/**
* An optional alias for the expression, empty by default.
*
 */
protected String         alias_         = "";

/**
* The operator to use for the default SQL statement.
*
 */
protected DbbSqlOperator operator_      = null;

/**
* The original database operator to use for the default SQL statement.
*
 */
protected DbbSqlOperator defaultOperator_ = null;

protected boolean        useNull_       = false;

/**
* Constructs an instance of DbbSqlChunk with the given SQL function applied
* to the column.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        String label, 
                        DbbSqlOperator defaultOperator,
                        Class datatype, 
                        String function) {

    this(   table,
            column, 
            label, 
            defaultOperator,
            datatype);

    function_ = function;
}



/**
* Constructs an instance of DbbSqlChunk. If no label is given the column name
* is used as label; if no datatype is given String is assumed.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        String label, 
                        DbbSqlOperator defaultOperator,
                        Class datatype) {
    
    table_      = table;
    column_     = column;
    
    defaultOperator_ = defaultOperator;
    operator_   = defaultOperator_;
    datatype_   = datatype;
            
    if ( label == null )
        label_ = column;
    else
        label_ = label ;
        
    if ( datatype_ == null )
        datatype_ = java.lang.String.class ;
    

}


/**
* Constructs an instance of DbbSqlChunk using the label as the column name
* too.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String label, 
                        DbbSqlOperator operator,
                        Class datatype) {

    this(   table,
            label, 
            null, 
            operator,
            datatype);

    label_ = label;
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        Class datatype) {

    this(   table,
            column,
            null,
            null, 
            datatype);
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        String label, 
                        Class datatype) {

    this(   table,
            column, 
            label, 
            null, 
            datatype);
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        DbbSqlOperator operator) {

    this(   table,
            column, 
            null, 
            operator, 
            null);
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        String label, 
                        DbbSqlOperator operator) {

    this(   table,
            column, 
            label, 
            operator, 
            null);
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column, 
                        String label) {

    this(   table,
            column, 
            label, 
            null, 
            null);
}


/**
* Constructs an instance of DbbSqlChunk.
*
 */
public  DbbSqlChunk(    DbbSqlTable table, 
                        String column) {

    this(   table,
            column, 
            null, 
            null, 
            null);

}


public void setUseNull( boolean flag ) {
    useNull_ = flag ;
}

public boolean getUseNull() {
    return useNull_ ;
}

/**
* Parse the string value_, looking for a valid database operator (like 
= * > !=, ecc.)
* and remove the (eventually present) quotes. The value is then escaped
* and, for strings and for numeric values that are not numbers, surrounded by
* quotes.
*
 */
protected void processText() {

    int i = -1 ;
    String[] operators = DbbSqlOperator.getOperatorValues();
    String text = value_.trim();
    String lowercase = text.toLowerCase();
    String operator;
    char first, last;
    int length, dataLength;

    operator_ = null;

    for ( i = 0 ; i < operators.length ; i ++ ) {
        operator = operators[i] ;
        
        if ( lowercase.indexOf( operator ) != 0 )
            continue ;
            
        
        length = operator.length() ;
        
        if ( DbbSqlOperator.isLiteral( operator ) ) {
            if ( lowercase.length() == length )
                continue ;
            first = lowercase.charAt( length ) ;
            if ( first != ' ' )
                continue ;
        }

            
        try {
    
            operator_ = new DbbSqlOperator( operator );

            value_ = text.substring( length );
    
            if ( datatype_ == String.class   ) {
        
                value_ = value_.trim();
                dataLength = value_.length();

                if ( dataLength > 1 ) {
                    first = value_.charAt( 0              ) ;
                    last  = value_.charAt( dataLength - 1 ) ;
                    
                    if ( first == QUOTE  && last  == QUOTE  )
                        value_ = value_.substring( 1, dataLength - 1 );
                    
                    if ( first == DOUBLEQUOTE  && last  == DOUBLEQUOTE  )
                        value_ = value_.substring( 1, dataLength - 1 );
                }
             }
    
            break ;
            
        }
        catch( DbbInvalidSqlOperatorType ioet ) { 
            stdlog_.warn( "", ioet ) ;
            break;
        }
    }


    value_ = value_.trim();
   
    value_ = TextUtils.quoteSqlString( value_ );
   
    if ( datatype_ == String.class
         || ( Number.class.isAssignableFrom( datatype_ ) && !value_.matches( NUMBERS ) ) ) {
        StringBuffer buffer = new StringBuffer() ;
        buffer.append( QUOTE ).append( value_ ).append( QUOTE ) ;
        value_ = buffer.toString() ;
    }
}


/**
* Convert the SQL value into the database format of its DbbDataType, if
* the datatype is one.
*
 */
private void toDatabaseFormat() {
    
    if ( DbbDataType.class.isAssignableFrom( datatype_ ) ) {
        try {
            DbbDataType dtp = (DbbDataType)datatype_.newInstance() ;
            Object obj = dtp.toDatabaseData( value_ ) ;
            value_     = obj.toString() ;
        }
        catch( Exception e ) {
            
            // conversion failures of true/false values are not logged
            if ( !( value_.equals( "true" ) || value_.equals( "false" ) ) ) {
                StringBuffer msg = new StringBuffer( 100 ) ;
                msg.append( "ERR CHUNK: label: " ).append( getLabel() ) ;
                msg.append( " column: "  ).append( getColumn() ) ;
                stdlog_.info(  msg.toString() ) ;
                stdlog_.warn( "", e ) ;
            }
        }
    }
}



/**
* Returns the table the column is from.
*
 */
public DbbSqlTable getTable() {
    return table_;
}

/**
* Returns the name of the column.
*
 */
public String getColumn() {
    return column_;
}

/**
* Returns the datatype of the object corresponding to the column the chunk is
* bounded to.
*
 */
public Class  getDataType() {
    return datatype_;
}


/**
* Returns the label of the chunk without surrounding quotes.
*
 */
public String getLabelWithoutQuotes() {
    return label_;
}


/**
* Returns the label of the chunk formatted as a string literal (ie. 
* surrounded by quotes).
*
 */
public String getLabel() {
    StringBuffer buffer = new StringBuffer() ;
    buffer.append( QUOTE ).append( label_ ).append( QUOTE ) ;
    return buffer.toString() ;
}

/**
* Returns the function associated with the column.  This is the name of 
* the SQL function associated with the column (eg. SUM, COUNT, ecc.). 
*
 */
public String getFunction() {
    return function_;
}

/**
* Sets the label of the chunk, that is also the label of the column in the
* returned table.
*
 */
public void setLabel( String l ) {
    label_ = l;
}


/**
* Returns the column label. If the label value is not assigned
* return the column name.
*
 */
public String getColumnTitle() {
    if ( label_ == null || label_.equals( "" ) )
        return column_ ;
    return label_ ;
}


/**
* Returns the column specification in the form "table.column", wrapped in
* the function associated with the column, if any.
*
 */
public String getColumnSpec() {
    if ( function_ == null )
        return table_.get() + "." + column_;
    else
        return function_ + "(" + table_.get() + "." + column_ + ")" ;
}


/**
* Returns the default operator associated with the column.
*
 */
public DbbSqlOperator getDefaultOperator() {
    return  defaultOperator_;
}



/**
* Returns the name of the operator used to relate the column and the value in
* the criteria. If the operator_ variable is set to null, then the returned
* value is the default operator.
*
 */
public DbbSqlOperator getOperator() {
    if ( operator_ ==  null )
        return  defaultOperator_;
    else
        return  operator_;
}



/**
* Sets the value to use as the righthand operand of the operator in the 
* criteria.
*
 */
public void setValue( String v ) {

    value_ = v;
    if ( getDefaultOperator() != null ) { 
        if ( getDefaultOperator().equals( "in" ) || getDefaultOperator().equals( "not in" )) 
            return;
    }
    processText();
    toDatabaseFormat();
}



/**
* Sets the operator for the criteria.
*
 */
public void setOperator( DbbSqlOperator o ) {
    operator_         = o;
    defaultOperator_ = o;
}



/**
* Returns the value associated with the column in the criteria.
*
 */
public String getValue() {
    return value_;
}


/**
* Builds and returns the SELECT clause string containing the column specified
* and the criteria, in the format "table.column operator value".
*
 */
public String getSelectClause() {

    if ( defaultOperator_  == null )
        return getColumnSpec();

    DbbSqlOperator operator = getOperator() ;
    String column = getColumnSpec();
    StringBuffer  selection = null;

    if ( operator.get().equals( "like" ) && value_.indexOf( '-' ) == 2 ) {
        StringBuffer buffer = new StringBuffer() ;
        buffer.append( "'%" ).append( value_.substring( value_.indexOf( '-' ) + 1 ) ) ;
    
        selection = new StringBuffer() ;
        selection.append( column   ).append( ' ' ) ;
        selection.append( "not" ).append( ' ' ) ;
        selection.append( operator.get() ).append( ' ' ) ;
        selection.append( buffer   ) ;
    }
    else {
        selection = new StringBuffer() ;
        selection.append( column   ).append( ' ' ) ;
        selection.append( operator.get() ).append( ' ' ) ;
        selection.append( value_   ) ;
    }

    return selection.toString();
}
    
/**
 * @return Returns the active_.
 */
public boolean isActive() {
    return active_;
}
/**
 * @param active The active_ to set.
 */
public void setActive( boolean active ) {
    this.active_ = active;
}
/**
* Returns the String representation of the DbbSqlChunk, one line each for
* column, label, operator (if any) and value.
*
 */
public String toString() {
    
    DbbSqlOperator operator = getOperator() ;
    
    String dbbSqlChunkString =  "Column:   "+getColumnSpec();
    
    dbbSqlChunkString += "\n"+"Label:    "+label_;
    if ( operator != null ) {
        dbbSqlChunkString += "\n"+"Operator: "+operator.get();
    }
    dbbSqlChunkString += "\n"+"Value:    "+value_+"\n";
    
    return dbbSqlChunkString ;
}



/**
* Programme to test the functionalities of the class.
*
 */

public static void main( String[] args ) {

    DbbSqlChunk       chunk1 = null ;
    DbbSqlChunk       chunk2 = null ;
    DbbSqlChunk       chunk3 = null ;
    DbbSqlOperator    operator = null ;
    DbbSqlTable       table   = null ;
    DbbSqlTable       table1   = null ;
    DbbSqlTable       table3   = null ;

    try {

    operator = new DbbSqlOperator( "=" );

    table   = new DbbSqlTable( "opc63", "dbo", "eso_users" );
    table1   = new DbbSqlTable( "obs_programmes" ) ;
    table3  = new DbbSqlTable( "obrep", null, "obs_runs" );

    chunk1 = new DbbSqlChunk( table, "user_id", operator, Integer.class );
    chunk1.setValue( "1685" );

    chunk2 = new DbbSqlChunk(  table1, "title", operator, String.class );
    chunk2.setValue( "Likely a 1'.22'' declination" );
    chunk2.setValue( "ISAAC" );
    chunk2.setValue( "like 'paperino'" );
    chunk2.setValue( "pippo" );
    chunk2.setValue( "!= \"pluto\"" );

    chunk3 = new DbbSqlChunk(  table3, "programme_id", operator, Integer.class );
    chunk3.setValue( "1685" );
    chunk3.setValue( " > 1685" );
    chunk3.setValue( " <= 1685" );
    chunk3.setValue( "!= 1685" );
    chunk3.setValue( "in (1671, 1685, 1686)" );
    chunk3.setValue( "not in (1721, 1750)" );
    
    chunk3 = new DbbSqlChunk(  table3, "programme_id" );


    }
    catch( Exception e ) {
        stdlog_.warn( "", e );
    }

}

/**
 * Return true if object obj is equal to 'this' object.  Two DbbSqlChunks
 * objects are equal if they have the same <i>label</i>.
 * 
 */
public boolean equals( Object obj ) {

    DbbSqlChunk scEq        ;
    
    boolean result = false    ;
    
    if ( obj != null && obj instanceof DbbSqlChunk ) {
        scEq  = (DbbSqlChunk)obj  ;
        result = this.getLabel().equals( scEq.getLabel() );
    }
    
    return result ;
}

    static Class class$(String className) {
    try { return Class.forName(className);}
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
    }

    static Class class$org$eso$ohs$dbb$sql$DbbSqlChunk;
    static Class class$java$lang$String;
    static Class class$org$eso$ohs$dbb$client$DbbDataType;
    static Class class$java$lang$Integer;
}
