/*
 * A group member whose value is a whole parenthesised expression, such as a value list or a
 * sub-query, rather than a single literal. setValue wraps the text it is given in parentheses. An
 * immutable flag lets a value be fixed, so later setValue calls leave it unchanged. All
 * constructors pass straight through to the matching DbbSqlChunkGroupMember constructors.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * SQL chunk query member class is a member of a DbbSqlChunkGroup object
 * whose value is a whole expression, e.g. a sub-query or a list of values,
 * stored enclosed in parentheses.
 * 
 * An example of use:
 * 
 * <pre>
 * 
 *           select	ObsProgrammes.programme_id 
 *            from 	obs_programme ObsProgrammes, 
 *            	        obs_runs ObsRuns 
 *            where 	(ObsRuns.programme_id in (?, ?, ?)) 
 *            and	ObsRuns.programme_id = ObsProgrammes.programme_id
 * 
 * </pre>
 * 
 */
public class DbbSqlChunkQueryMember extends DbbSqlChunkGroupMember
{

	/**
	 * Defaults to false, so values can be replaced until setValueImmutable(true) is called; with
	 * no modifier the field is also reachable within the package, not only through its getter.
	 */
	boolean valueImmutable_ = false;

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			String label, DbbSqlOperator op, Class data_type)
	{
		super(table, column, label, op, data_type);
	} // constructor

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			DbbSqlOperator op, Class data_type)
	{
		super(table, column, op, data_type);
	} // constructor

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			Class data_type)
	{
		super(table, column, data_type);
	} // constructor

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			String label, Class data_type)
	{
		super(table, column, label, data_type);
	} // constructor

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			DbbSqlOperator op)
	{
		super(table, column, op);
	} // constructor

	/** Constructor */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			String label, DbbSqlOperator op)
	{
		super(table, column, label, op);
	} // constructor

	/**
	 * Constructor.
	 */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column,
			String label)
	{
		super(table, column, label);
	}

	/**
	 * Constructor.
	 */
	public DbbSqlChunkQueryMember(DbbSqlTable table, String column)
	{
		super(table, column);
	}

	/**
	 * If the value of the member has to be immutable
	 * 
	 * @param value
	 *            <true> if the value has to be immutable
	 */
	public void setValueImmutable(boolean value)
	{
		valueImmutable_ = value;
	}

	/**
	 * If the value of the member has to be immutable
	 * 
	 * @return true if the value of the member cannot be changed
	 */
	public boolean getValueImmutable()
	{
		return valueImmutable_;
	}

	/**
	 * Setup the value as a single expression, i.e. ( value )
	 * 
	 * @param value
	 *            Value of the member
	 */
	public void setValue(String value)
	{

		// An immutable member ignores the call silently and throws no exception.
		if (!this.getValueImmutable())
		{
			String strExpr = null;

			// The value is stored only when the member is already active and the argument is
			// non-null; otherwise the previous value stays, so the member must be active before
			// setValue is called.
			if (this.isActive() && (value != null))
			{
				// E.g. "?, ?, ?" becomes " (?, ?, ?)", with a leading blank so that it can follow
				// an operator such as in.
				strExpr = " (" + value + ")";
				value_ = strExpr;
			}
		}
	} // end setValue

} // end class
