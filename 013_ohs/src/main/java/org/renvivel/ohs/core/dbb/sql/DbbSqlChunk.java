package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * This class is introduced to simplify the translation of a CCS database search request from EMC or
 * WebSelection into a SELECT expression in SQL format.
 */

public class DbbSqlChunk implements Serializable {
    private static Logger stdlog_ = Logger.getLogger(DbbSqlChunk.classDbbSqlChunk == null
            ? (DbbSqlChunk.classDbbSqlChunk = loadClass("org.renvivel.ohs.core.dbb.sql.DbbSqlChunk"))
            : DbbSqlChunk.classDbbSqlChunk);

    private boolean active_ = true;

    /**
     * String representation of the single quote.
     * 
     */
    public final static char QUOTE = '\'';
    /**
     * String representation of the double quote.
     * 
     */
    public final static char DOUBLEQUOTE = '"';
    /**
     * Empty, a number, a list of numbers or a range "n and m" (or null): a value of a numeric
     * column that is not one of these is quoted like a string.
     */
    private final static String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
    private final static String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
            + ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;

    /**
     * The type of data corresponding to the DbbSqlChunk object.
     * 
     */
    protected Class datatype_ = null;
    /**
     * The database table containing the column defined in a given DbbSqlChunk object.
     * 
     */
    protected DbbSqlTable table_ = null;
    /**
     * The column-name in its database format.
     * 
     */
    protected String column_ = null;
    /**
     * The column function name in its database format.
     * 
     */
    protected String function_ = null;
    /**
     * The column value in its database format.
     * 
     */
    protected String value_ = null;
    /**
     * The column label in case-sensitive format.
     * 
     */
    protected String label_ = null;
    /**
     * The full column expression of the field.
     * 
     */
    protected String expression_ = "";
    /**
     * The alias of the column field.
     * 
     */
    protected String alias_ = "";
    /**
     * The operator to be used in the WHERE clause as specified by the user; operator_ == null if a
     * WHERE clause is NOT needed on the corresponding column.
     */
    protected DbbSqlOperator operator_ = null;
    /**
     * The default operator to be used in the WHERE clause.
     * 
     */
    protected DbbSqlOperator defaultOperator_ = null;
    /**
     * If this value is true, column = null should be added to the SQL statement.
     * 
     */
    protected boolean useNull_ = false;
    /**
     * Case sensitive field.
     */
    private boolean isCaseSensitive;

    static Class classDbbSqlChunk;
    static Class classString;
    static Class classDbbDataType;
    static Class classInteger;

    /**
     * Creates a DbbSqlChunk object with a column function
     * 
     * @param table
     *            the database table containing the column.
     * @param column
     *            the column name in its database format.
     * @param label
     *            the column label in its desired user-friendly format.
     * @param function
     *            the column function name in its database format.
     */
    public DbbSqlChunk(DbbSqlTable table, String column, String label, String function) {

        this(table, column, label);

        function_ = function;
    }
    /**
     * Creates a 'full' DbbSqlChunk object
     * 
     * @param table
     *            the database table containing the column.
     * @param column
     *            the column name in its database format.
     * @param label
     *            the column label in its desired user-friendly format.
     * @param function
     *            the column function name in its database format.
     * @param op
     *            the DbbSqlOperator to be used in the WHERE clause; if null, <code>defaultOperator_</code> 
     *            should be used.
     * @param data_type
     *            the data type for the column.
     */
    /**
     * Creates a DbbSqlChunk whose values are of the class of the given data type.
     */
    public DbbSqlChunk(DbbSqlTable table, String column, String label, DbbDataType dataType) {
        this(table, column, label, dataType.getClass());
    }

    public DbbSqlChunk(DbbSqlTable table, String column, String label, DbbSqlOperator op,
            Class data_type, String function) {

        this(table, column, label, op, data_type);

        function_ = function;
    }

    /**
     * Creates a 'full' DbbSqlChunk object
     * 
     * @param table
     *            the database table containing the column.
     * @param column
     *            the column name in its database format.
     * @param label
     *            the column label in its desired user-friendly format; if null, the column name is used.
     * @param defaultOp
     *            the default DbbSqlOperator to be used in the WHERE clause.
     * @param data_type
     *            the data type for the column; if null, String is used.
     */
    public DbbSqlChunk(DbbSqlTable table, String column, String label, DbbSqlOperator defaultOp,
            Class data_type) {

        table_ = table;
        column_ = column;
        defaultOperator_ = defaultOp;
        operator_ = defaultOperator_;
        datatype_ = data_type;

        if (label == null) {
            label_ = column;
        } else {
            label_ = label;
        }

        if (data_type == null) {
            datatype_ = (classString == null
                    ? (classString = loadClass("java.lang.String"))
                    : classString);
        }
    }

    public DbbSqlChunk(DbbSqlTable table, String column, DbbSqlOperator op, Class data_type) {

        this(table, column, null, op, data_type);

        label_ = column;
    }

    public DbbSqlChunk(DbbSqlTable table, String column, Class data_type) {

        this(table, column, null, null, data_type);
    }

    public DbbSqlChunk(DbbSqlTable table, String column, String label, Class data_type) {

        this(table, column, label, null, data_type);
    }

    public DbbSqlChunk(DbbSqlTable table, String column, DbbSqlOperator op) {

        this(table, column, null, op, null);
    }

    public DbbSqlChunk(DbbSqlTable table, String column, String label, DbbSqlOperator op) {

        this(table, column, label, op, null);
    }

    public DbbSqlChunk(DbbSqlTable table, String column, String label) {

        this(table, column, label, null, null);
    }

    public DbbSqlChunk(DbbSqlTable table, String column) {

        this(table, column, null, null, null);
    }

    /**
     * Sets whether column = null should be added to the SQL statement
     * 
     * @param b
     *            the boolean value to be given to the attribute
     */
    public void setUseNull(boolean b) {
        useNull_ = b;
    }

    /**
     * Should column = null be added to the SQL statement?
     * 
     */
    public boolean getUseNull() {
        return useNull_;
    }

    /*
     * Parse the text to detect the operator to be used in the WHERE clause.
     */
    protected void processText() {

        int index = -1;
        String[] operators = DbbSqlOperator.getOperatorValues();

        String str_orig = value_.trim();
        String str = str_orig.toLowerCase();

        operator_ = null;

        for (int i = 0; i < operators.length; i++) {

            String op_str = operators[i];
            index = str.indexOf(op_str);

            if (index == 0) {

                int op_len = op_str.length();
                if (!DbbSqlOperator.isLiteral(op_str)
                        || (str.length() > op_len && str.charAt(op_len) == ' ')) {
                    try {
                        operator_ = new DbbSqlOperator(op_str);
                        value_ = str_orig.substring(op_len);

                        if (datatype_ == (classString == null
                                ? (classString = loadClass("java.lang.String"))
                                : classString)) {

                            value_ = value_.trim();

                            int value_len = value_.length();

                            char first = (value_len > 1) ? value_.charAt(0) : ' ';
                            char last = (value_len > 1) ? value_.charAt(value_len - 1) : ' ';

                            if ((first == QUOTE) && (last == QUOTE))
                                value_ = value_.substring(1, value_len - 1);
                            if ((first == DOUBLEQUOTE) && (last == DOUBLEQUOTE))
                                value_ = value_.substring(1, value_len - 1);
                        }
                    } catch (DbbInvalidSqlOperatorType e) {
                        stdlog_.warn("", e);
                    }
                    break;
                }
            }
        } // for i

        String ret_str = value_.trim();
        ret_str = TextUtils.quoteSqlString(ret_str);

        if (datatype_ == (classString == null ? (classString = loadClass("java.lang.String"))
                : classString)
                || (Number.class.isAssignableFrom(datatype_) && !ret_str.matches(NUMBERS))) {
            value_ = QUOTE + ret_str + QUOTE;
        } else {
            value_ = ret_str;
        }
    }

    /**
     * Replaces the DbbSqlChunk value with a properly formatted, database entry. If no appropriate
     * conversion is found ( see the help for <code>DbbDataType.toDatabaseData(text)</code>), the
     * value is left unchanged and the failure is logged.
     */
    private void toDatabaseFormat() {

        Class toCheck = classDbbDataType ==null 
        ? (classDbbDataType = loadClass("org.renvivel.ohs.core.dbb.client.DbbDataType"))
        : classDbbDataType;

        if (toCheck.isAssignableFrom(datatype_)) {
            try {

                DbbDataType new_inst = (DbbDataType) datatype_.newInstance();
                Object obj = new_inst.toDatabaseData(value_);

                value_ = obj.toString();

            } catch (Exception e) {
                // Not a big thing: maybe the input was already right!
                if (!value_.equals("true") && !value_.equals("false")) {
                    stdlog_.info(
                            "ERR CHUNK: label: " + getLabel() + " column: " + getColumn());
                    stdlog_.warn("", e);
                }
            }
        }
    }

    /**
     * Gets the database table containing the column defined in a given <code>DbbSqlChunk</code>
     * object.
     * 
     * @return the table object to which the column belongs.
     * @see #getColumn
     * @see #getLabel
     */
    public DbbSqlTable getTable() {
        return table_;
    }

    /**
     * Returns the column name in its database format.
     * 
     * @return the database column name.
     * @see #getTable
     * @see #getColumnTitle
     */
    public String getColumn() {
        return column_;
    }

    /**
     * Returns the type of data corresponding to the <code>DbbSqlChunk</code> object.
     * 
     * @return the data type associated to the column.
     */
    public Class getDataType() {
        return datatype_;
    }

    /**
     * Returns the column label without quotes.
     * 
     */
    public String getLabelWithoutQuotes() {
        return label_;
    }

    /**
     * Returns the column label enclosed in single quotes.
     * 
     * @return the quoted column label.
     */
    public String getLabel() {
        String label = QUOTE + label_ + QUOTE;
        return label;
    }

    /**
     * Gets the column function name in its database format.
     * 
     * @return the column function name.
     * @see #getTable
     * @see #getColumnTitle
     */
    public String getFunction() {
        return function_;
    }

    /**
     * Sets the column label to a given text (e.g. to replace a resource name with its
     * corresponding, user-friendly form).
     * 
     * @param label
     *            the label as text (e.g. resourceName, coordinateSpecification).
     */
    public void setLabel(String label) {
        label_ = label;
    }

    /**
     * Returns the column label in plain format.
     * 
     */
    public String getColumnTitle() {
        if ((label_ == null) || (label_.equals(""))) {
            return column_;
        } else {
            return label_;
        }
    }

    /**
     * Returns the column specifications in SQL format
     * 
     * @return the column specification as a string.
     * @see #setOperator
     * @see #getDefaultOperator
     */
    public String getColumnSpec() {
        StringBuffer col = new StringBuffer();
        col.append(table_.get());
        col.append(".");
        col.append(column_);
        
        if (function_ != null) {

            final String oldStr = "@column@";
            String result = StringUtils.replace(function_, oldStr, col.toString());

            col = new StringBuffer(result);
        }
        
        return col.toString();
    }

    /**
     * Reads the default operator used in the <code>WHERE</code> clause.
     * 
     * @return the default operator to be used in the <code>WHERE</code> clause.
     * @see #setOperator
     * @see #getColumnSpec
     */
    public DbbSqlOperator getDefaultOperator() {
        return defaultOperator_;
    }

    /**
     * Returns the operator to be used in the <code>WHERE</code> clause as it is entered by the
     * user.
     * 
     */
    public DbbSqlOperator getOperator() {
        if (operator_ == null)
            return defaultOperator_;
        else
            return operator_;
    }

    /**
     * Sets the column value. Unless the default operator is "in" or "not in", a leading operator
     * is detected and the value is converted to its database format.
     * 
     * @see #getDefaultOperator
     * @see #getColumnSpec
     */
    public void setValue(String value) {

        value_ = value;
        
        DbbSqlOperator curr_op = getDefaultOperator();
        if ((curr_op != null) && (curr_op.equals("in") || curr_op.equals("not in"))) {
            // value lists are kept as entered
        } else {
            processText();
            toDatabaseFormat();
        }
    }

    /**
     * Sets the default and the current operator to be used in the <code>WHERE</code> clause to the
     * given value. Note, the value is not checked.
     */
    public void setOperator(DbbSqlOperator op) {
        operator_ = op;
        defaultOperator_ = op;
    }

    /**
     * Gets the column value in a database format.
     * 
     */
    public String getValue() {
        return value_;
    }

    /**
     * Returns a 'selection' string to be used in a SQL <code>WHERE</code> clause.
     * 
     * @return the "SELECT" string corresponding to the DbbSqlChunk object.
     * @see #getColumnSpec
     * @see #getValue
     * @see #getOperator
     * @see #setOperator
     */
    public String getSelectClause() {
        if (defaultOperator_ == null)
            return getColumnSpec();

        DbbSqlOperator op = getOperator();
        String ret = getColumnSpec();
        

        // A "like" value starting with '-' right after the quote is turned into "not like"
        if (op.get().equals("like") && value_.indexOf('-') == 2) {
         
            String value = "'%" + value_.substring(value_.indexOf('-') + 1);
            
            ret = (ret + " " + "not" + " " + op.get() + " " + value);
           
        } else {
           
            ret = (ret + " " + op.get() + " " + value_);
        }

        return ret;  
    }

    public boolean isActive() {
        return active_;
    }

    public void setActive(boolean active) {
        active_ = active;
    }

    /**
     * A description of the object.
     * 
     */
    public String toString() {

        DbbSqlOperator op = getOperator();
        String ret = "Column:   " + getColumnSpec();
        ret += "\nLabel:    " + label_ + "";
        if (op != null)
            ret += "\nOperator: " + op.get();
        ret += "\nValue:    " + value_ + "\n";

        return ret;
    }

    public static void main(String[] args) {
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

            chunk = new DbbSqlChunk(tbl1, "user_id", op1,
                    classInteger == null
                            ? (classInteger = loadClass("java.lang.Integer"))
                            : classInteger);

            val = "1685";
            chunk.setValue(val);

            chunk = new DbbSqlChunk(tbl2, "title", op1,
                    classString == null ? (classString = loadClass("java.lang.String"))
                            : classString);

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

            chunk = new DbbSqlChunk(tbl3, "programme_id", op1,
                    classInteger == null
                            ? (classInteger = loadClass("java.lang.Integer"))
                            : classInteger);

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

        } catch (Exception e) {
            stdlog_.warn("", e);
            return;
        }
    }

    public boolean equals(Object obj) {
        boolean rc = false;
        DbbSqlChunk node = null;
        if ((obj != null) && (obj instanceof DbbSqlChunk)) {
            node = (DbbSqlChunk) obj;
            rc = getLabel().equals(node.getLabel());
        }
        return rc;
    }
    /**
     * Set case sensitivity for the DbbSqlChunk: if case sensitivity is off, function_ is forced to
     * "lower(@column@)" from now on, so that only the values need to be transformed into lower case.
     * 
     * @param isCaseSensitive
     *            whether comparisons are case sensitive
     */
    public void setCaseSensitive(boolean isCaseSensitive) {
        this.isCaseSensitive = isCaseSensitive; 
        if (   (function_!=null) 
            && (function_.length() >0 )){
            stdlog_.warn("DbbSqlChunk function "+function_+" is forced to lower(@column@)");
        }
        if (!isCaseSensitive) {
            function_ = "lower(@column@)";
        }
    }
    /**
     * read case sensitivity 
     * 
     * @return isCaseSensitive
     */
    public boolean isCaseSensitive() {
        return this.isCaseSensitive;
    }
    static Class loadClass(String className) {
            try { return(Class.forName(className)); }
            catch (java.lang.ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }

}
