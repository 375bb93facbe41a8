package org.renvivel.ohs.dbase.phase1;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public class Phase1SelectStmt
{
   
// The Tables
    public static final DbbSqlTable ratedTable      = new DbbSqlTable("rated"            );
    public static final DbbSqlTable commentsTable   = new DbbSqlTable("comments"         );
    public static final DbbSqlTable programmesTable = new DbbSqlTable("obs_programmes"   );
    public static final DbbSqlTable runsTable       = new DbbSqlTable("obs_runs"         );
    public static final DbbSqlTable telescopeTable  = new DbbSqlTable("opc_telescopes"   );
    public static final DbbSqlTable usersTable      = new DbbSqlTable("eso_users"        );
    public static final DbbSqlTable proposedTable   = new DbbSqlTable("proposed"         );
    public static final DbbSqlTable affiliationsTable = new DbbSqlTable("user_affiliations");
    public static final DbbSqlTable targetsTable    = new DbbSqlTable("targets"          );
    public static final DbbSqlTable figuresTable    = new DbbSqlTable("figures"          );
    public static final DbbSqlTable cutoffTable     = new DbbSqlTable("opc_cutoff"       );
    public static final DbbSqlTable cyclesTable     = new DbbSqlTable("cycles"           );
    public static final DbbSqlTable refereesTable   = new DbbSqlTable("referees"         );
// Default begin and commit statements
    public static final String beginTransaction  = " "            ;
    public static final String commitTransaction = " COMMIT "     ;
    
   

/**
*   Predefined Where Clauses
*/

    private static final String orderByReferee = "ORDER BY chair desc\n";

/**
*  Quotes a value as an SQL string literal, doubling embedded quotes
*/
    private static String literal(String value)
    {
      return "'" + String.valueOf(value).replace("'", "''") + "'";
    }


/**
*  function to select all the panels
*/
    public static String selAllPanels()
    { 
      
      String str =  "SELECT DISTINCT  panel " + " FROM " +  programmesTable.get() + " " +
                    " WHERE panel != ' ' " +
                    " ORDER by panel" ;
      
      return str;
    }                
 
/**
*  function to select all the subpanels
*/
    public static String selAllSubPanels()
    { 
      String str =  "SELECT DISTINCT  subpanel " + " FROM " +  programmesTable.get() + " " +
                    " WHERE panel != ' ' " +
                    " AND subpanel != NULL " +
                    " ORDER by subpanel" ;
      return str;
    }                
 
/**
*  function to select all the scheduling panels
*/
    public static String selAllOpcSubpanel()
    { 
      
      String str =  "SELECT DISTINCT  opc_subpanel " + " FROM " +  programmesTable.get() + " " +
                    " WHERE panel != ' ' " +
                    " ORDER by opc_subpanel" ;
      
      return str;
    }                

/**
*  function to select all the modes
*/
    public static String selAllModes()
    { 
      
      String str =  "SELECT DISTINCT obs_mode from " + " " + runsTable.get() +
                    " where id > 68000000" ;
      
      
      return str;
    }                


/**
*  function to select all the affiliation country codes
*/
    public static String selAllAffiliations()
    { 
      
      String str =  "SELECT DISTINCT country_code from " + affiliationsTable.get();
                    
      return str;
    }                


/**
*  function to select all the cycles
*/
    public static String selAllCycles()
    { 
      
      String str =  "SELECT DISTINCT  id " + " FROM " +  cyclesTable.get() + " " +
                    " ORDER BY id " ;
      
      return str;
    }                

/**
*  function to select all the cycle labels
*/
    public static String selAllCyclesLabel()
    { 
      
      String str =  "SELECT DISTINCT  label " + " FROM " +  cyclesTable.get() + " " +
                    " ORDER BY label " ;
      
      return str;
    }                


/*
* function to select distinct telescope codes
*/
    public static String selAllTelescopes()
    {
      String str =  "SELECT DISTINCT  code " +
                     " FROM " +  telescopeTable.get() ;


      return str;
    }


/*
* function to select distinct telescope codes for the cutoff
*/
    public static String selAllCutOffTelescopes()
    {
      String str =  "SELECT DISTINCT  code " +
                     " FROM " +  cutoffTable.get()  +
                     " WHERE opc_subpanel != NULL ";

      return str;
    }


/*
* function to select distinct categories for the cutoff
*/
    public static String selAllCutOffPanels()
    {
      String str =  "SELECT DISTINCT  category " +
                     " FROM " +  cutoffTable.get() + " " +
                     " WHERE opc_subpanel != NULL ";

      return str;
    }


/*
* function to select distinct opc subpanels for the cutoff
*/
    public static String selAllCutOffSubPanels()
    {
      String str =  "SELECT DISTINCT  opc_subpanel " +
                     " FROM " +  cutoffTable.get() + " " +
                     " WHERE opc_subpanel != NULL ";

      return str;
    }

/*
* function to select distinct observatories
*/
    public static String selAllObservatory()
    { 
      String str =  "SELECT DISTINCT  observatory " + 
                    " FROM " +  telescopeTable.get();

      return str;
    }  
               
/* 
*  Function to define the name of the database and the owner for the tables
*/
    public static void defineTableDb(String dbName, String dbOwner) 
    { 

      DbbSqlTable[] tables = {commentsTable , ratedTable, programmesTable, runsTable, 
                              usersTable, proposedTable, affiliationsTable,
                              targetsTable, figuresTable,cutoffTable, telescopeTable,
                              cyclesTable, refereesTable };
     
      for (int i = 0; i < tables.length; i++)
      { tables[i].setDatabase(dbName);   
        tables[i].setOwner(dbOwner);      
      }
    }

/*
* function to select the Period corresponding to a given cycle label
*/
  public static final String selPeriodFromCycle(String label)
  {
  
    String str = "SELECT DISTINCT  period " +
                 " FROM " +  cyclesTable.get()  + " " +
                 " WHERE " + cyclesTable.get() + ".label = " + literal(label) + " " ;
             
    return str; 
  } 
/*
* function to select the Id corresponding to a given cycle label
*/
  public static final String selCycleIdFromLabel(String label)
  {
  
    String str = "SELECT DISTINCT  id " +
                 " FROM " +  cyclesTable.get()  + " " +
                 " WHERE " + cyclesTable.get() + ".label = " + literal(label) + " " ;
             
    return str; 
  } 
/*
* function to select the label  corresponding to a given cycle id 
*/
  public static final String selCycleLabel(int id)
  {
  
    String str = "SELECT DISTINCT  label " +
                 " FROM " +  cyclesTable.get()  + " " +
                 " WHERE " + cyclesTable.get() + ".id = " +  id ;
             
    return str; 
  } 


/*
* function to select the Period corresponding to a given cycle Id 
*/
  public static final String selPeriodFromCycleId(int id)
  {
  
    String str = "SELECT DISTINCT  period " +
                 " FROM " +  cyclesTable.get()  + " " +
                 " WHERE " + cyclesTable.get() + ".id = " +  id ;
             
    return str; 
  } 

/*****************************************************************************/  
/* function to select all the panels for a specific cycle id
*/

 public static String selAllPanels(int cycleId )
  {
   String qry =  "SELECT DISTINCT " + " " + refereesTable.get() + ".panel " +
                 " FROM "           + refereesTable.get() +
                 " WHERE " + refereesTable.get() + ".panel != ' ' " +
                 " AND "   + refereesTable.get() + ".cycle_id = " +  cycleId  +
                 " AND "   + refereesTable.get() + ".opc_subpanel != NULL " +
                 " ORDER by " + refereesTable.get() + ".panel" ;

  
   return qry;
  }


/*****************************************************************************/  
/* function to select all the panels for a specific cycle label
*/

 public static String selAllPanels(String label )
  {
   String qry =  "SELECT DISTINCT " + " " + refereesTable.get() + ".panel " +
                 " FROM "           + refereesTable.get() + ", " +  cyclesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".panel != ' ' " +
                 " AND "   + refereesTable.get() + ".cycle_id = "   + cyclesTable.get() + ".id " +
                 " AND "   + refereesTable.get() + ".opc_subpanel != NULL " +
                 " AND "   + cyclesTable.get()   + ".label =  " + literal(label) + " " + 
                 " ORDER by " + refereesTable.get() + ".panel" ;

   return qry;
  }


/*****************************************************************************/  
/* function to select all the subpanels for a specific cycle label
*/

 public static String selAllSubPanels(String label )
  {
   String qry =  "SELECT DISTINCT " + " " + programmesTable.get() + ".subpanel " +
                 " FROM "           + programmesTable.get() + ", " +  cyclesTable.get() + " " +
                 " WHERE " + programmesTable.get() + ".panel != ' ' " +
                 " AND "   + programmesTable.get() + ".subpanel != NULL " +
                 " AND "   + programmesTable.get() + ".cycle_id = "   + cyclesTable.get() + ".id " +
                 " AND "   + cyclesTable.get()   + ".label =  " + literal(label) + " " + 
                 " ORDER by " + programmesTable.get() + ".subpanel" ;

   return qry;
  }


/*****************************************************************************/  
/* function to select all the opc subpanels for a specific cycle id
*/
 public static String selAllOpcSubpanels(int cycleId )
  {

   String qry =  "SELECT DISTINCT " + " " + refereesTable.get() + ".opc_subpanel " +
                 " FROM "           + refereesTable.get() + " " + 
                 " WHERE " + refereesTable.get() + ".panel != ' ' " +
                 " AND "   + refereesTable.get() + ".cycle_id = " +  cycleId  +
                 " AND "   + refereesTable.get() + ".opc_subpanel != NULL " +
                 " ORDER by " + refereesTable.get() + ".opc_subpanel" ;

   return qry;
  }

/*****************************************************************************/  
/* function to select all the opc subpanels  for a specific cycle label
*/

 public static String selAllOpcSubpanels(String label )
  {
   String qry =  "SELECT DISTINCT " + " " + refereesTable.get() + ".opc_subpanel " +
                 " FROM "           + refereesTable.get() + ", " +  cyclesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".panel != ' ' " +
                 " AND "   + refereesTable.get() + ".cycle_id = "   + cyclesTable.get() + ".id " +
                 " AND "   + refereesTable.get() + ".opc_subpanel != NULL " +
                 " AND "   + cyclesTable.get()   + ".label =  " + literal(label) + " " + 
                 " ORDER by " + refereesTable.get() + ".opc_subpanel" ;

   return qry;
  }

/*****************************************************************************/

/* function to count the distinct proposal IDs rated by the user in the given cycle
*/
 public static  String selCountProposals(long userId, String cycleLabel)
  {

     String str =  "SELECT count(distinct " + programmesTable.get() + ".proposalID)" + " FROM " +
                    programmesTable.get() + ","   + ratedTable.get() + " , " +
                    cyclesTable.get() + " , " + runsTable.get()  + ", " +
                    refereesTable.get()  + "  " +
                    "WHERE " + refereesTable.get()  + ".user_id = " + userId   + " " +
                    " AND  " + refereesTable.get()  + ".cycle_id = " + cyclesTable.get()  + ".id " +
                    " AND  " + ratedTable.get() + ".user_id = " + refereesTable.get() + ".user_id " +
                    " AND  " + ratedTable.get() + ".run_id = " + runsTable.get()  + ".id " +
                    " AND  " + programmesTable.get()  + ".id = " +  runsTable.get() + ".programme_id " +
                    " AND  " + programmesTable.get()  + ".ignored = " + 0  + " " +
                    " AND    "+ programmesTable.get()  + ".gto = " + 0  + " " +
                    " AND  " + programmesTable.get()  + ".cycle_id = " +  cyclesTable.get()  + ".id " + 
                    " AND  " + cyclesTable.get()  + ".label = " + literal(cycleLabel) + " " ;


   return str;
  }


/*****************************************************************************/

/* Same as before but only select those proposals which have PR_FLAG
*/
 public static  String selPrCountProposals(long userId, String cycleLabel)
  {
   String str =   selCountProposals(userId,cycleLabel) +
                    " AND  " + ratedTable.get()    + ".pr_flag = 1 " ;

    return str;
  }
  
/*******************************************************************/
/*
* function to select the cut off value for a telescope, category and opc subpanel
*/

  public static String selCutOffTelPanSubPan(String telCode, String category, int opcSubPanel)
  {
    String qry =  "SELECT "   + " cutoff " +
                  " FROM "   + cutoffTable.get() + " "  +
                  " WHERE category = " + literal(category) + " " +
                  " AND opc_subpanel = " +  opcSubPanel  +
                  " AND code = " + literal(telCode) + " " ;

     return qry;
  } 

/*****************************************************************************/

/* function to select the user's ids from the Table USERS from a certain value
*/

public static  String selUsersIds(int minId)
{
   String str =  "SELECT  DISTINCT id " + " FROM " +  usersTable.get() + " " +
                 " WHERE  id >= " + minId  +
                 " ORDER BY id " ; 
   
   return str;
}

/*****************************************************************************/

/* function to formulate the conditions for the users belonging to the proposal
* with id 'propId'
*/

 public static  String wcUsersFormPropIds(long propId)
 {
 

  String str =  proposedTable.get() + ".programme_id = " + propId +
                " AND " + proposedTable.get() + ".user_id = " + usersTable.get() + ".id " +
                " ORDER BY pi_flag " ;
   
 
  return str;
 
 }

/*****************************************************************************/

/* function to add the table of the FROM and WHERE clause of the SQL statement
**  (In this case the users from a proposal that we are looking for)
** The string started must be appended to the Select statement
*/
public static  String wcUsersFormPropIdsTable()
{

 return   ", " + proposedTable.get();

}




/*****************************************************************************/

/* function to select the row of the user with the id specified
*/

public static  String selUser(int uId)
{
   String str =  "SELECT  DISTINCT  id " +
                  " FROM " +  usersTable.get() + " " +
                  " WHERE  id = "  + uId     +
                  " ORDER BY id " ; 
   
   return str;
}

/*****************************************************************************/

/* function to select telescopes from a period
*
* If the period is below 60, all periods are selected; observatory is a
* quoted SQL list such as "('ESO', 'CAHA')"
*/
 public static final String selAllTelList(int period, String observatory)
  {
     String str =  "SELECT DISTINCT  " + runsTable.get() + ".tel_code " +
                   " FROM "             + runsTable.get() + " , " +
                                      telescopeTable.get() + " , " +
                                      programmesTable.get() +
                   " WHERE  "        + programmesTable.get() + ".id = " +
                                      runsTable.get() + ".programme_id " +
                   " AND "           + runsTable.get() + ".tel_code = " +
                                      telescopeTable.get() + ".code " +
                   " AND "           + telescopeTable.get() + ".observatory in "+ observatory ;

     if (period >= 60)
      { str += " AND " + programmesTable.get() + ".period = " + period ;
      }

     return str;
  }



/*****************************************************************************/

/* function to select telescopes from a period
*
* If the period is below 60, all periods are selected
*/
 public static final String selAllTelInRun(int period)
  {
     String str =  "SELECT DISTINCT  " + runsTable.get() + ".tel_code " +
                   " FROM "             + runsTable.get() + " , " + programmesTable.get() + "" +

                   " WHERE  "        + programmesTable.get() + ".id = " +
                                      runsTable.get() + ".programme_id " ;

     if (period >= 60)
      { str += " AND " + programmesTable.get() + ".period = " + period ;
      }

     return str;
  }


/*****************************************************************************/

/* function to select instruments from a period and a list of telescopes
*
* If the period is below 60, all periods are selected
*/

 public static String selAllInstrsTelList(int period, String telCodes)
  {
     String str = "SELECT DISTINCT " + runsTable.get() + ".inst_code " +
                   " FROM "             + runsTable.get() + " , " + programmesTable.get() + "" +
                   " WHERE  "           + programmesTable.get() + ".id = " +
                                          runsTable.get() + ".programme_id " +
                   " AND tel_code in "   + telCodes + " " ;
    if (period >= 60)
    {
      str += " AND " + programmesTable.get() + ".period = " + period ;
   }

     return str;
  }

/*****************************************************************************/

/* function to select instruments from a period and telescope
*
* If the period is below 60, all periods are selected
*/

 public static String selAllInstrs(int period, String telCode)
  {
     String str =  "SELECT DISTINCT " + runsTable.get() + ".inst_code " +
                   " FROM "             + runsTable.get() + " , " + programmesTable.get() + "" +
                   " WHERE  "           + programmesTable.get() + ".id = " +
                                          runsTable.get() + ".programme_id " +
                   " AND tel_code = "   + literal(telCode) + " " ;
    if (period >= 60)
    {
      str += " AND " + programmesTable.get() + ".period = " + period ;
   }

     return str;
  }

/*****************************************************************************/

/* function to select instruments from a period 

*
* If the period is below 60, all periods are selected
*/

 public static String selAllInstrs(int period)
  {
     String str =  "SELECT DISTINCT " + runsTable.get() + ".inst_code " +
                   " FROM "             + runsTable.get() + " , " + programmesTable.get() + "" +
                   " WHERE  "           + programmesTable.get() + ".id = " +
                                          runsTable.get() + ".programme_id " ;
    if (period >= 60)
    {
      str += " AND " + programmesTable.get() + ".period = " + period ;
   }

     return str;
  }

/*****************************************************************************/

/* function to select the LaTeX source from a proposalId number
*/

 public static String selProgrLatexSource(long propId)
  {
     String  str =  "SELECT  latex_text " + " FROM latex_source " +
                    " WHERE programme_id = " + propId ;

    return str;
  }

 
/*****************************************************************************/
/* function to select the acronym referee for a given cycle id
*/

 public static String selRefereeAcronym(int cycleId, String refAcronym)
  {
   String qry =  "SELECT DISTINCT " + refereesTable.get() + ".acronym  " +
                 " FROM "           + refereesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".cycle_id = "   + cycleId      + " " +
                 " AND "   + refereesTable.get() + ".acronym = "    + literal(refAcronym) + " " ;


   return qry;
  }


/****************************************************************************/
/* function to select the labels of the cycles in which the user has proposed
* programmes but the referee user has no affiliation.
*/
 public static String selCyclesMissingUser(int proposedUserId, int refereeUserId)
  {
    String qry =   "SELECT DISTINCT " + cyclesTable.get() + ".label " +
                   " FROM "  +  cyclesTable.get()    + ", " + programmesTable.get() + ", " + proposedTable.get() +
                   " WHERE "  +  proposedTable.get()   + ".programme_id = " +  programmesTable.get()  + ".id " +
                   " AND "    +  proposedTable.get()   + ".user_id = "     +  proposedUserId  +
                   " AND "    +  cyclesTable.get()     + ".id = "          +  programmesTable.get() + ".cycle_id "   +
                   " AND "    +  programmesTable.get() + ".cycle_id not in  (SELECT DISTINCT " + affiliationsTable.get()  + ".cycle_id " +
                   " FROM "   + affiliationsTable.get() + " WHERE "   + affiliationsTable.get()  +
                   ".user_id = " + refereeUserId + ") ";

    return qry;

}
                                                           
/****************************************************************************/
/* function to select the referee acronym of a user for the given cycle
*/

 public static String selUserRefereeAcronym(int cycleId, long userId)
  {
   String qry =  "SELECT DISTINCT " + refereesTable.get() + ".acronym " +
                 " FROM "           + refereesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".cycle_id = "   + cycleId      + " " +
                 " AND "   + refereesTable.get() + ".user_id = "    + userId + " " ;


   return qry;
  }

/****************************************************************************/
/* function to move all the proposed programmes to the new user (proposed table)
*/

public static  String moveProposed(int oldUserId, int newUserId)
{
   String str =   "UPDATE " + proposedTable.get()  + " " +
                  " SET  "  + proposedTable.get()  + ".user_id =  " + newUserId +
                  " WHERE " + proposedTable.get()  + ".user_id = "   + oldUserId + " ";

   return str;
}                 


/****************************************************************************/
/* function to move old referee to the new referee (referees table)
* for the given cycle
*/

public static  String moveReferee(long oldUserId, long newUserId, int cycle_id)
{

   String str =   "UPDATE "  +  refereesTable.get() + " " +
                  " SET  "   +  refereesTable.get() + ".user_id =  " + newUserId +
                  " WHERE "  + refereesTable.get() + ".cycle_id = "   + cycle_id + " "   +
                  " AND "    + refereesTable.get() + ".user_id = "    + oldUserId + " ";

   return str;
}                 


/****************************************************************************/
/* function to move old referee to the new referee (rated table)
* for the rated runs of the programmes in the given cycle
*/

public static  String moveRated(long oldUserId, long newUserId, int cycle_id)
{
   String str =   "UPDATE " +  ratedTable.get() +  " SET  "  +  ratedTable.get() + ".user_id =  " + newUserId + " FROM " +
                  ratedTable.get() + ", " + runsTable.get() + ", " + programmesTable.get() +  " WHERE " +
                  programmesTable.get() + ".cycle_id = " + cycle_id + " "                    + " AND " +
                  ratedTable.get() + ".user_id = "                    + oldUserId + " "        + " AND " +
                  ratedTable.get() + ".run_id = "      +  runsTable.get() + ".id "            + " AND " +
                  programmesTable.get() + ".id = "     + runsTable.get() + ".programme_id ";

   return str;
}                 












/****************************************************************************/
/****************************************************************************/
/* function to select the acronym of the referees other than userId associated with
* the actual cycle given
*/

 public static String selAcronymOtherUser(int cycleId, long userId, String acronym)
  {
   String qry =  "SELECT DISTINCT " + refereesTable.get() + ".acronym  " +
                 " FROM "           + refereesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".cycle_id = "      + cycleId + " " +
                 " AND "   + refereesTable.get() + ".user_id != "      + userId +
                 " AND "   + refereesTable.get() + ".acronym = "       +  literal(acronym) + " ";


   return qry;
  }





/****************************************************************************/
/* function to select the acronyms of  the referees associated with
* the given panel
*
* This panel parameter is by panel and/or sub-panel.
*/

 public static String selRefereeNames(String panel)
  {
       String qry =  "SELECT DISTINCT " + refereesTable.get() + ".acronym  " +
                 " FROM " + refereesTable.get() + " " +
                 " WHERE " + refereesTable.get() + ".panel = "      + literal(panel) + " " +
                 " AND "   + refereesTable.get() +  ".acronym !=  '   ' " ;
                 

   return qry;
  }
                                                           


/****************************************************************************/
/* function to select the email given by the acronym for the given panel
* This panel parameter is by panel and/or sub-panel.
*/

 public static String selRefereeEmail(String panel, String acronym)
  {
   String qry =  "SELECT DISTINCT " + refereesTable.get() + ".email " +
                 " FROM "           + refereesTable.get() + " " +
                 " WHERE "          + refereesTable.get() + ".panel = "      + literal(panel) + " " +
                 " AND "            + refereesTable.get() + ".acronym  =  "   + literal(acronym) + " ";

   return qry;
  }

/****************************************************************************/
/* function to select the postscript text of a received figure of a proposal
*/

public static String selProgrPicture(long propId, String fileName)
  {
    String str =   "SELECT  postscript_text " + " FROM " + figuresTable.get() + " " +
                   " WHERE programme_id = " + propId + " AND file_name = " +
                   literal(fileName) + " " + " AND received_flag = 1 ";

    return str;
  }
  

/* function to select the file names of the received figures of a proposal
*/
 public static String selAllFigures(long propId)
  {
   String qry =  "SELECT DISTINCT  file_name " + " FROM " + figuresTable.get() + " " +
                 " WHERE programme_id = " + propId + " AND received_flag = 1 ";
                 
   return qry;
  }

/* function to select the file names of the figures of a proposal not yet received
*/
 public static String selMissingFigures(long propId)
  {
   String qry =  "SELECT DISTINCT  file_name " + " FROM " + figuresTable.get() + " " +
                 " WHERE programme_id = " + propId + " AND received_flag = 0 ";
                 
   return qry;
  }

/****************************************************************************/

/* function to select the acronym of the primary referee from a given 
* runId
*/

 public static String selPrimaryReferee(long runId)
  {
   String qry  =  "SELECT  DISTINCT " + refereesTable.get() + ".acronym " +
                  "FROM " + ratedTable.get()    + " , " + usersTable.get() + ", " + refereesTable.get() + 
                  " WHERE " + ratedTable.get()    + ".run_id = "    + runId         + " AND  "  +
                  ratedTable.get()    + ".pr_flag = 1 "                             + " AND "  +
                  usersTable.get()    + ".id = "  + ratedTable.get()   + ".user_id " + " AND "  +
                  usersTable.get()    + ".id = "  + refereesTable.get() + ".user_id " ;
   return qry;
  }

/****************************************************************************/
/* function to select all  acronym of the referees associated with
* a given runId
*/

 public static String selAllRefereeAcronym(long runId)
  {
   String qry =   
                  "SELECT DISTINCT " + refereesTable.get() + ".acronym "  +
                  "FROM  "           + refereesTable.get() + ", " + runsTable.get() + ", " + programmesTable.get() + "" +
                  " WHERE " + runsTable.get() + ".id = "           + runId+ " AND " +
                  programmesTable.get() + ".id = " + runsTable.get()   + ".programme_id "  + " AND " + 
                  programmesTable.get() + ".panel = "                 + refereesTable.get() + ".panel " + " AND " +
                  programmesTable.get() + ".opc_subpanel = "          + refereesTable.get() + ".opc_subpanel " ;


   return qry;
  }

/****************************************************************************/
/* function to select  id of the referees associated with
* a given runId and acronym 
*/

 public static String selRefereeId(long runId, String acronym)
  {
   String qry =  
                  "SELECT  DISTINCT " + refereesTable.get() + ".user_id " +
                  "FROM  "            + refereesTable.get() + ", " + runsTable.get() + ", " + programmesTable.get() + "" +
                  " WHERE " + runsTable.get() + ".id = "           + runId+ " AND " +
                  programmesTable.get() + ".id = " + runsTable.get()   + ".programme_id "  + " AND  " + refereesTable.get() + ".acronym =  " +
                  literal(acronym) + " " + " AND " + programmesTable.get() + ".panel = "  + refereesTable.get() + ".panel " + " AND "  +
                  programmesTable.get() + ".opc_subpanel = "  + refereesTable.get() + ".opc_subpanel " ;
 


   return qry;
  }
/****************************************************************************/
/* function to select all the acronyms of  the recommended referees associated with
* a given runId
*/

 public static String selActiveReferee(long runId)
  {
   String qry =  "SELECT  DISTINCT " + refereesTable.get() + ".acronym " +
                 "FROM " + ratedTable.get()  + " , " + refereesTable.get() + " " +
                 " WHERE " + ratedTable.get()  + ".run_id = "  + runId      + " AND " +
                 refereesTable.get() + ".user_id = " + ratedTable.get()  + ".user_id " ;
                 


   return qry;
  }


/****************************************************************************/
/* function to select all the referees in certain panel 'Panel' and cycle label
*/

public static  String wcReferees(String panel, String cycleLabel)
{
  String str =   
                    refereesTable.get() + ".acronym != ''  "  +
                    " AND  "  + refereesTable.get() + ".panel = " + literal(panel) + " " +
                    " AND "   + cyclesTable.get() + ".label = " + literal(cycleLabel) + " " +
                    "   order by " + refereesTable.get() + ".opc_subpanel, " + refereesTable.get() + ".user_id desc " ;
                   
                     
                   

                                                                         
  return str;
}




/****************************************************************************/
/* function to select the referee rows of the given user id
*/

 public static String wcReferees(long userId)
  {
    String str =   
                  " user_id = " + userId     + " ";


  str += orderByReferee;

   return str;
  }

/****************************************************************************/
/* function to select all the referees in certain panel , subpanel and cycle 
* label
*/

 public static String wcReferees(String cycleLabel, char panel, int opcSubPanel)
  {
  

      String str =   
                    refereesTable.get() + ".acronym != '' "  +
                    " AND  " +  refereesTable.get() + ".panel = "        + literal(String.valueOf(panel)) + " "       +
                    " AND  " + refereesTable.get() + ".opc_subpanel = " + opcSubPanel + " "        +
                    " AND "  + cyclesTable.get()   + ".label = "     + literal(cycleLabel) + " "   + 
                    orderByReferee;
   

   
   return str;
  }
/****************************************************************************/
/* function to select all the opc_members in certain panel , subpanel and cycle 
* label
*/
  public static String wcOpcReferees(String cycleLabel, char panel, int opcSubPanel)
  {
    String str =   
                    refereesTable.get() + ".acronym != '' " +
                    " AND  "  +  refereesTable.get() +  ".panel = " + literal(String.valueOf(panel)) + " "       +
                    " AND "   + refereesTable.get() +  ".opc_subpanel = " + opcSubPanel + " "  +
                    " AND "   + cyclesTable.get() +  ".label = " +       literal(cycleLabel) + " "  +
                    " AND "    + refereesTable.get() + ".opc_member = 1 "                       +
                      orderByReferee;

    return str;

  }


/****************************************************************************/
/* function to select the acronym of the assigned referees for the run 
* with the given runId
*/

 public static  String wcAssignedReferees(long runId)
{
   String str =      ratedTable.get() +  ".run_id/10 = " +  runId + " "  +
                     " AND "        +   refereesTable.get() + ".user_id = " + ratedTable.get()  + ".user_id "   + 
                     "ORDER BY "    +   ratedTable.get() + ".pr_flag desc \n\n" ;



   return str;
}                 

/****************************************************************************/

/* function to add the table of the FROM clause of the SQL statement
**  (In this case the rated table for the assigned referees)
** The string started must be appended to the Select statement
*/
public static  String wcAssignedRefereesTables()
{

 return   ", " +  ratedTable.get();

}





/****************************************************************************/

/* function to select all the proposals in certain panel and cycle label,
* for key programmes or not, on UT telescopes or not
*/

 public static String wcProgramme(char panel, String cycleLabel, boolean key_prog, boolean ut)

 {
 
  String keyProgCond = "";
  if (ut)
  {
   keyProgCond = " AND " + runsTable.get() + ".tel_code like 'UT%' ";
  }
  else
  {
     keyProgCond = " AND " + runsTable.get() + ".tel_code not like 'UT%' ";
  }

   String str =   
                programmesTable.get() + ".panel = "  + literal(String.valueOf(panel)) + " "        +
                " AND "  + runsTable.get()   +  ".programme_id = "  + programmesTable.get()    + ".id " +
                " AND "  + cyclesTable.get()  +  ".id = " +  programmesTable.get()   + ".cycle_id "    +
                " AND "  + cyclesTable.get()  +  ".label = " +   literal(cycleLabel) + " " +   
                " AND "  + programmesTable.get()  +  ".key_prog =  " + (key_prog?1:0) + " "    +  keyProgCond; 

     
  return str;
 
 }



/****************************************************************************/

/* function to add the table of the FROM  clause of the SQL statement
*
** The string started must be appended to the Select statement
*/
public static  String wcProgrammeTables()
{

 return   " ," + runsTable.get() ;

}


/****************************************************************************/

/* function to select all the proposals in certain panel and subpanel 
*/

 public static String wcProgramme(char panel, int opcSubPanel, String cycleLabel)
  {
  

      String str =   
                   programmesTable.get() + ".panel = "  + literal(String.valueOf(panel)) + " " +
                   " AND "        +  programmesTable.get() + ".opc_subpanel = "   +  opcSubPanel + " " +
                   " AND "        +  cyclesTable.get()    +  ".id = " +  programmesTable.get() + ".cycle_id " +
                   " AND "        +  cyclesTable.get()    +  ".label = " + literal(cycleLabel) + " " ;

                
    
  return str;
}



/****************************************************************************/

/* function to select all the runs given by programmeId
*/

 public static String wcRuns(long propId)
  {
    String str =    runsTable.get() + ".programme_id "  +    "= "   + propId;  


    return str;
  }



/****************************************************************************/

/* function to delete all the rated rows with the runId specified
*/

 public static String delRated(long runId)
 {
  String str =  "DELETE "  +  " FROM "   +   ratedTable.get() + " " +
                "WHERE run_id  = " + runId + "\n\n";


  return str;
 }
/****************************************************************************/

/* function to update the cut off values
*/

 public static String updateCutOff( String telCode, String category, int oPcSubpanel, int cutoff)
 {
  String str =  "UPDATE " + cutoffTable.get() + "" +
                 " SET cutoff = "  +  cutoff                                         +   " "    +
                 " WHERE code = "  + literal(telCode) + " "                             +
                 " AND category = "   + literal(category) + " "                        +
                 " AND opc_subpanel =  " + oPcSubpanel  + " "                       ;
      


  return str;
 }



/****************************************************************************/

/* function to update the status of the runs matching the given telescopes,
* panels, opc subpanel, rank condition and modes
*/

 public static String updateStatusRun(String status, String telCode, String panel, int subpanel, String operator, int ranking, String mode)
  {
  String str =  "UPDATE " + runsTable.get() + " " +
                " SET status = "  +  literal(status) + " "                                 +
                " WHERE id in (SELECT DISTINCT " + runsTable.get() + ".id "         +
                " FROM " +  runsTable.get() + ", " +
                programmesTable.get()                                               +   " " +
                " WHERE tel_code in " + telCode + " "                               +
                " AND   panel in "    + panel   + " "                               +
                " AND   opc_subpanel = " + subpanel + " AND   assigned_time > 0 "   +
                " AND   rank "  + operator + " " + ranking                          +
                " AND   "   + programmesTable.get() + ".id = programme_id"          +
                                  " AND   obs_mode in " + mode + ") "               ;
    
   
   return str;
 }

/****************************************************************************/
/* function to add a row to the rated table with user_id= user_id and run_id=
* runId and set the pr_flag to 0
*/
 public static String updateActiveReferee(long runId, long userId)
  {
   String str =         " INSERT  INTO "  + ratedTable.get()   + " "                                     +
                        " (user_id, run_id, pr_flag, card_id, grade, nights, "                            +
                        " strengths, weaknesses, feasibility, overall1, overall2)"                        + 
                        "VALUES ("          + userId + ", "                                               +
                        runId               + ", 0, 0, -1, 0, '', '', '', '', '') ";
 

  return str;

  }
/****************************************************************************/
/* function to add a row to the rated table with user_id= user_id and run_id=
* runId and set the pr_flag to 1
*/

 public static String updatePrimaryReferee(long runId, long userId)
  {
   String str =         " INSERT  INTO "  + ratedTable.get()   + " "                                     +
                        " (user_id, run_id, pr_flag, card_id, grade, nights, "                            +
                        " strengths, weaknesses, feasibility, overall1, overall2)"                        +
                        "VALUES ("          + userId + ", "                                               +
                        runId               + ", 1, 0, -1, 0, '', '', '', '', '') ";

  return str;

  }

/****************************************************************************/
/* function to add a row to the rated table; card_id and comment_card_id are set to -1
*/

 public static String insRated(long userId, long runId, int prFlag, int cardId)
 {
  String str =  "INSERT INTO " +  ratedTable.get() + " "                     +
                "(user_id, run_id, pr_flag, card_id, comment_card_id) "      +
                "VALUES ("     + userId     + ", "                            +
                runId          + ", "  + prFlag + ", -1, -1)\n\n" ;
  return str;
 }

}
