/*
 * Builds Phase 2 SQL text by string concatenation. Static DbbSqlTable fields name the tables and
 * views, and static methods add their get() values to select statements, where-clause fragments
 * and one delete. definePhase2TableDb changes these shared static objects, so its settings are
 * seen by every statement built after it. The wc and include methods return conditions without the
 * WHERE keyword, for callers to put together. They share inClause for id lists and addUserFilter
 * and addScheduleJoin for the schedule join. Text values go through TextUtils.quoteSqlString
 * before they are placed inside single quotes.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.util.List;

import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;

/**
 * The Phase2SelectStmt creates Select statements at runtime based upon preconfigured 
 * database table descriptions.
 * 
 */
public class Phase2SelectStmt {
	
	
	
	//*******************************************
	// The Table names must match the DB tables
	//*******************************************
	
	//The DbbSql Database Table objects for this pkg
	public static DbbSqlTable obsBlocksTable  = new DbbSqlTable("obs_blocks");
	public static DbbSqlTable targetsTable=new DbbSqlTable("target_packages");
	public static DbbSqlTable constraintSetsTable=new DbbSqlTable("constraint_sets");
	public static DbbSqlTable timeIntervalsTable  = new DbbSqlTable("time_intervals");
	public final static DbbSqlTable usgFileTable  = new DbbSqlTable("usg_file");
	public static DbbSqlTable scheduleTable = new DbbSqlTable("schedules");	
	public static DbbSqlTable instTelTable = new DbbSqlTable("inst_at_tel ");		
	public static DbbSqlTable scheduleItemsTable = new DbbSqlTable("schedule_items");
	public static DbbSqlTable runInfoViewTable = new DbbSqlTable("vw_run_info");
	// The OT's audit records: date (epoch ms), title, appname, username, description, description_long
	public static DbbSqlTable auditTable = new DbbSqlTable("auditData");
	// The tables and views of the OT's browsers and queue handling
	public static DbbSqlTable obsDescriptionsTable = new DbbSqlTable("obs_descriptions");
	public static DbbSqlTable templateSignTable = new DbbSqlTable("template_signatures");
	public static DbbSqlTable parametersTable = new DbbSqlTable("parameters");
	public static DbbSqlTable obsBlocksNodesTable = new DbbSqlTable("obs_block_nodes");
	public static DbbSqlTable schedNodesTable = new DbbSqlTable("sched_nodes");
	public static DbbSqlTable schededgesTable = new DbbSqlTable("sched_edges");
	public static DbbSqlTable schededgesView = new DbbSqlTable("sched_edges_view");
	public static DbbSqlTable readmeTable = new DbbSqlTable("readme");
	public static DbbSqlTable readmeStatusHistoryTable = new DbbSqlTable("readme_status_history");
	public static DbbSqlTable ephemerisFileTable = new DbbSqlTable("ephemeris_file");
	public static DbbSqlTable baselinesTable = new DbbSqlTable("baselines");
	public static DbbSqlTable findsView = new DbbSqlTable("finds_view");
	public static DbbSqlTable masksTable = new DbbSqlTable("masks");
	public static DbbSqlTable masksView = new DbbSqlTable("masks_view");
	public static DbbSqlTable obsMasks = new DbbSqlTable("obsblk_masks");
	public static DbbSqlTable sidTimeIntervalsView = new DbbSqlTable("sidereal_time_intervals");
	public static DbbSqlTable stdTimeIntervalsView = new DbbSqlTable("standard_time_intervals");
	public static DbbSqlTable constraintSetsView = new DbbSqlTable("constraint_sets_view");
	public static DbbSqlTable targetsView = new DbbSqlTable("target_packages_view");
	public static DbbSqlTable schedRepPermissions = new DbbSqlTable("sched_rep_permissions");
	public static DbbSqlTable onlineExecSeqTable = new DbbSqlTable("online_execution_sequence");
	public static DbbSqlTable scheduleItemsTableTmp = new DbbSqlTable("#tmp_schedule_items");
	public static DbbSqlTable execSequencesTableTmp = new DbbSqlTable("#tmp_exec_sequences");


	
	/**
	 * Only the ten tables in this array get the database and owner. All the others, such as
	 * obsDescriptionsTable or the temporary tables, stay as they were constructed.
	 */
	public static void definePhase2TableDb(String dbName, String dbOwner)
	{
		DbbSqlTable temp[] = {obsBlocksTable, targetsTable, constraintSetsTable,
				timeIntervalsTable, scheduleTable, usgFileTable, scheduleItemsTable,
				runInfoViewTable, instTelTable, onlineExecSeqTable };

		for (int i = 0; i < temp.length; i++) 
		{
			temp[i].setDatabase(dbName);
			temp[i].setOwner(dbOwner);

		}
		
	}

	
	
	/**
	 * Helper fuction for massaging a long array into an sql "in ( ... )"
	 * clause
	 * @param ids the ids
	 * @return the in clause
	 */
	private static String  inClause(long[] ids)
	{
		// Turns ids into a list with a leading space: {3, 7} gives " in ( 3 ,7 )". An empty array
		// gives " in (  )", with no ids in it.
		StringBuffer res  =new StringBuffer();
		res.append(" in ( ");
		long l;
			
			for (int i=0; i<ids.length;i++)
			{
				l=ids[i];
				// Only the last id goes without the " ," separator.
				if(i<ids.length-1)
				{
					res.append(l).append(" ,");
				}
				else
				{
					res.append(l);
				}
			}
			res.append(" )");

		return res.toString();
	}
	

	/**
	 * The statement that removes the given OBs from every queue (their schedule items).
	 */
	public static String deleteQueueReference(List<Integer> obIds)
	{
		// Each Integer is unboxed to a long, so a null element throws a NullPointerException. For
		// [5, 9] the statement ends with "where ob_id in ( 5 ,9 )".
		long[] ids = new long[obIds.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = obIds.get(i).longValue();
		return new StringBuffer().append("delete from ").append(scheduleItemsTable.get())
				.append(" where ob_id").append(inClause(ids)).toString();
	}

	public static String wcObTargetConstraintInfoList(long[] tableIds)
	{
		final StringBuffer stmt = new StringBuffer();
		// The result is only the id condition on obs_blocks.ob_id, with no join to any other
		// table.
		stmt
						  .append(obsBlocksTable.get()).append(".ob_id ")
						  .append(inClause(tableIds));
					

		return stmt.toString();	
					
		
	}
	
	public static String wcTimeConstraintInfoList(long[] tableIds)
	{
		final StringBuffer stmt = new StringBuffer();
		// The time interval row is matched to its observation block by equal ids (ti_id = ob_id),
		// and then limited to the given ob ids.
		stmt.append(timeIntervalsTable.get()).append(".ti_id = ")
						  .append(obsBlocksTable.get())
						  .append(".ob_id ")
						  .append("\n AND ")
						  .append(obsBlocksTable.get())
						  .append(".ob_id ")
						  .append(inClause(tableIds));

		return stmt.toString();
		
	}

	public static String wcSchedRepObsBlocksList(long[] tableIds)
	{
		// joins the schedule report to the obs blocks by run id, restricted to the given ob ids
		final StringBuffer stmt = new StringBuffer();
		stmt.append(Phase1SelectStmt.schedRepTable.get()).append(".run_id = ")
					  .append(obsBlocksTable.get())
					  .append(".run_id ")
					  .append("\n AND ")
					  .append(obsBlocksTable.get())
					  .append(".ob_id ")
					  .append(inClause(tableIds));
		return stmt.toString();
	}

	public static String wcSchedRepObsBlocksList(String whereCond)
	{
		// joins the schedule report to the obs blocks by run id, grouped by run id
		final StringBuffer stmt = new StringBuffer();
		// whereCond is added as it is. GROUP BY comes last, so a caller cannot add more conditions
		// after this fragment.
		stmt.append(Phase1SelectStmt.schedRepTable.get()).append(".run_id = ")
					  .append(obsBlocksTable.get())
					  .append(".run_id ")
					  .append("\n AND ")
					  .append(whereCond)
					  .append("\n GROUP BY ")
					  .append(Phase1SelectStmt.schedRepTable.get())
					  .append(".run_id");

		return stmt.toString();
	}

	
	public static String wcRunPropObsBlocksList(String whereCond)
	{
		// joins the runs to the obs blocks by run id
		final StringBuffer stmt = new StringBuffer();
		// Runs are matched to observation blocks through runs.id = obs_blocks.run_id. The caller's
		// condition follows the AND.
		stmt.append(Phase1SelectStmt.runsTable.get()).append(".id = ")
					  .append(obsBlocksTable.get())							  
					  .append(".run_id ")
					  .append("\n AND ")
					  .append(whereCond);
							


		return stmt.toString();
	}

	


	

	public static String wcObsBlocksTable ()
	{
		StringBuffer stmt = new StringBuffer();
	
						// The leading comma lets the result be appended to an existing FROM list.
						stmt.append(", ")
							.append(obsBlocksTable.get());
						return stmt.toString();
	}

	public static String wcScheduleTables (String tables)
	{
		StringBuffer stmt = new StringBuffer();
	
						// The result is a FROM list that adds schedules and schedule_items, which
						// the conditions of addScheduleJoin need.
						stmt.append(tables)
							.append(" , ")
							.append(scheduleTable.get())
							.append(" , ")
							.append(scheduleItemsTable.get());
						return stmt.toString();
	}
	
	public static String includeJoinTimeIntervalObBlocks(String obsBlocksWhere)
	{
		final StringBuffer stmt = new StringBuffer();
			stmt.append(timeIntervalsTable.get()).append(".ti_id = ")
										.append(obsBlocksTable.get())
										.append(".ob_id ")
									.append("\n AND ")
									.append(obsBlocksWhere);
		return stmt.toString();
	}
	
	public static String includeJoinSchedule(String[] schedNames, String user, boolean isSuperUser)
	{
		final StringBuffer stmt = new StringBuffer();
		
		//Quote each schedule name for use in sql
		for (int i=0; i < schedNames.length; i++)
		{
				// The caller's array is overwritten in place with quoted names, so passing the
				// same array twice quotes the names twice.
				schedNames[i]=TextUtils.quoteSqlString(schedNames[i]);
			
		}
				
		final String scheNameList = TextUtils.arrayToString(schedNames,"','",true);

			// For example, names A and B give item_name IN ('A','B'). Blocks with status X or C
			// are always left out.
			stmt.append(scheduleTable.get()).append(".item_name IN ('").append(scheNameList).append("')")
			.append(" \n AND ")
		   .append(obsBlocksTable.get()).append(".status NOT IN ('").append("X").append("','")
		   .append("C").append("')")
			.append("\n AND ");
			// A superuser sees every schedule; any other user only sees schedules with their
			// user_id. In both cases the fragment ends with "AND", so the schedule join closes it.
			if (!isSuperUser)
		    {
				stmt.append(addUserFilter (user, isSuperUser));
				stmt.append("\n AND ");
			} 
			addScheduleJoin (stmt);
			
			return stmt.toString();
		
	}
	
	public static String includeJoinScheduleTelescope(String telescope, String user, boolean isSuperUser)
	{
		
		StringBuffer stmt = new StringBuffer();
		
		
			stmt
			   .append(scheduleTable.get()).append(".tel_code = '").append(TextUtils.quoteSqlString(telescope)).append("'")
			   .append("\n AND ");
			if (!isSuperUser)
		    {
				stmt.append(addUserFilter (user, isSuperUser));
				stmt.append("\n AND ");
			} 
			addScheduleJoin (stmt);
		return stmt.toString();
	}
	
	private static  String addUserFilter (String user, boolean isSuperUser)
	{
		StringBuffer stmt = new StringBuffer();
		
		if (!isSuperUser) 
		{
				// user is added without quotes, so it is compared as a number against user_id. For
				// a superuser the result is an empty string.
				stmt
				   .append(scheduleTable.get()).append(".user_id = ").append(user);
		}
		return stmt.toString();
	}
	
	private static StringBuffer addScheduleJoin (StringBuffer stmt)
	{
		// Returns the same buffer it was given. No AND is added at the end, so this must be the
		// last part of a fragment.
		return stmt.append(scheduleTable.get()).append(".sch_id = ").append(scheduleItemsTable.get()).append(".sch_id ")
			   .append("\n AND ")
			   .append(obsBlocksTable.get()).append(".ob_id = ").append(scheduleItemsTable.get()).append(".ob_id ");
	}
	
	public static String selectQueues (String user, boolean isSuperUser)
	{
		
		StringBuffer stmt = new StringBuffer();
		stmt
		   .append("select distinct ").append(scheduleTable.get()).append(".item_name from ")
		   .append(scheduleTable.get());
		   
		   
		// " where " is added only for users who are not superusers, so superusers get every
		// distinct queue name.
		if (!isSuperUser)
		{
			stmt.append(" where ");
			stmt.append(addUserFilter(user, isSuperUser));
		}
		stmt
			.append("\n order by ").append(scheduleTable.get()).append(".item_name");
		return stmt.toString();
		
	}

	/**
	 * The queues (schedules) of a telescope: name and id, by name.
	 * @param telescope the telescope code
	 * @return the select statement
	 */
	public static String selectQueues(String telescope)
	{
		StringBuffer stmt = new StringBuffer();
		// Unlike the user variant, this also selects sch_id and filters only by telescope code.
		stmt
		   .append("select distinct ").append(scheduleTable.get()).append(".item_name, ")
		   .append(scheduleTable.get()).append(".sch_id from ").append(scheduleTable.get())
		   .append("\n where ").append(scheduleTable.get()).append(".tel_code = '")
		   .append(TextUtils.quoteSqlString(telescope)).append("'")
		   .append("\n order by ").append(scheduleTable.get()).append(".item_name");
		return stmt.toString();
	}

	/**
	 * The queues (schedules) of the given names: name and id, by name.
	 * @param queueNames the queue names
	 * @return the select statement
	 */
	public static String selectQueues(java.util.Set<String> queueNames)
	{
		StringBuffer names = new StringBuffer();
		for (String name : queueNames)
		{
			// Names after the first are separated by "', '". The outer "('" and "')" finish the
			// list: {A, B} gives "in ('A', 'B')".
			if (names.length() > 0)
			{
				names.append("', '");
			}
			names.append(TextUtils.quoteSqlString(name));
		}
		StringBuffer stmt = new StringBuffer();
		stmt
		   .append("select distinct ").append(scheduleTable.get()).append(".item_name, ")
		   .append(scheduleTable.get()).append(".sch_id from ").append(scheduleTable.get())
		   .append("\n where ").append(scheduleTable.get()).append(".item_name in ('")
		   .append(names).append("')")
		   .append("\n order by ").append(scheduleTable.get()).append(".item_name");
		return stmt.toString();
	}

/**
 * For a list of instruments, find the info from inst_at_tel
 * To match with the given user instruments in order to
 * determine which telescope and instruments are active
 * @param instList the instrument codes
 * @param nowDate the date at which the association must be active
 * @return the select statement
 */	public static String selectActiveTelInsAssociation (String[] instList, String nowDate)
	{
		// The quoted names go into a copy, so the caller's array is left unchanged, unlike in
		// includeJoinSchedule.
		String[] quotedInst = new String[instList.length];
		for (int i = 0; i < instList.length; i++)
		{
			quotedInst[i] = TextUtils.quoteSqlString(instList[i]);
		}
		String inst = TextUtils.arrayToString(quotedInst,"','",true);
		String quotedDate = TextUtils.quoteSqlString(nowDate);
		StringBuffer stmt = new StringBuffer();
		// A row matches only when it is available (availability = 1) and nowDate lies between
		// start_date and end_date, both ends included. nowDate is inserted as a quoted literal, so
		// it must be in a form the database compares as a date.
		stmt.append("select distinct ").append(instTelTable.get()).append(".tel_code, ").append(instTelTable.get()).append(".inst_code from ")
		   .append(instTelTable.get())
		   .append("\n where ").append(instTelTable.get()).append(".inst_code in ('").append(inst).append("')")
		   .append(" \n AND ")
		   .append(instTelTable.get()).append(".availability = 1").append(" \n AND ")
		   .append(instTelTable.get()).append(".end_date >= '").append(quotedDate).append("'")
		   .append(" \n AND ")
		   .append(instTelTable.get()).append(".start_date <= '").append(quotedDate).append("'");
		   
		return stmt.toString();
	}
/**
 * Select status for a given ob id
 * @param obId the ob id
 * @return the select statement
 */	public static String selObStatus (long obId)
	{
		StringBuffer stmt = new StringBuffer();
		// Selects the single status column for one block. obId is added as a number without
		// quotes.
		stmt.append("select  ").append(obsBlocksTable.get()).append(".status ")
			 .append("\n from ").append(obsBlocksTable.get())
						 .append("\n where ").append(obsBlocksTable.get()).append(".ob_id = ").append(obId);
			return stmt.toString();
	}
	


}
