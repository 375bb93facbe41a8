/*
 * Builds an SQL condition from a start and an end member, both holding whole-number time values in
 * seconds, that keeps rows where either member's column falls inside the range. The two members
 * are stored in construction order, and getExpressionClause reads them back by index 0 and 1. Both
 * values must be present and parse as int, or the result is an empty string. An end below the
 * start is moved forward by one day so that the range can cross midnight.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * Chunk group matching records whose start or end column lies between two
 * time values. An end time earlier than the start time is taken to be on the
 * following day.
 * 
 */
public class BetweenChunkGroup extends DbbSqlChunkGroup
{
	private static Logger stdlog_ = Logger.getLogger(BetweenChunkGroup.class);

	/**
	 * Class constructor.
	 * 
	 */
	public BetweenChunkGroup(DbbSqlChunkGroupMember start,
			DbbSqlChunkGroupMember end)
	{
		// Order matters: the first member added is read as the start, the second as the end.
		this.addMember(start);
		this.addMember(end);
	} // end constructor

	/**
	 * Generates an SQL term checking whether the column of either member lies
	 * between the start and the end value. If the end value is lower than the
	 * start value, one day (in seconds) is added to it.
	 * 
	 * @return an SQL term to join to an existing SQL statement, or an empty
	 *         string if either value is missing or not an integer.
	 */
	public String getExpressionClause()
	{
		DbbSqlChunk start = (DbbSqlChunk) members_.elementAt(0);
		DbbSqlChunk end = (DbbSqlChunk) members_.elementAt(1);
		String startStr = null;
		String endStr = null;

		// These nested ifs check if the field is active and if
		// a non-empty value has been set: both are needed.
		if (start.isActive())
		{
			startStr = start.getValue();
			if (startStr != null)
			{
				if (startStr.length() == 0)
				{
					startStr = null;
				}
			}
		}
		if (end.isActive())
		{
			endStr = end.getValue();
			if (endStr != null)
			{
				if (endStr.length() == 0)
				{
					endStr = null;
				}
			}
		}
		// ///////////////////////////////////////////////////////////////
		String startStrExp = null;
		String endStrExp = null;
		long sTime = -1, eTime = -1;
		// Both values must be integers
		try
		{
			// A null value, from an inactive or empty member, also makes the Integer constructor
			// throw NumberFormatException, so one missing side yields an empty clause.
			sTime = new Integer(startStr).longValue();
			eTime = new Integer(endStr).longValue();

		} // end try
		catch (java.lang.NumberFormatException e)
		{
			return ("");
		} // end catch
		// ///////////////////////////////////////////////////////////////////////////////////

		// An end time before the start time belongs to the following day
		if ((startStr != null) && (endStr != null))
		{
			if ((sTime != -1) && (eTime != -1))
			{
				if (eTime < sTime)
				{
					// E.g. start 82800 and end 3600 make the end 90000, giving between 82800 and
					// 90000.
					eTime = eTime + 86400; // Adding number of seconds in a day
					endStr = new Long(eTime).toString();
				}
			}
		}
		if ((startStr != null) && (endStr != null))
		{
			DbbSqlOperator op = start.getOperator();
			startStrExp = "(" + start.getColumnSpec() + " " + "between" + " "
					+ startStr + " and " + endStr + ")";

			// Both columns are tested against the same bounds, and the end bound may be the
			// shifted one.
			endStrExp = "(" + end.getColumnSpec() + " " + "between" + " "
					+ startStr + " and " + endStr + ")";

			String rc = "(" + startStrExp + " OR " + endStrExp + ")";
			return (rc);
		} // end if
		else
		{
			String rc = "";
			return (rc);
		}
	}

} // end class
