/*
 * Combines two members into one SQL condition joined by OR, each side written as the member's
 * column, operator and value text. A side is used only when its member is active and its value is
 * non-null and non-empty. One usable side is returned on its own, and none gives an empty string.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * Chunk group joining the conditions of two members by OR.
 */
public class CyclingOrChunk extends DbbSqlChunkGroup
{
	private static Logger stdlog_ = Logger.getLogger(CyclingOrChunk.class);

	/**
	 * The first member added is read back as index 0, the second as index 1.
	 */
	public CyclingOrChunk(DbbSqlChunkGroupMember first,
			DbbSqlChunkGroupMember second)
	{
		this.addMember(first);
		this.addMember(second);
	} // end constructor

	/**
	 * Generates an SQL term with the two members' conditions joined by OR.
	 * 
	 * @return an SQL term to join to an existing SQL statement, or an empty
	 *         string if neither member has a value.
	 */
	public String getExpressionClause()
	{
		DbbSqlChunk stringS = (DbbSqlChunk) members_.elementAt(0);
		DbbSqlChunk stringE = (DbbSqlChunk) members_.elementAt(1);
		String startStr = null;
		String endStr = null;

		// These nested ifs check if the field is active and if
		// a non-empty value has been set: both are needed.
		if (stringS.isActive())
		{

			startStr = stringS.getValue();
			if (startStr != null)
			{
				if (startStr.length() == 0)
				{
					startStr = null;
				}
			}
		} // end  if

		if (stringE.isActive())
		{
			endStr = stringE.getValue();
			if (endStr != null)
			{
				if (endStr.length() == 0)
				{
					endStr = null;
				}
			}
		}
		String startStrExp = null;
		String endStrExp = null;

		// Building the expression for each member
		if (startStr != null)
		{
			DbbSqlOperator op = stringS.getOperator();
			// Unlike the min/max group, values are not parsed, so any text, such as a quoted
			// string, is inserted verbatim.
			startStrExp = "(" + stringS.getColumnSpec() + " " + op.get() + " "
					+ startStr + ")";
		} // end if
		if (endStr != null)
		{
			DbbSqlOperator op = stringE.getOperator();
			endStrExp = "(" + stringE.getColumnSpec() + " " + op.get() + " "
					+ endStr + ")";
		}

		String rc;
		// Output order follows member order, e.g. (a = 1) and (b = 2) give ((a = 1) OR (b = 2)).
		if ((startStrExp != null) && (endStrExp != null))
		{
			rc = "(" + startStrExp + " OR " + endStrExp + ")";
		} // end if
		else
		{
			if (startStrExp != null)
			{
				rc = startStrExp;
			}
			else
			{
				if (endStrExp != null)
				{
					rc = endStrExp;
				}
				else
				{
					rc = "";
				}
			}

		} // end else test
		return (rc);
	} // end getExpressionClause

} // end class
