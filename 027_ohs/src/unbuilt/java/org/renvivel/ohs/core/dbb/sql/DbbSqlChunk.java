package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * SQL chunk object class. It contains informations about a chunk of SQL string,
 * i.e. column, operator and the constraint(s) put on the column itself.
 * 
 * For example, the SQL where clause <code>col1>0 AND col2 = "value"</code>
 * contains the two DbbSqlChunk: "col1>0" and "col2 = "value"": the class is
 * designed to encapsulate these pieces of SQL to assist in building and
 * handling clauses.
 * 
 */
public class DbbSqlChunk implements Serializable
{
	private static Logger stdlog_ = Logger.getLogger(DbbSqlChunk.class);
	/**
	 * If the chunk is active and therefore can be used to harvest records
	 */
	private boolean active_ = true;

	/** single quote */
	final static public char QUOTE = '\'';

	/** double quote */
	final static public char DOUBLEQUOTE = '\"';

	/**
	 * empty, a number, a list of numbers or a range "n and m" (or null): a value of a
	 * numeric column that is not one of these is quoted like a string
	 */
	final static private String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
	final static private String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
			+ ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;

	/** column type that is used to convert values */
	protected Class datatype_ = null;

	/** table in the database */
	protected DbbSqlTable table_ = null;

	/** column in the table */
	protected String column_ = null;

	/** to facilitate case insensitive searches, a function can be applied */
	protected String function_ = null;

	/** the constraint value */
	protected String value_ = null;

	/** label identifying the column */
	protected String label_ = null;

	/** expression text for the chunk */
	protected String expression_ = "";

	/** alias for the chunk */
	protected String alias_ = "";

	/** operator for the query */
	protected DbbSqlOperator operator_ = null;

	/** default operator */
	protected DbbSqlOperator defaultOperator_ = null;

	protected boolean useNull_ = false;

	public DbbSqlChunk(DbbSqlTable table, String column, String label,
			String function)
	{
		this(table, column, label);
		function_ = function;
	}

	public DbbSqlChunk(DbbSqlTable table, String column, String label,
			DbbSqlOperator op, Class data_type, String function)
	{
		this(table, column, label, op, data_type);
		function_ = function;
	}

	/**
	 * Class constructor.
	 * 
	 * @param table
	 *            Table name
	 * @param column
	 *            Column name
	 * @param label
	 *            Label to identify the column
	 * @param op
	 *            Operator used in the query
	 * @param data_type
	 *            java.lang.XXX element of the data type to be used in the
	 *            query, e.g. java.lang.Boolean
	 */
	public DbbSqlChunk(DbbSqlTable table, String column, String label,
			DbbSqlOperator op, Class data_type)
	{
		if (table == null)
		{
			throw new IllegalArgumentException("table is null");
		}

		table_ = table;
		column_ = column;
		defaultOperator_ = op;
		operator_ = defaultOperator_;
		datatype_ = data_type;

		if (label == null)
		{
			label_ = column;
		}
		else
		{
			label_ = label;
		}// end If

		if (data_type == null)
		{
			datatype_ = String.class;
		}
	} // end constructor

	public DbbSqlChunk(DbbSqlTable table, String column, DbbSqlOperator op,
			Class data_type)
	{
		this(table, column, null, op, data_type);
		label_ = column;
	}

	public DbbSqlChunk(DbbSqlTable table, String column, Class data_type)
	{
		this(table, column, null, null, data_type);
	}

	public DbbSqlChunk(DbbSqlTable table, String column, String label,
			Class data_type)
	{
		this(table, column, label, null, data_type);
	}

	public DbbSqlChunk(DbbSqlTable table, String column, DbbSqlOperator op)
	{
		this(table, column, null, op, null);
	}

	public DbbSqlChunk(DbbSqlTable table, String column, String label,
			DbbSqlOperator op)
	{
		this(table, column, label, op, null);
	}

	public DbbSqlChunk(DbbSqlTable table, String column, String label)
	{
		this(table, column, label, null, null);
	}

	public DbbSqlChunk(DbbSqlTable table, String column)
	{
		this(table, column, null, null, null);
	}

	public void setUseNull(boolean b)
	{
		useNull_ = b;
	}

	public boolean getUseNull()
	{
		return useNull_;
	}

	/**
	 * Process the contents of the "value_" text in order to extract the operand
	 * and the value for the query.
	 * 
	 * A typical "value_" text is something like "> 0" in the table chunk: it is
	 * interpreted and split in the correct values for the fields "operator_"
	 * and "value_" in the DbbSqlChunk class.
	 * 
	 */
	protected void processText()
	{
		int index = -1;
		String[] operators = DbbSqlOperator.getOperatorValues();
		String str_orig = value_.trim();
		String str = str_orig.toLowerCase();
		operator_ = null; // reset first
		for (int i = 0; i < operators.length; i++)
		{
			String op_str = operators[i];
			index = str.indexOf(op_str);
			if (index == 0)
			{
				int op_len = op_str.length();

				// A literal operator (like, in, ...) is only recognised when
				// it is followed by a blank character.
				if (!DbbSqlOperator.isLiteral(op_str)
						|| (str.length() > op_len && str.charAt(op_len) == ' '))
				{
					try
					{
						operator_ = new DbbSqlOperator(op_str);
						value_ = str_orig.substring(op_len);
						if (datatype_ == String.class)
						{
							value_ = value_.trim();
							int value_len = value_.length();
							char first = (value_len > 1) ? value_.charAt(0) : ' ';
							char last = (value_len > 1) ? value_.charAt(value_len - 1) : ' ';
							if (first == '\'' && last == '\'')
							{
								value_ = value_.substring(1, value_len - 1);
							}
							if (first == '\"' && last == '\"')
							{
								value_ = value_.substring(1, value_len - 1);
							}
						}
						break;
					} // end try
					catch (DbbInvalidSqlOperatorType e)
					{
						stdlog_.warn("", e);
						break; // should not get here
					} // end catch
				} // end if
			} // end if
		} // end for

		value_ = value_.trim();
		value_ = TextUtils.quoteSqlString(value_);

		if (datatype_ == String.class
				|| (Number.class.isAssignableFrom(datatype_) && !value_.matches(NUMBERS)))
		{
			value_ = QUOTE + value_ + QUOTE;
		}
	} // end processText

	/**
	 * Setup the data format according to the type.
	 */
	private void toDatabaseFormat()
	{
		if (DbbDataType.class.isAssignableFrom(datatype_))
		{
			try
			{
				DbbDataType new_inst = (DbbDataType) (datatype_.newInstance());
				Object obj = new_inst.toDatabaseData(value_);
				value_ = obj.toString();
			}
			catch (Exception e)
			{
				if ((value_.equals("true")) || (value_.equals("false")))
				{
					// boolean values are not reported
				}
				else
				{
					stdlog_.info("ERR CHUNK: label: " + this.getLabel()
							+ " column: " + this.getColumn());
					stdlog_.warn("", e);
				}
			}
		} // end if
	} // end toDatabaseFormat

	/**
	 * Get the table of the chunk.
	 * 
	 * @return the DbbSqlTable object currently associated with the chunk
	 */
	public DbbSqlTable getTable()
	{
		return table_;
	}

	/**
	 * Get the name of the column for the chunk.
	 * 
	 * @return a String containing the name of the column defined for the chunk
	 */
	public String getColumn()
	{
		return column_;
	}

	/**
	 * Get the data type for the chunk.
	 * 
	 * @return Class the type of the chunk
	 */
	public Class<?> getDataType()
	{
		return datatype_;
	}

	/**
	 * Get the label of the chunk.
	 * 
	 * @return the label of the current chunk
	 */
	public String getLabelWithoutQuotes()
	{
		return label_;
	}

	/**
	 * Get the label of the chunk. The label is returned enclosed by a pair of
	 * single quotes.
	 * 
	 * @return the label of the current chunk
	 */
	public String getLabel()
	{
		String label = QUOTE + label_ + QUOTE;
		return label;
	}

	public String getFunction()
	{
		return function_;
	}

	public void setLabel(String label)
	{
		label_ = label;
	}

	/**
	 * Return the label associated with the chunk or, if the label is not set,
	 * return the column name.
	 * 
	 * @return the column title of the chunk
	 */
	public String getColumnTitle()
	{
		if (label_ == null || label_.equals(""))
			return column_;
		else
			return label_;
	}

	/**
	 * Get the column specification for this chunk as tablename.columnname.
	 * 
	 * @return the column specification for this chunk
	 */
	public String getColumnSpec()
	{
		StringBuffer col = new StringBuffer().append(table_.get()).append(".")
				.append(column_);

		if (function_ != null)
		{
			String result = StringUtils.replace(function_, "@column@", col
					.toString());
			col = new StringBuffer(result);
		}

		return col.toString();
	}

	/**
	 * Get the operator of the query.
	 * 
	 * @return the default operator selected in the panel
	 */
	public DbbSqlOperator getDefaultOperator()
	{
		return defaultOperator_;
	}

	/**
	 * Get the operator of the query.
	 * 
	 * @return the current operator set for the current chunk in this query
	 */
	public DbbSqlOperator getOperator()
	{
		if (operator_ == null)
		{
			return defaultOperator_;
		}
		else
		{
			return operator_;
		}
	}

	/**
	 * It sets the value associated with the chunk in this query. A leading
	 * operator in the value, e.g. " = 'text' ", is split off and becomes the
	 * current operator. Values for a default "in" and "not in" are stored unchanged.
	 * 
	 * @param value
	 *            The new value to set into the chunk
	 */
	public void setValue(String value)
	{
		value_ = value;
		DbbSqlOperator curr_op = this.getDefaultOperator();
		if (curr_op != null)
		{
			if (curr_op.equals("in") || curr_op.equals(
					"not in"))
			{
				return;
			} // end if
		} // end if
		this.processText();
		this.toDatabaseFormat();
	} // end setValue

	/**
	 * It sets the operator associated with the chunk in this query.
	 * 
	 * @param op
	 *            The new DbbSqlOperator to associate with the chunk as the
	 *            current operator
	 */
	public void setOperator(DbbSqlOperator op)
	{
		operator_ = op;
		defaultOperator_ = op;
	}

	/**
	 * It returns the value associated with the constraint on the chunk.
	 * 
	 * @return value of the constraint on the chunk
	 */
	public String getValue()
	{
		return value_;
	}

	/**
	 * Get the select clause for the current chunk, joined with the value of the
	 * constraint with an operator.
	 * 
	 * @return the select clause for the current chunk
	 */
	public String getSelectClause()
	{
		if (defaultOperator_ == null)
		{
			return getColumnSpec();
		} // end if
		DbbSqlOperator op = getOperator();
		String ret = getColumnSpec();

		if (op.get().equals("like") && value_.indexOf('-') == 2)
		{
			// A like value with a dash at position 2 becomes a not like
			// on the text following the dash
			String value = "'%" + value_.substring(value_.indexOf('-') + 1);
			ret = ret + " " + "not" + " " + op.get() + " " + value;
		}
		else
		{
			ret = ret + " " + op.get() + " " + value_;
		}

		return ret;
	}

	/**
	 * If the chunk is used in producing the query
	 * 
	 * @return true if the chunk is active and therefore is used for creating
	 *         the query
	 */
	public boolean isActive()
	{
		return active_;
	}

	public void setActive(boolean active)
	{
		active_ = active;
	}

	/**
	 * Print the chunk datas in the form Column: xxx Operator: = Value: v.
	 * 
	 * @return String representation of the chunk in textual information
	 */
	public String toString()
	{
		DbbSqlOperator op = getOperator();
		String ret = "Column:   " + getColumnSpec();
		ret = ret + "\n" + "Label:    " + label_;

		if (op != null)
		{
			ret = ret + "\n" + "Operator: " + op.get();
		} // end if

		ret = ret + "\n" + "Value:    " + value_ + "\n";

		return ret;
	}

	/**
	 * Test function.
	 * 
	 * @param args
	 *            Command line arguments
	 */
	public static void main(String[] args)
	{
		DbbSqlOperator op1 = null;
		DbbSqlTable tbl1 = null;
		DbbSqlTable tbl2 = null;
		DbbSqlTable tbl3 = null;
		DbbSqlChunk chunk = null;
		String val = null;
		try
		{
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
		} // end try
		catch (Exception e)
		{
			stdlog_.warn("", e);
		} // end catch
	} // end main

	public boolean equals(Object obj)
	{
		boolean rc = false;
		DbbSqlChunk node = null;

		if (obj != null)
		{
			if (obj instanceof DbbSqlChunk)
			{
				node = (DbbSqlChunk) obj;
				rc = getLabel().equals(node.getLabel());
			}
		}

		return rc;
	}

	private boolean isCaseSensitive;

	public void setCaseSensitive(boolean isCaseSensitive)
	{
		this.isCaseSensitive = isCaseSensitive;

		if (function_ != null && function_.length() > 0)
		{
			stdlog_.warn("DbbSqlChunk function " + function_
					+ " is forced to lower(@column@)");
		}

		if (!isCaseSensitive)
		{
			function_ = "lower(@column@)";
		}

	} // end setCaseSensitive

	public boolean isCaseSensitive()
	{
		return this.isCaseSensitive;
	}

} // end class
