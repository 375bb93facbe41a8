/*
 * Maps rows of the Phase1SelectStmt.schedRepTable table to SchedRun objects and back, as a
 * DbaseIOHandler. Both read methods append a WHERE clause to the shared column list run_sql,
 * create each SchedRun through newInstance, fill it with setRunFields and wrap it in a
 * StorageManager.UnpackedStorableObject. write builds one INSERT, and update builds one UPDATE
 * followed by a parameterized UPDATE of the two staff columns. Table ids and unique ids are
 * converted through Config.getCfg(). stdlog_'s initializer sets ownClass during class
 * initialization, and because ownClass has no initializer of its own, that value stays; delete
 * always refuses.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 *      this class reads metadata info about the schedRepTab table of the phase1
 *      db and makes the corresponding SchedRun objects
 */
public class DbaseHandlerSchedRun extends DbaseIOHandler {

    /** The CVS id of the module encoded by this class */
    private static final String rcsid =
       "$Id: DbaseHandlerSchedRun.java,v 1.12 2004/02/17 14:31:55 devuser Exp $";

    /** the const factor between db grading and real 
     *  back-end grading
     */
    public static final float GRADE_CONV = 10;
    /** conversion factor for the nights time field */
    public static final float TIME_CONV = 10;

    /** the normal fields of the table to be selected */
    static final String run_sql =
        "SELECT " + Phase1SelectStmt.schedRepTable.get() + ".period, " +
        Phase1SelectStmt.schedRepTable.get() + ".progid, " +
        Phase1SelectStmt.schedRepTable.get() + ".obs_mode, " +
        Phase1SelectStmt.schedRepTable.get() + ".tel, " +
        Phase1SelectStmt.schedRepTable.get() + ".from_date, " +
        Phase1SelectStmt.schedRepTable.get() + ".to_date, " +
        Phase1SelectStmt.schedRepTable.get() + ".nights, " +
        Phase1SelectStmt.schedRepTable.get() + ".pi_coi, " +
        Phase1SelectStmt.schedRepTable.get() + ".affil, " +
        Phase1SelectStmt.schedRepTable.get() + ".inst, " +
        Phase1SelectStmt.schedRepTable.get() + ".remarks, " +
        Phase1SelectStmt.schedRepTable.get() + ".title, " +
        Phase1SelectStmt.schedRepTable.get() + ".observer, " +
        Phase1SelectStmt.schedRepTable.get() + ".id, " +
        Phase1SelectStmt.schedRepTable.get() + ".run_id, " +
        Phase1SelectStmt.schedRepTable.get() + ".night_assistant, " +
        Phase1SelectStmt.schedRepTable.get() + ".support_astronomer, " +
        Phase1SelectStmt.schedRepTable.get() + ".month, " +
        Phase1SelectStmt.schedRepTable.get() + ".moon, " +
        Phase1SelectStmt.schedRepTable.get() + ".seeing, " +
        Phase1SelectStmt.schedRepTable.get() + ".rank, " +
        Phase1SelectStmt.schedRepTable.get() + ".night_fract , " +
        Phase1SelectStmt.schedRepTable.get() + ".rank_class, " +
        Phase1SelectStmt.schedRepTable.get() + ".last_mod , " +
        Phase1SelectStmt.schedRepTable.get() + ".published, " +
        Phase1SelectStmt.schedRepTable.get() + ".ipversion, " +
        Phase1SelectStmt.schedRepTable.get() + ".observer_email \n" +
        "FROM " + Phase1SelectStmt.schedRepTable.get() + " ";

    /** category to do the logs with log4j */
    private static Category stdlog_ = 
      Category.getInstance(
        DbaseHandlerSchedRun.ownClass == null ? 
         DbaseHandlerSchedRun.ownClass = classForName("org.renvivel.ohs.dbase.phase1.DbaseHandlerSchedRun") :
         DbaseHandlerSchedRun.ownClass 
      );
    /** Class required for log4j */
    static Class ownClass;
    /** contains the SchedRun class used as managed class */
    static Class schedRunClass;

    /** simply returns the managed class (SchedRun here)
     *
     * @return the managed class
     */
    public Class getManagedClass() {
        // The SchedRun class is loaded on the first call and cached in schedRunClass; later calls
        // return the cached value.
        return schedRunClass == null ?
          schedRunClass =
            classForName("org.renvivel.ohs.dfs.SchedRun") :
            schedRunClass
        ;
    }
    
    /**
     * reads a SchedRun object from the persistent store.
     *
     * @param st The statement to do DB calls
     * @param id the non-unique id of the object in the persistent store
     * @return    the UnpackedStorableObject to be assembled in 
     * an appropriate way by the invoking obejct
     *
     * @exception ObjectNotFoundException no object in the persistent store
     * @exception IOException error locating the object into the table
     */

    public StorageManager.UnpackedStorableObject read(Statement st, long id) 
                               throws ObjectNotFoundException, 
                                      IOException,
    				  SQLException 
    {
        // init vars with dummies 
        ResultSet    rs       = null;
        // newInstance must produce a SchedRun here; any other managed class would make this cast
        // throw ClassCastException.
        SchedRun runRead = (SchedRun)newInstance();
	// The wrapper is created before any field is read; setRunFields below fills runRead itself.
	StorageManager.UnpackedStorableObject obj = 
               new StorageManager.UnpackedStorableObject(runRead);

        // init other parameters
        String qstr = run_sql + "WHERE " +
           Phase1SelectStmt.schedRepTable.get() + ".id = " + id + "\n";
        // The full query is logged at debug level before it runs.
        stdlog_.debug(qstr);

        // The id is written into the SQL as a plain number, e.g. id 42 gives "... WHERE <table>.id
        // = 42".
        rs = st.executeQuery(qstr);
    
        // uses just the fist hit of the query
        if (rs.next())
         {
           // The unique id is built from the id parameter and the SchedRun class via
           // tableToUniqueId, not from the row; setRunFields sets the table id separately from the
           // row's id column.
           runRead.setId(
             Config.getCfg().tableToUniqueId(id,
                      schedRunClass == null ?
                        schedRunClass =
                          classForName("org.renvivel.ohs.dfs.SchedRun") :
                        schedRunClass
             )
           );
           setRunFields(runRead, rs);
         } // if (rs.next()...
         else 
         {
           // no hits found report the exception
           throw new org.renvivel.ohs.persistence.ObjectNotFoundException(
                         "Object not found in database"
           ); 
         } // if (rs.next()...
        // Reached only when a row was found; the not-found branch leaves by the exception.
        rs.close();

        return obj;
    }  
    
     
    /**
     * reads the SchedRun objects matching the given conditions
     * from the persistent store.
     *
     * @param st The statement to do DB calls
     * @param whereConds is the "where" clause to be added
     * @param alsoFields text inserted between the FROM part and the
     * "where" clause, may be null
     * @return  the array of UnpackedStorebleObjects to be assembled in
     * an appropriate way by the invoking obejcts, null if reading
     * the results failed
     * @exception ObjectIOException error reading the objects
     * @exception ObjectNotFoundException no object in the persistent store
     */
  
    public StorageManager.UnpackedStorableObject[] read(
                                        Statement st,
                                        String whereConds, 
                                        String alsoFields)
                               throws ObjectIOException,
                               	      ObjectNotFoundException,
    				      SQLException 
    {
    	 // init vars with dummies 
        if (alsoFields == null) alsoFields = "";
         
        StorageManager.UnpackedStorableObject[] ret = null;
        SchedRun  schedRun = null;
    
        ResultSet rs=null;
        
        // init other parameters
        String qstr = run_sql + alsoFields + " WHERE " + whereConds; 
        // alsoFields lands right after the FROM clause, e.g. ", other_table" gives "FROM <table> ,
        // other_table WHERE ..."; whereConds is appended unchanged after " WHERE ".
        stdlog_.debug(qstr);

        
        // This call is outside the try, so an SQLException here propagates without the stack trace
        // printed below.
        rs = st.executeQuery(qstr);
        
    
        try { 
         // The number of rows is unknown until the result set is exhausted, so the SchedRun
         // objects are collected here first.
         Vector allCats = new Vector();
        
         while (rs.next()) 
         {
         // create an parse the rows adding objects in the vector
          schedRun=(SchedRun)newInstance();
          allCats.addElement(schedRun);
            
          // Unlike the single-row read, the unique id here is derived from each row's own id
          // column.
          schedRun.setId(
            Config.getCfg().tableToUniqueId(
               rs.getInt("id"), 
               schedRunClass == null ?
                 schedRunClass =
                   classForName("org.renvivel.ohs.dfs.SchedRun") :
                    schedRunClass
            )
          );
            
          setRunFields(schedRun, rs);
         } // while (rs.next())
        
        rs.close();
        
        // Zero matching rows give an array of length 0 rather than an exception from this method's
        // code.
        ret = new StorageManager.UnpackedStorableObject[allCats.size()];
        for (int k=0; k<allCats.size(); k++) 
        {
          schedRun = (SchedRun) allCats.elementAt(k);
          ret[k]= new StorageManager.UnpackedStorableObject(schedRun);
        }
      }
      catch (SQLException ex) 
        {
            // The trace is printed and the same exception is rethrown, so callers still see the
            // failure.
            ex.printStackTrace();
            throw ex;
        }

        return ret;
    } // read(...)
    
    /** sets the status fileds in the passed SchedRun from the ResultSet
     *
     * @param runRead SchedRun object to be inited 
     * @param rs resultset to be read
     *
     * @exception SQLException SQLAccess errors..
     */
    
    protected void setRunFields(SchedRun runRead, ResultSet rs) 
                                throws SQLException 
    {
        // The raw row id is stored separately, and update uses it in its WHERE clause.
        runRead.setTableId(rs.getInt("id"));
        runRead.setPeriod(rs.getInt("period")); 
        runRead.setProgId(rs.getString("progid"));
        runRead.setObsMode(rs.getString("obs_mode"));
        runRead.setTelescope(rs.getString("tel"));
        runRead.setFromDate(rs.getLong("from_date"));
        runRead.setToDate(rs.getLong("to_date"));
        runRead.setNight(rs.getFloat("nights"));
        runRead.setPiCoi(rs.getString("pi_coi"));
        runRead.setAffil(rs.getString("affil"));
        runRead.setInstrument(rs.getString("inst"));
        runRead.setRemarks(rs.getString("remarks"));
        runRead.setTitle(rs.getString("title"));
        // observer and observer_email go through getEmptySqlStringIfNull, so a SQL NULL here is
        // handed to that helper rather than stored directly.
        runRead.setObserver(
         TextUtils.getEmptySqlStringIfNull(
            rs.getString("observer")));
        runRead.setObserverEmail(
         TextUtils.getEmptySqlStringIfNull(
            rs.getString("observer_email")));
        runRead.setRunId(rs.getLong("run_id"));
        runRead.setNightAssistant(rs.getString("night_assistant"));
        // The support_astronomer column is stored through setSupportAssistant, and update writes
        // it back from getSupportAssistant.
        runRead.setSupportAssistant(rs.getString("support_astronomer"));
        runRead.setMonth(rs.getString("month"));
        runRead.setMoon(rs.getString("moon"));
        // With JDBC, getInt returns 0 for a SQL NULL, so a missing seeing, rank, published or
        // ipversion becomes 0.
        runRead.setSeeing(rs.getInt("seeing"));
        runRead.setRank(rs.getInt("rank"));
        runRead.setNightFract_(rs.getString("night_fract"));
        // trim() is applied to the result of getEmptySqlStringIfNull rather than directly to a
        // possibly null column value.
        runRead.setRankClass(
           TextUtils.getEmptySqlStringIfNull(
           rs.getString("rank_class")).trim());
        // last_mod, and night_fract above, are read here but are written by neither write nor
        // update.
        runRead.setLastMod(rs.getString("last_mod"));
        runRead.setPublished(rs.getInt("published"));
        runRead.setIpversion(rs.getInt("ipversion"));
    }
    
    /**
     * writes new Schedrun object into the persistent store.
     *
     * @param st The statement to do DB calls
     * @param id the non-unique persistent identifier of the object
     *
     * @param obj the UnpackedStorepableObject to be written in the
     * storage
     *
     * @exception ObjectIOException error executing the insert
     */
    
    public void write(Statement st, long id, 
    		      StorageManager.UnpackedStorableObject obj) 
            throws ObjectIOException 
    {    
        // The id parameter is only logged; the row id is taken from the object below.
        stdlog_.debug("the obj must be saved with id " + id);
     
       SchedRun runSaved = (SchedRun)obj.getObject();
       // The object's unique id is turned back into a table id with uniqueToTableId, and that
       // becomes the id column of the new row.
       long tid=
           Config.getCfg().uniqueToTableId(
               runSaved.getId() );
        
        // building the insert sql block 
    
    	String qstr  = "  \n INSERT INTO " + 
                       Phase1SelectStmt.schedRepTable.get() + " (id, period, " +
                       "progid, obs_mode, tel, "+
                       "from_date, to_date, nights, pi_coi, "+
                       "affil, inst, remarks, title, observer, "+
                       "observer_email, run_id, night_assistant, "+
                       "support_astronomer, rank_class, month, moon, "+
                       "seeing, rank, published, ipversion) VALUES (" +
                       tid + ", " +
                       runSaved.getPeriod() +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getProgId()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getObsMode()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getTelescope()) + "'" +
                       ", " + runSaved.getFromDate() +
                       ", " + runSaved.getToDate() + 
                       ", " + runSaved.getNight() +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getPiCoi())  + "'" +
                       ",  " + "'" + TextUtils.quoteSqlString(runSaved.getAffil()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getInstrument()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getRemarks()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getTitle()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getObserver()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getObserverEmail()) + "'" +
                       ", " + runSaved.getRunId() + 
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getNightAssistant()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getSupportAssistant()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getRankClass()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getMonth()) + "'" +
                       ", " + "'" + TextUtils.quoteSqlString(runSaved.getMoon()) + "'" +
                       ", " + runSaved.getSeeing() +
                       ", " + runSaved.getRank() + 
                       ", " + runSaved.getPublished() +
                       ", " + (runSaved.getIpversion() == -1 ? "NULL" : 
                                                      runSaved.getIpversion()+"") + 
                       ")"; 
        
        // In the INSERT, every text value is wrapped in single quotes after
        // TextUtils.quoteSqlString, numbers appear in Java's string-concatenation form, and an
        // ipversion of -1 is written as NULL; night_fract and last_mod are not inserted.
        stdlog_.debug(qstr);
        try {
        	st.executeUpdate(qstr);
        } catch (SQLException e) {
            // The SQLException is logged with its cause, then replaced by an ObjectIOException
            // holding the SQL text; the original exception is not attached to the new one.
            stdlog_.error("INSERT error", e);
        	throw new ObjectIOException(
                    	"Error executing write: "+qstr
                          );
        } 
        
    }
      
    /**
     * updates an existing Schedrun object in the persistent store.
     *
     * @param st The statement to do DB calls
     *
     * @param obj the StorableObject to be written in the
     * storage
     *
     * @exception SQLException error executing the update
     */
    
    public void update(Statement st, StorableObject obj) 
    throws SQLException
    {
        
        // obj must be a SchedRun; the cast fails otherwise.
        SchedRun runSaved = (SchedRun)obj;
        StringBuffer bf = new StringBuffer();

        // The SET list covers every column except id, night_fract, last_mod and the two staff
        // columns, which the prepared statement below sets; an ipversion of -1 again becomes NULL.
        bf.append (  " period = " + runSaved.getPeriod() + "\n"
                   + ", progid = '" +
                   TextUtils.quoteSqlString(runSaved.getProgId()) + "'\n"
                   + ", obs_mode = '" +
                   TextUtils.quoteSqlString(runSaved.getObsMode()) + "'\n"
                   + ", tel = '" +
                   TextUtils.quoteSqlString(runSaved.getTelescope()) + "'\n"
                   + ", from_date = " +runSaved.getFromDate() + "\n"
                   + ", to_date = " + runSaved.getToDate() + "\n"
                   + ", nights = " + runSaved.getNight() + "\n"
                   + ", pi_coi = '" +
                   TextUtils.quoteSqlString(runSaved.getPiCoi()) + "'\n"
                   + ", affil = '" +
                   TextUtils.quoteSqlString(runSaved.getAffil()) + "'\n"
                   + ", inst = '" +
                   TextUtils.quoteSqlString(runSaved.getInstrument()) + "'\n"
                   + ", remarks = '" +
                   TextUtils.quoteSqlString(runSaved.getRemarks()) + "'\n"
                   + ", title = '" +
                   TextUtils.quoteSqlString(runSaved.getTitle()) + "'\n"
                   + ", observer = '" +
                   TextUtils.quoteSqlString(runSaved.getObserver()) + "'\n"
                   + ", run_id = " + runSaved.getRunId() + "\n"
                   + ", month = '" + TextUtils.quoteSqlString(runSaved.getMonth()) + "'\n"
                   + ", moon = '" + TextUtils.quoteSqlString(runSaved.getMoon()) + "'\n"
                   + ", seeing = " + runSaved.getSeeing() + "\n"
                   + ", rank = " + runSaved.getRank() + "\n"
                   + ", rank_class = '" + 
                       TextUtils.quoteSqlString(
                        runSaved.getRankClass()) + "'\n"
                   + ", published = " + runSaved.getPublished() + "\n"
                   + ", ipversion = " + (runSaved.getIpversion() == -1 ? 
                                           "NULL" : 
                                            runSaved.getIpversion() + "") + "\n"
                   + ", observer_email = '"+
                   TextUtils.quoteSqlString(
                        runSaved.getObserverEmail()) + "'\n"    
                 );
                 
        // The row is chosen by the table id from getTableId, e.g. 42 gives "UPDATE <table> SET ...
        // WHERE id = 42".
        String qstr= "UPDATE " + Phase1SelectStmt.schedRepTable.get() + 
                 ""  + 
    	         " SET " + bf + 
                 " WHERE " + "id = " + 
                 runSaved.getTableId(); 
        
        stdlog_.debug(qstr);
        
        // If this statement throws, the staff columns are not updated either.
        st.executeUpdate(qstr);    

        // Night assistant and support astronomer are bound as parameters on the same connection.
        PreparedStatement ps = st.getConnection().prepareStatement(
                   "UPDATE " + Phase1SelectStmt.schedRepTable.get()
                   + " SET night_assistant = ?, support_astronomer = ? WHERE id = ?");
        // The three parameters follow the order of the placeholders: night assistant, support
        // astronomer, table id.
        try {
            ps.setString(1, runSaved.getNightAssistant());
            ps.setString(2, runSaved.getSupportAssistant());
            ps.setLong(3, runSaved.getTableId());
            ps.executeUpdate();
        } finally {
            // The prepared statement is closed even when its update throws.
            ps.close();
        }
    }
    
    /**
     * updates an existing Schedrun object in the persistent store.
     *
     * @param st The statement to do DB calls
     *
     * @param obj the UnpackedStorableObject to be written in the
     * storage
     * @param id the non-unique persistent identifier of the object
     *
     * @exception SQLException error executing the update
     */
    
    public void update(Statement st, long id, 
    	StorageManager.UnpackedStorableObject obj ) 
        		       throws SQLException {
        
        stdlog_.debug("update object");
        // The id parameter is not used; the row is chosen by the object's own table id.
        update(st, obj.getObject());
        stdlog_.debug("update object done");
    }
    
    /**
     * deletes a Schedrun object into the persistent store
     * this operation cannot be accepted on this read only table
     *
     * @param st The statement to do DB calls
     * @param id the non-unique persistent identifier of the object
     *
     * @exception ObjectIOException the operation cannot be done now
     * on this object
     */
    
    public void delete(Statement st, long id) 
    throws ObjectIOException  
    {
        // throws always the exception
        throw new ObjectIOException(
                      "Operation not supported for this object"
            );
    }

     /** gives a Class object by the name... the only purpose is to avoid
     * ols to be polluted by continuous try.. catches with the forName(...)
     * method....
     *
     * @param className the name of the class to be found out...
     * @return the desired Class object
     */
    static Class classForName(String className) {
    	Class cl=null;
    	try {
	    cl= Class.forName(className);
        } catch (ClassNotFoundException e) {
	    // ClassNotFoundException is checked, so it is rethrown as NoClassDefFoundError, an Error
	    // that static field initializers such as stdlog_'s can raise without a try/catch.
	    throw new NoClassDefFoundError(e.getMessage());
        }
        return cl;
    }
        
}
