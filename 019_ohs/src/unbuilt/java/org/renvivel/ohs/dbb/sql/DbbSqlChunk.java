package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.utilities.TextUtils;

/** representation of a piece of the entire sql statement, to be  
 * added as required by the user 
 *
 * <br>-------------------------------------
 * <br>Basic structure of a SQL querystring
 * <br>-------------------------------------
 * <br>SELECT &lt;columns&gt;
 * <br>FROM &lt;tables&gt;
 * <br>WHERE &lt;expression&gt;
 * <br>AND &lt;table1.column1&gt; &lt;operator&gt; &lt;table2.column1&gt;
 * <br>AND &lt;table1.column2&gt; &lt;operator&gt; &lt;value&gt;
 * <br>..........
 * <br>AND &lt;tablen.columnm&gt; &lt;operator&gt; &lt;value&gt;
 * <br>[order by &lt;column&gt; [desc]]
 * <br>---------------------------------------------------------------------
 * <br>"Chunk" gets used in this file to indicate the &lt;column&gt; &lt;operator&gt; &lt;value&gt; construct<br>
 */
public class DbbSqlChunk implements Serializable {
    private static Category stdlog_ = Category.getInstance(DbbSqlChunk.class);
    public static final char QUOTE = '\'';
    public static final char DOUBLEQUOTE = '\"';
    /** empty, a number, a list of numbers or a range "n and m" (or null): a value of a
	numeric column that is not one of these is quoted like a string */
    private static final String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
    private static final String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
	+ ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;

    /** true if the clause is in use */
    private boolean active_;
    /** the datatype involved */
    protected Class datatype_;
    /** the table involved */
    protected DbbSqlTable table_;
    /** the column name */
    protected String column_;
    /** optional funtion applied */
    protected String function_;
    /** value tested, obviously */
    protected String value_;
    /** label for the column */
    protected String label_;
    /** expression of the left side */
    protected String expression_;
    /** alias if required */
    protected String alias_;
    /** operator */
    protected DbbSqlOperator operator_;
    /** operator */
    protected DbbSqlOperator defaultOperator_;
    /** whether the chunk can support Null values */
    protected boolean useNull_;


    /** Set whether the chunk can support Null values */
    public void setUseNull(boolean useNull) {
	useNull_ =  useNull;
    }

    /** Returns whether the chunk can support Null values*/
    public boolean getUseNull() {
	return useNull_;
    }
    /** extract a leading operator from the value, strip quotes and escape the value */
    protected void processText() {
	int i = -1;
	String[] operatorValues = DbbSqlOperator.getOperatorValues();
	String copy = value_.trim();
	String copyLc = copy.toLowerCase();
	operator_ = null;
	for (i=0; i<operatorValues.length; i++) {
	    String operatorValue = operatorValues[i];
	    // quick filter
	    if (copyLc.indexOf(operatorValue) == 0) {
		// literal operators must be followed by a space
		int opLen = operatorValue.length();
		if (!DbbSqlOperator.isLiteral(operatorValue) || (copyLc.length() > opLen && copyLc.charAt(opLen) == ' ')  ) {
		    try {
			operator_ = new DbbSqlOperator(operatorValue);
			value_ = copy.substring(opLen);

			if (datatype_ == String.class) {
			    value_ = value_.trim();
			    int valueLen = value_.length();
			    char first = (valueLen > 1) ? value_.charAt(0) : ' ';
			    char last = (valueLen > 1) ? value_.charAt(valueLen-1) : ' ';
			    // remove quotes if any
			    if (first == '\'' && last == '\'') {
				value_ = value_.substring(1, valueLen-1);
			    }
			    // remove quotes if any
			    if (first == '\"' && last == '\"') {
				value_ = value_.substring(1, valueLen-1);
			    }
			}

			break;
		    } catch (DbbInvalidSqlOperatorType e) {
			stdlog_.warn("",e);
			break;
		    }
		}
	    }
	}// for
	
	// Here protect all strings from dangerous SQL
	value_ = value_.trim();

	value_ = TextUtils.quoteSqlString ( value_ );

	if (datatype_ == String.class
	    || (Number.class.isAssignableFrom(datatype_) && !value_.matches(NUMBERS)))
	    value_ = new StringBuffer().append(QUOTE).append(value_).append(QUOTE).toString();

    }


    /** see if the String can be transformed into a standard object  */
    private final void toDatabaseFormat() {
	if (DbbDataType.class.isAssignableFrom(datatype_)) {
	    try {
		Object o = datatype_.newInstance();
		value_ = ((DbbDataType)o).toDatabaseData(value_).toString();
	    } catch (Exception e) {
		if (!value_.equals("true") && !value_.equals("false")) {
		    stdlog_.info("ERR CHUNK: label: " + getLabel()+ " column: " + getColumn());
		    stdlog_.warn("",e);
		}
	    }
	}// if it is a databaseDataType
    }

    /**  A convenience handle to the parent table */
    public DbbSqlTable getTable() {	return table_;    }
    
    /** return the column name */
    public String getColumn() {
	return column_;
    }
    
    /**  Type if any; usally a string */
    public Class getDataType() {
	return datatype_;
    }

    /**  The column label without quotes
     @see #getLabel 
     */
    public String getLabelWithoutQuotes() {
	return  label_;
    }
    /**  The column label enclosed in single quotes
     @see #getLabelWithoutQuotes 
     */
    public String getLabel() {
	StringBuffer temp = new StringBuffer().append("'")
			.append(label_)
			.append("'");
	return temp.toString();
    }
    /** possible function associated with this chunk */
    public String getFunction() {
	return function_;
    }
    /** set the column label */
    public void setLabel(String label) {
	label_ = label;
    }

    /** return the string used to represent the column: the label
	if set, else the column name. */
    public String getColumnTitle() {
	String t = null;
	// prepare the column-title
	if (label_ == null || label_.equals("")) 
	    t = column_;
	else
	    t = label_;
	return t;  
    }

    /**  This returns the generic string of select syntax */
    public String getColumnSpec() {
	String spec = null;
	if (function_==null) 
	    spec = new StringBuffer()
		.append(table_.get())
		.append('.')
		.append(column_)
		.toString();
	else 
	    spec = new StringBuffer()
		.append(function_)
		.append('(')
		.append(table_.get())
		.append('.')
		.append(column_)
		.append(')')
		.toString(); 
	return spec;
    }

    /**  Default Operator for the row, null if none was given */
    public DbbSqlOperator getDefaultOperator() {
	return defaultOperator_;
    }


    /** the operator, or the default operator if none was set */
    public DbbSqlOperator getOperator() {
	if (operator_ == null) 
	    return defaultOperator_;
	else
	    return operator_;
    }
    
    /**  update the value; values of "in" and "not in" default operators are quoted element by element */
    public void setValue(String value) {
	value_ = value;
	if (getDefaultOperator()!=null && (getDefaultOperator().equals("in") || getDefaultOperator().equals("not in"))) {
	    if (value_ != null)
		value_ = quoteInList(value_);
	    return;
	}
	processText();
	toDatabaseFormat();
    }

    /** rebuild a parenthesized, comma separated list with every element quoted */
    private String quoteInList(String list) {
	String body = list.trim();
	if (body.startsWith("(") && body.endsWith(")"))
	    body = body.substring(1, body.length() - 1);
	StringBuffer out = new StringBuffer("(");
	StringBuffer item = new StringBuffer();
	char quote = 0;
	for (int i = 0; i <= body.length(); i++) {
	    char ch = (i < body.length()) ? body.charAt(i) : 0;
	    if (i == body.length() || (quote == 0 && ch == ',')) {
		if (out.length() > 1)
		    out.append(", ");
		out.append(inListElement(item.toString()));
		item.setLength(0);
	    } else {
		if (quote == 0 && (ch == QUOTE || ch == DOUBLEQUOTE))
		    quote = ch;
		else if (quote != 0 && ch == quote)
		    quote = 0;
		item.append(ch);
	    }
	}
	return out.append(')').toString();
    }

    /** a single list element: numbers stay as they are for non string types, all else is quoted */
    private String inListElement(String element) {
	String e = element.trim();
	int len = e.length();
	if (len >= 2 && ((e.charAt(0) == QUOTE && e.charAt(len-1) == QUOTE)
			 || (e.charAt(0) == DOUBLEQUOTE && e.charAt(len-1) == DOUBLEQUOTE)))
	    e = e.substring(1, len-1);
	if (datatype_ != String.class) {
	    try {
		Double.valueOf(e);
		return e;
	    } catch (NumberFormatException ex) {
		// not a number: falls through to a quoted literal
	    }
	}
	return new StringBuffer().append(QUOTE)
	    .append(TextUtils.quoteSqlString(e))
	    .append(QUOTE)
	    .toString();
    }
    
    /**  set the operator */
    public void setOperator(DbbSqlOperator op) {
	operator_ = op;
	defaultOperator_ = op;
    }

    /**  return the value */
    public String getValue() {
	return value_;
    }

    /** returns a stringbuffer holding the bit of SQL syntax */
    public String getSelectClause() {

	// no operator: return the column only

	if (defaultOperator_ ==null) 
	    return getColumnSpec();
	
	// operator
	DbbSqlOperator op = getOperator();
	String value = getColumnSpec();
	// a "like" value with a '-' after the leading "'%" is negated
	if (op.get().equals("like") && value_.indexOf('-') == 2) {
	    String notValue = new StringBuffer("'%")
		.append(value_.substring(value_.indexOf('-') + 1))
		.toString();
	    return new StringBuffer().append(value)
		.append(" not ")
		.append(op.get())
		.append(' ')
		.append(notValue)
		.toString();
	}
	return new StringBuffer().append(value)
	    .append(' ')
	    .append(op.get())
	    .append(' ')
	    .append(value_)
	    .toString();
    }


    public boolean isActive() {
	return active_;
    }
    
    public void setActive(boolean active) {
	active_ = active;
    }

    /** returns a textual interpretation of the request */
    public String toString() {
	String t = null;
	
	// operator
	DbbSqlOperator op = getOperator();
	
	// text
	String value = getColumnSpec(); 
	t = new StringBuffer().append("Column:   ")
	    .append(value)
	    .toString();
	t = t + new StringBuffer().append('\n')
	    .append("Label:    ")
	    .append(label_)
	    .toString();
	
	if (op!=null) 
	    t = t + new StringBuffer().append('\n')
		.append("Operator: ")
		.append(op.get())
		.toString();
	
	t = t + new StringBuffer().append('\n')
	    .append("Value:    ")
	    .append(value_)
	    .append('\n')
	    .toString();
	
	return t;
    }

    
    /**  test driver */
    public static void main(String args[]) {
	DbbSqlChunk chunk = null;
	DbbSqlChunk chunk2 = null;
	DbbSqlChunk chunk3 = null;
	DbbSqlChunk chunk4 = null;
	DbbSqlChunk chunk5 = null;
	DbbSqlChunk chunk6 = null;


	try {  
	    DbbSqlOperator eq = new DbbSqlOperator("=");
	    DbbSqlTable users = new DbbSqlTable("opc63", "dbo", "eso_users");
	    DbbSqlTable programmes = new DbbSqlTable("obs_programmes");
	    DbbSqlTable runs = new DbbSqlTable("obrep", null, "obs_runs");
	    
	    chunk = new DbbSqlChunk(users, "user_id",eq, Integer.class);
	    chunk.setValue("1685");
	    
	    chunk = new DbbSqlChunk(programmes, "title",eq, String.class);
	    chunk.setValue("Likely a 1'.22'' declination");
	    chunk.setValue("ISAAC");
	    chunk.setValue("like 'paperino'");
	    chunk.setValue("pippo");
	    chunk.setValue("!= \"pluto\"");
	    
	    chunk2 = new DbbSqlChunk(runs, "programme_id", eq, Integer.class);
	    
	    chunk2.setValue("1685");
	    chunk2.setValue(" > 1685");
	    chunk2.setValue(" <= 1685");
	    chunk2.setValue("!= 1685");
	    chunk2.setValue("in (1671, 1685, 1686)");
	    chunk2.setValue("not in (1721, 1750)");
	    
	    chunk3 = new DbbSqlChunk(runs, "programme_id");

	} catch (Exception e) {
	    stdlog_.warn("",e);
	}
    }

    /** equals, with the constraint on label */
    public boolean equals(Object o) {
	boolean same = false;
	DbbSqlChunk c = null;
	if (o!=null && o instanceof DbbSqlChunk) {
	    c = (DbbSqlChunk) o;
	    same = (getLabel() .equals(c.getLabel()));
	}
	return same;
    }

    /** loads a class by name, returning its component type unless scalar is true */
    static Class classForName(String typeName, boolean scalar) {
	try {
	    Class type = Class.forName(typeName);
	    if (scalar)
		return type;
	    else
		return type.getComponentType();
	}
	catch (ClassNotFoundException e) {
	    // Turn checked exception into runtime exception
	    String message = e.getMessage();
	    throw new NoClassDefFoundError(message);
	}
    }


    private final void initFields() {
	active_ = true;
	datatype_ = null;
	table_ = null;
	column_ = null;
	function_ = null;
	value_ = null;
	label_ = null;
	expression_ = "";
	alias_ = "";
	operator_ = null;
	defaultOperator_ = null;
	useNull_ = false;
    }
    
    

   /** constructor must have at least table and column */
    public DbbSqlChunk(DbbSqlTable table, String column, String label,  DbbSqlOperator op, Class datatype,  String function) {	
	this(table, column, label, op, datatype);
	function_ = function;
    }

   /** constructor must have at least table and column */
    public DbbSqlChunk(DbbSqlTable table, String column, String label,  DbbSqlOperator op, Class datatype) {
	initFields();
	table_ = table;
	column_ = column;
	defaultOperator_ = op;
	operator_ = defaultOperator_;
	datatype_ = datatype;
	if (label==null)
	    label_ = column;
	else
	    label_ = label;
	// columns have a default of string
	if (datatype == null)
	    datatype_ = String.class;
    }
    
    /** constructor with default operator and data type */
    public DbbSqlChunk(DbbSqlTable table, 
		       String columnOrExpression, 
		       DbbSqlOperator defaultOp, 
		       Class dataType) {
	this(table, columnOrExpression, null, defaultOp, dataType);
    }
    
    /** constructor with data type */
    public DbbSqlChunk(DbbSqlTable table, 
		       String columnOrExpression, 
		       Class dataType) {
	this(table, columnOrExpression, null, null, dataType);
    }
    
    /** constructor with label and data type */
    public DbbSqlChunk(DbbSqlTable table, 
		       String columnOrExpression, 
		       String label,  
		       Class dataType) {
	this(table, columnOrExpression, label, null, dataType);
    }
    
    /** constructor must have at least table and column */
    public DbbSqlChunk(DbbSqlTable table, String columnOrExpression, DbbSqlOperator defaultOp) {
	this(table, columnOrExpression, null, defaultOp);
    }
    
    /** constructor with label */
    public DbbSqlChunk(DbbSqlTable table, String expression, String label, DbbSqlOperator defaultOp) {
	this(table, expression, label, defaultOp, null);
    }

    /** constructor must have at least table and column */
    public DbbSqlChunk(DbbSqlTable table, String expression, String label) {
	this(table, expression, label, null, null);
    }
    
    /** constructor just table and column but no operator */
    public DbbSqlChunk(DbbSqlTable table, String expression) {
	this(table, expression, null, null, null);
    }
    
}
