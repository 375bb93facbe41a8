/*
 * Combines a minimum and a maximum member into one SQL condition, each side written as the column,
 * the member's own operator and the raw value text. A side counts only when its member is active
 * and its value is a non-empty string that parses as a double. A single usable side is returned on
 * its own, and none gives an empty string. When both are usable, the parsed numbers choose the
 * joiner, so a range whose minimum exceeds its maximum is treated as wrapping round a cycle.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * Chunk group joining a minimum and a maximum condition. The conditions are
 * joined by AND when the minimum is not greater than the maximum, otherwise
 * (a range wrapping around the cycle) by OR.
 * 
*/
public class CyclingMaxMinChunk extends DbbSqlChunkGroup
{
	private static Logger stdlog_ = Logger.getLogger(CyclingMaxMinChunk.class);

	/**
	 * Class constructor.
	 * 
	 */
	public CyclingMaxMinChunk(DbbSqlChunkGroupMember min,
			DbbSqlChunkGroupMember max)
	{
		this.addMember(min);
		this.addMember(max);
	} // end constructor

	/**
	 * Generates an SQL term from the min and max members. Values that are
	 * empty or not numeric are ignored.
	 * 
	 * @return an SQL term to join to an existing SQL statement, or an empty
	 *         string if neither value is usable.
	 */
	public String getExpressionClause()
	{
		DbbSqlChunk min = (DbbSqlChunk) members_.elementAt(0);
		DbbSqlChunk max = (DbbSqlChunk) members_.elementAt(1);

		// Used for numeric comparison
		double minVal = 0;
		double maxVal = 0;

		String minStr = null;
		String maxStr = null;

		if (min.isActive())
		{
			minStr = min.getValue();
			if (minStr != null)
			{
				if (minStr.length() > 0)
				{
					try
					{
						// The parsed number is used only for the AND/OR choice; the original text
						// is what goes into the SQL.
						minVal = Double.valueOf(minStr).doubleValue();
					} // end try
					catch (NumberFormatException e)
					{
						minStr = null;
					} // end catch
				} // end if
				else
					minStr = null; // It was the empty string
			} // end if
		}
		if (max.isActive())
		{
			maxStr = max.getValue();
			if (maxStr != null)
			{
				if (maxStr.length() > 0)
				{
					try
					{
						// Setting comparison values
						maxVal = Double.valueOf(maxStr).doubleValue();
					} // end try
					catch (NumberFormatException e)
					{
						maxStr = null;
					} // end catch
				} // end if
				else
					maxStr = null; // It was the empty string
			} // end if
		} // end if
		// If both are null then there is no expression clause
		String minStrExp = null;
		String maxStrExp = null;

		// Building the expression for each numeric selection
		if (minStr != null)
		{
			DbbSqlOperator op = min.getOperator();
			minStrExp = "(" + min.getColumnSpec() + " " + op.get() + " "
					+ minStr + ")";
		} // end if
		if (maxStr != null)
		{
			DbbSqlOperator op = max.getOperator();
			maxStrExp = "(" + max.getColumnSpec() + " " + op.get() + " "
					+ maxStr + ")";
		}

		String rc;
		if ((minStrExp != null) && (maxStrExp != null))
		{
			// E.g. min 22 and max 2 with operators >= and <= give ((col >= 22) OR (col <= 2)),
			// while min 2 and max 22 give an AND; equal values also join by AND.
			if (minVal <= maxVal)
			{
				rc = "(" + minStrExp + " AND " + maxStrExp + ")";
			}
			else
			{
				rc = "(" + minStrExp + " OR " + maxStrExp + ")";
			}
		} // end if
		else
		{
			// With one side missing no comparison is made, so the zero defaults of minVal and
			// maxVal never affect the result.
			if (minStrExp != null)
			{
				rc = minStrExp;
			}
			else
			{
				if (maxStrExp != null)
				{
					rc = maxStrExp;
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
