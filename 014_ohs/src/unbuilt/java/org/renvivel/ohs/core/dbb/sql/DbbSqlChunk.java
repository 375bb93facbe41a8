/*
 * Holds one column condition of a SQL statement: table, column, label, optional function template,
 * operator and value. setValue trims the input and, unless the default operator is IN or NOT_IN,
 * passes it through processText and then toDatabaseFormat. processText strips a leading operator
 * (setting operator_), unquotes string values, runs the value through TextUtils.quoteSqlString and
 * quotes it when needed. getSelectClause then joins getColumnSpec, getOperator and getValue into
 * "column op value". setActive switches the associated composite keys between inner and left outer
 * joins.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.dbb.server.DbbSqlCompositeKey;
import org.renvivel.ohs.core.utilities.TextUtils;

public class DbbSqlChunk implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static Logger stdlog_ = Logger.getLogger(DbbSqlChunk.class);

	/*
	     active: an inactive DbbSqlChunk is considered "not present" at all
	*/
    private boolean active_ = true;

	public static final char QUOTE = '\'';
	public static final char DOUBLEQUOTE = '"';
	/*
	     empty, a number, a list of numbers or a range "n and m" (or null): a value of a numeric
	     column that is not one of these is quoted like a string
	*/
	private static final String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
	/**
	 * Case-insensitive alternatives: the empty string, "null", a comma list of numbers with
	 * optional parentheses, or a range such as "1 and 5". For example "(1671, 1685)" matches and
	 * stays unquoted, while "12abc" does not and is quoted.
	 */
	private static final String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
		+ ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;

	protected Class<?> datatype_ = null;
	protected DbbSqlTable 		table_ = null;
	protected String 			column_ = null;
	protected String			function_ = null;
	protected String 			value_ = "";
	protected String 			label_ = null;
	protected String 			expression_ = "";
	protected String			alias_ = "";
	protected DbbSqlOperator    operator_=null;
	protected DbbSqlOperator    defaultOperator_=null;

	/** perform the comparison between with null */
	protected boolean useNull_ = false;

	private boolean isCaseSensitive;
    
	private DbbDataType dbbataType;
    
    /**
     * A chunk can have many associated inner joins.
     * We ensure that inner join are active once we activate a DbbSqlChunk
     * that uses the inner joins
     */
    private List<DbbSqlCompositeKey> compositeKeys = new ArrayList<DbbSqlCompositeKey>();

    /**
     * flag indicating if this will be a "not like"
     */
    private boolean convertToNotLike;
	
    

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   String function){
		this(table, column, label);
		function_ = function;
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   DbbSqlOperator op,
			   Class<?> data_type,
			   String function){

		this(table, column, label, op, data_type);
		function_ = function;
	}
	
	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   DbbSqlOperator op,
			   Class<?> data_type,
			   boolean convertToNotLike){
		this(table, column, label, op, data_type);
		this.convertToNotLike = convertToNotLike;
	}

	/**
	 * Every other constructor ends here, so a null table always throws. A null label falls back to
	 * the column, and a null data type becomes String.class, which makes processText quote every
	 * value.
	 */
	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   DbbSqlOperator op,
			   Class<?> data_type){
		if (table==null)
		  throw new IllegalArgumentException("table is null");

		table_ = table;
		column_ = column;
		defaultOperator_ = op;
		operator_ = defaultOperator_;
		datatype_ = data_type;

		if (label==null)
		  label_ = column;
		else
		  label_ = label;

		if (data_type==null)
		  datatype_ = String.class;
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   DbbSqlOperator op,
			   Class<?> data_type){
		this(table, column, null, op, data_type);
		label_ = column;
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   Class<?> data_type){
		this(table, column, null, null, data_type);
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   Class<?> data_type){
		this(table, column, label, null, data_type);
	}
	
	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   DbbSqlOperator op){
		this(table, column, null, op, null);
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   DbbSqlOperator op){
		this(table, column, label, op, null);
	}

	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label){
		this(table, column, label, null, null);
	}


	public DbbSqlChunk(DbbSqlTable table, 
			   String column){
		this(table, column, null, null, null);
	}
	
	
	/**
	 * The data type becomes the runtime class of dbbataType, so toDatabaseFormat converts through
	 * this instance; a null dbbataType throws NullPointerException at getClass.
	 */
	public DbbSqlChunk(DbbSqlTable table, 
			   String column, 
			   String label,
			   DbbDataType dbbataType){
		this(table, column, label, null, dbbataType.getClass());
		this.dbbataType = dbbataType;
	}

	public void setUseNull(boolean b){
	  useNull_ = b;
	}

	public boolean getUseNull(){
	  return useNull_;
	}
	
	/**
	 * Operators are tried in the order getOperatorValues returns them, and the first found at
	 * position 0 of the lowercased text wins. operator_ is cleared first, so text with no operator
	 * leaves getOperator falling back to the default. Example with String type: "like 'paperino'"
	 * gives operator like, then "'paperino'" is trimmed and unquoted to paperino, and finally
	 * re-quoted.
	 */
	protected String processText(String value){
		int index = -1;
		String [] operators = DbbSqlOperator.getOperatorValues();
		String str_orig = value;
		String str = str_orig.toLowerCase();
		operator_ = null;

		for (int i=0;i<operators.length;i++){
		  String op_str = operators[i];
		  index = str.indexOf(op_str);

		  if (index==0) {
			int op_len = op_str.length();
			
			// A literal operator must be followed by a space, so "likely" is not read as like
			// followed by "ly".
			if (DbbSqlOperator.isLiteral(op_str) && 
			  (str.length() == op_len || str.charAt(op_len) != ' ')) {
			  continue;
			}
				
			try {
			  operator_ = new DbbSqlOperator(op_str);
			  value = str_orig.substring(op_len);
			  if (datatype_ == String.class) {
				// trim white spaces
				value = value.trim();
				int value_len = value.length();
				// A value of one character is never unquoted, so a lone quote mark is kept rather
				// than cut to an empty string.
				char first = (value_len > 1) ? value.charAt(0) : ' ';
				char last = (value_len > 1) ? value.charAt(value_len-1) : ' ';

				// strip quotation marks
				if (first == QUOTE && last == QUOTE) {
				  value = value.substring(1, value_len-1);
				}
				if (first == DOUBLEQUOTE && last == DOUBLEQUOTE) {
				  value = value.substring(1, value_len-1);
				}
			  }
				break;
			}	     
			catch (DbbInvalidSqlOperatorType e){
			  stdlog_.warn("", e);
			  break;
			}
		  }
		}

		value = value.trim();
		
		value_ = TextUtils.quoteSqlString(value);
		// datatype_ is never null here because the constructor defaults it. An Integer value
		// "1685" matches NUMBERS and stays bare, while "abc" becomes 'abc'.
		if (datatype_ == String.class
			|| (Number.class.isAssignableFrom(datatype_) && !value_.matches(NUMBERS))){
		        // quote the string
			value = QUOTE + value_ + QUOTE;
		} else {
			value = value_;
		}

		return  value;
	}

	/** Check if the data should be translated in the right format: dates, images,  */
	private String toDatabaseFormat(String value){
		if (DbbDataType.class.isAssignableFrom(datatype_)){
			try {
				Object obj = null;
				if (dbbataType == null){
					DbbDataType new_inst = (DbbDataType) datatype_.newInstance();
					obj = new_inst.toDatabaseData(value);
				}
				else {
					obj = dbbataType.toDatabaseData(value);					
				} 
				value = obj.toString();
			}catch(Exception e){
				if(!this.getValue().equals("true") && !this.getValue().equals("false")) {
				stdlog_.info("ERR CHUNK: label: " + this.getLabel() + " column: " + this.getColumn());
				stdlog_.warn("", e);
				}
			}
		}
		return value;
	}
	
	public DbbSqlTable getTable(){
		return table_;
	}

	public String getColumn(){
		return column_;
	}

	public Class<?> getDataType(){
		return datatype_;
	}

	public String getLabelWithoutQuotes(){
		return label_;
	}

	/**
	 * Equality between chunks compares these quoted labels, so two chunks with the same label text
	 * are equal.
	 */
	public String getLabel(){
		String label = QUOTE  + label_ + QUOTE;
		return label;
	}

	public String getFunction(){
		return function_;
	}

	public void setLabel(String label){
		label_ = label;
	}

	public String getColumnTitle(){
		if (label_!=null && !label_.equals("")){
			return label_;
		}
		else{
			return column_;
		}
	}

	public String getColumnSpec(){
		StringBuffer col = new StringBuffer().append(table_.get()).append(".").append(column_);

		if (function_!=null){
			String result = StringUtils.replace(function_, "@column@", col.toString());
			col = new StringBuffer(result);
		}

		return col.toString();
	}

	public DbbSqlOperator getDefaultOperator(){
		return defaultOperator_;
	}

	public DbbSqlOperator getOperator(){
		if (operator_ == null){
		  return defaultOperator_;
		}
		else {
		  return operator_;
		}
	}

	/**
	 * A null value skips the trim but then throws NullPointerException in processText, unless the
	 * default operator is IN or NOT_IN. For IN and NOT_IN the trimmed text is stored as given, so
	 * the caller supplies the whole list, such as "(1, 2)".
	 */
	public void setValue(String value){

		if (value!=null) {
		  value = value.trim();
		}

		value_ = value;

		DbbSqlOperator curr_op = this.getDefaultOperator();
		if (curr_op != null  &&
		(curr_op.equals(DbbSqlOperator.IN) ||
		curr_op.equals(DbbSqlOperator.NOT_IN))) {
			return;
		}

		value_ = processText(value_);
		value_ = toDatabaseFormat(value_);
	}
	
	

	/**
	 * Sets both fields, so getOperator returns op until the next processText call resets
	 * operator_.
	 */
	public void setOperator(DbbSqlOperator op){
	  operator_ = op;
	  defaultOperator_ = op;
	}

	public String getValue(){
	  return value_;
	}

	/**
	 * Without a default operator only the column spec is returned, as for a select list.
	 */
	public String getSelectClause(){
		if (defaultOperator_==null){
		  return getColumnSpec();
		}

		DbbSqlOperator op = this.getOperator();
		String ret = this.getColumnSpec();
		
		String value = this.getValue();
		
		/*
		 * Convert the "like" to "not like". 
		 * Using this ONLY if the "like" is used to specify a negative numeric value
		 */
		if (this.convertToNotLike 
				&& op.get().equals(DbbSqlOperator.LIKE ) && value.indexOf('-') == 2) {
			value = "'%" + value.substring(value.indexOf('-') + 1);
			ret = ret + " " + "not" + " " + op.get() + " " + value;
		} else {
			ret = ret + " " + op.get() + " " + value;
		}

		return ret;
	}


	/**
	 *  When a Sql chunk is not active_, it should not be present in the
	 *  WHERE clause at all. Means we need to switch (i.e. evaluate) the associated 
	 *  inner joins
	 */
    public boolean isActive() {
    	return active_;
    }
    
    /**
     * Impacts also the inner join .
     * @param active
     */
    public void setActive(boolean active) {
    	// Every associated key follows the new state: active means inner join, inactive means left
    	// outer join.
    	this.active_ = active;
    	for(DbbSqlCompositeKey compositeKey : compositeKeys) {
    		if(active) {
    			compositeKey.setLeftOutsideJoin(false);
    		} else {
    			compositeKey.setLeftOutsideJoin(true);
    		}
    	}
    }

	public String toString(){
		DbbSqlOperator op = this.getOperator();
		String ret = "Column:   " + this.getColumnSpec();
		ret = ret + "\n" + "Label:    " + label_;
		if (op!=null)
			ret = ret + "\n" + "Operator: " + op.get();
		ret = ret + "\n"+ "Value:    " + this.getValue() + "\n";
		return ret;
	}

	// For test only
	public static void main(String [] args){
		DbbSqlOperator op1 = null;
		DbbSqlTable tbl1 = null;
		DbbSqlTable tbl2 = null;
		DbbSqlTable tbl3 = null;
		DbbSqlChunk chunk = null;
		String val = null;

		try {
		  op1 = new DbbSqlOperator("=");
		  tbl1 = new DbbSqlTable("opc63", "dbo", "eso_users");
		  tbl2 = new DbbSqlTable("obs_programmes");
		  tbl3 = new DbbSqlTable("obrep", null, "obs_runs");

		  chunk = new DbbSqlChunk(tbl1, "user_id", op1, Integer.class);
		  val = "1685";
		  chunk.setValue(val);

		  chunk = new DbbSqlChunk(tbl2, "title", op1, String.class);
		  val = "Likely a 1'.22'' declination";
		  chunk.setValue(val);       
		 
		  val = "ISAAC";
		  chunk.setValue(val);
					
		  val = "like 'paperino'";
		  chunk.setValue(val);
			
		  val = "pippo";
		  chunk.setValue(val);

		  val = "!= \"pluto\"";
		  chunk.setValue(val);
		
		  chunk = new DbbSqlChunk(tbl3, "programme_id", op1, Integer.class);
			
		  val = "1685";
		  chunk.setValue(val);
		  val = " > 1685";
		  chunk.setValue(val);

		  val = " <= 1685";
		  chunk.setValue(val);

		  val = "!= 1685";
		  chunk.setValue(val);
		  
		  val = "in (1671, 1685, 1686)";
		  chunk.setValue(val);

		  val = "not in (1721, 1750)";
		  chunk.setValue(val);

		  chunk = new DbbSqlChunk(tbl3, "programme_id");

		}
		catch (Exception e){
		   stdlog_.warn("", e);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean rc = false;
		DbbSqlChunk node = null;
		if ( obj != null ) {
			if ( obj instanceof DbbSqlChunk ) {
				node = (DbbSqlChunk)obj;
				rc = this.getLabel().equals(node.getLabel());
			}
		}
		
		return rc;
	}

	public void setCaseSensitive(boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
		if(function_ != null && function_.length() > 0) {
			stdlog_.warn("DbbSqlChunk function " + function_ + " is forced to lower(@column@)");
		}
		if(!isCaseSensitive) {
			function_ = "lower(@column@)";
		}
	}
	
	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}
	
	/**
	 * Associate all the inner join active with this chunk
	 * @param compositeKey
	 */
	public void associateInnerJoinIfActive(DbbSqlCompositeKey compositeKey) {
		// Keys are appended as given, duplicates included; their join mode changes only on the
		// next setActive call.
		compositeKeys.add(compositeKey);
	}

}
