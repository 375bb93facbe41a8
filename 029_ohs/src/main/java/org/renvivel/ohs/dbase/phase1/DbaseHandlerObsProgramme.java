/*
 * Maps ObsProgramme objects to rows of the programmes table joined with the cycles table, and
 * writes edited programmes back with an SQL UPDATE. Both read methods add a WHERE clause to the
 * shared column list prog_sql and the cycle_join condition, then copy each row into a new object
 * through setProgFields. Config converts between the table ids stored in rows and the unique ids
 * set on objects, in both directions. Inserting, deleting and visitors are not supported, and
 * callers reach the handler through the lazily created static instance.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

public class DbaseHandlerObsProgramme extends DbaseIOHandler
{
	/** the log writer for this class */
	private static Category stdlog_ =  
	Category.getInstance(DbaseHandlerObsProgramme.class);


  /**
   * ONLY ONE instance of this class is required. Note that it can be
   * used to load more than one ObsProgramme.
   */
  private static DbaseHandlerObsProgramme singleton_ = null;

  /** column names */
  public static final String CYCLE_LABEL = "label";
  /**
   * CYCLE_LABEL is the only column taken from the cycles table; the other names are programmes
   * columns, and each one serves as the column in prog_sql, as the ResultSet label in
   * setProgFields and as the SET target in update.
   */
  public static final String CYCLE_ID = "cycle_id";
  public static final String PERIOD = "period";
  public static final String PANEL = "panel";
  public static final String SUBPANEL = "subpanel";
  public static final String OPC_SUBPANEL = "opc_subpanel";
  public static final String NUMBER = "number";
  public static final String ID = "id";
  public static final String TITLE = "title";
  public static final String ATTACHMENTS = "attachments";
  public static final String PROPOSALID = "proposalID";
  public static final String PROPOSALCODE = "proposal_code";
  public static final String POST_ADDRESS = "post_address";
  public static final String EMAIL_ADDRESS = "email_address";
  public static final String INDATE = "date_received";
  public static final String PROCDATE = "date_processed";
  public static final String PRINTED = "printed";
  public static final String IGNORED = "ignored";
  public static final String OBSRUN = "obs_runs_num";
  public static final String KEYPROG = "key_prog";
  public static final String GTO = "gto";

  /**
   * Selects the programme columns and the cycle label from the
   * programmes and cycles tables.
   */
  protected static final String prog_sql = "SELECT DISTINCT " +
      Phase1SelectStmt.programmesTable.get() + "." + ID + "," +
      Phase1SelectStmt.programmesTable.get() + "." + CYCLE_ID + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PERIOD + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PANEL + "," +
      Phase1SelectStmt.programmesTable.get() + "." + SUBPANEL + "," +
      Phase1SelectStmt.programmesTable.get() + "." + OPC_SUBPANEL + "," +
      Phase1SelectStmt.programmesTable.get() + "." + NUMBER + "," +
      Phase1SelectStmt.programmesTable.get() + "." + TITLE + "," +
      Phase1SelectStmt.programmesTable.get() + "." + ATTACHMENTS + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PROPOSALID + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PROPOSALCODE + "," +
      Phase1SelectStmt.programmesTable.get() + "." + POST_ADDRESS + "," +
      Phase1SelectStmt.programmesTable.get() + "." + EMAIL_ADDRESS + "," +
      Phase1SelectStmt.programmesTable.get() + "." + INDATE + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PROCDATE + "," +
      Phase1SelectStmt.programmesTable.get() + "." + PRINTED + "," +
      Phase1SelectStmt.programmesTable.get() + "." + IGNORED + "," +
      Phase1SelectStmt.programmesTable.get() + "." + OBSRUN + "," +
      Phase1SelectStmt.programmesTable.get() + "." + KEYPROG + "," +
      Phase1SelectStmt.programmesTable.get() + "." + GTO + "," +
      Phase1SelectStmt.cyclesTable.get() + "." + CYCLE_LABEL +
      " FROM " +
      Phase1SelectStmt.programmesTable.get() + ", " +
      Phase1SelectStmt.cyclesTable.get() + " ";

  /** join condition between the programmes and the cycles table */
  protected static final String cycle_join = Phase1SelectStmt.programmesTable.get() + "." + CYCLE_ID +
      " = " + Phase1SelectStmt.cyclesTable.get() + ".id ";

  /**
   * Reports ObsProgramme as the class this handler reads and updates.
   */
  public Class getManagedClass() {
    return ObsProgramme.class;
  }

  /** loads the ObsProgramme with the given table id. */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
      throws ObjectIOException, ObjectNotFoundException, SQLException {

    stdlog_.debug("read method: id " + id );

    ResultSet rs_objects = null;
    // newInstance supplies an empty object, which setProgFields fills once a row is found.
    ObsProgramme obj = (ObsProgramme) newInstance();
    StorageManager.UnpackedStorableObject uobj = new StorageManager.UnpackedStorableObject(obj);


    // The id is joined into the text as a plain number; for id 42 the condition reads
    // "<programmes>.id = 42 AND <programmes>.cycle_id = <cycles>.id ", where the table names come
    // from Phase1SelectStmt.
    String sql = this.prog_sql +
        " WHERE " +
            Phase1SelectStmt.programmesTable.get() + "." + ID + " = " + id +
            " AND    " + cycle_join;


    
            stdlog_.debug("sql statement: "+ sql);

    rs_objects = stmt.executeQuery(sql);

    // Only the first row is used, and when there are no rows this method throws
    // ObjectNotFoundException, unlike the multi-object read, which returns an empty array.
    if (rs_objects.next())
    {
            // The object receives the unique id derived from the table id, while setProgFields
            // stores the raw table id separately through setTableId.
            obj.setId(Config.getCfg().tableToUniqueId(id,
            ObsProgramme.class));
            setProgFields(obj, rs_objects);
    }
    else  throw new ObjectNotFoundException ("Object not found in database");

    rs_objects.close();

    return new StorageManager.UnpackedStorableObject(obj);
  }

  /** loads one or more ObsProgramme objects. */
  public StorageManager.UnpackedStorableObject[]  read(Statement stmt, String colConstraint, String clause)
      throws ObjectIOException, ObjectNotFoundException, SQLException
      {
    // A null clause becomes empty so that the text "null" is not joined into the statement; the
    // clause sits after the FROM tables and before WHERE, so it can name further tables.
    if (clause == null)clause = "";
    String sql = "";
    ResultSet rs = null;
    StorageManager.UnpackedStorableObject[] uobj = null;
    ResultSet rs_objects = null;

    //select columns and joins for the obsprogramme

    sql =
            prog_sql +
                    clause +
                    " WHERE " +
                    cycle_join +
                    " AND " + colConstraint;

    // colConstraint follows "AND" unchanged, so it must be a complete SQL condition over the
    // joined tables.
    stdlog_.debug("read method: objs from Select: "+ sql);


    rs = stmt.executeQuery(sql);

    try
    {
      // Rows are gathered in a Vector because the row count is only known once the result set has
      // been read to the end.
      Vector votabl = new Vector();
      while (rs.next())
      {
        ObsProgramme prog = (ObsProgramme)newInstance();
        votabl.addElement(prog);
        // The unique id is derived from the row's own id column, since this path has no id
        // argument.
        prog.setId(Config.getCfg().tableToUniqueId(rs.getInt(ID),
              ObsProgramme.class) );
        stdlog_.debug("prog retrieved:" + rs.getInt(ID));
        setProgFields(prog, rs);

      }

      rs.close();
      // When no rows match, this gives a zero-length array rather than an exception.
      uobj = new StorageManager.UnpackedStorableObject[votabl.size()];
      for (int i = 0; i < votabl.size(); i++)
      {

        ObsProgramme p = (ObsProgramme)votabl.elementAt(i);

        uobj[i] = new StorageManager.UnpackedStorableObject(p);

      }

    }
    catch (SQLException sqe)
    {
      // The trace is printed and the same exception is rethrown, so callers still see the failure.
      sqe.printStackTrace();
      throw sqe;
    }

    return uobj;
  }

  /**
   * Columns are read by label, so the result set must contain every name listed here, as prog_sql
   * provides. Under JDBC rules a SQL NULL reads as 0 from getInt and getLong, as false from
   * getBoolean and as null from getString, so a NULL date becomes new Date(0).
   */
  protected void setProgFields(ObsProgramme obj, ResultSet rs) throws SQLException
  {
    obj.setPeriod(rs.getInt(PERIOD));
    obj.setTableId(rs.getInt(ID));
    obj.setCycle(rs.getInt(CYCLE_ID));
    obj.setCycleLabel(rs.getString(CYCLE_LABEL));
    obj.setPanel(rs.getString(PANEL));
    obj.setSubpanel(rs.getString(SUBPANEL));
    obj.setOpcSubpanel(rs.getInt(OPC_SUBPANEL));
    obj.setNumber(rs.getInt(NUMBER));
    obj.setTitle(rs.getString(TITLE));
    obj.setAttachments(rs.getInt(ATTACHMENTS));
    obj.setProposalID(rs.getString(PROPOSALID));
    obj.setProposalCode(rs.getString(PROPOSALCODE));
    obj.setPostAddr(rs.getString(POST_ADDRESS));
    obj.setEmailAddr(rs.getString(EMAIL_ADDRESS));
    // Both dates are stored as long millisecond counts and wrapped in java.util.Date.
    obj.setInDate(new Date(rs.getLong(INDATE)));
    obj.setProcDate(new Date(rs.getLong(PROCDATE)));
    obj.setIgnored(rs.getBoolean(IGNORED));
    obj.setPrinted(rs.getInt(PRINTED));
    obj.setObsRunsNum(rs.getInt(OBSRUN));
    obj.setKeyprog(rs.getInt(KEYPROG));
    obj.setGto(rs.getInt(GTO));
  }

  /**
   *
   * NOT SUPPORTED.
   */
  public void write(Statement stmt, long id,
      StorageManager.UnpackedStorableObject uobj)
      throws ObjectIOException {
    // Always throws, so this handler never inserts programme rows.
    throw new ObjectIOException("Operation not supported for this object");
  }


  /**
   * Updates the programme contained in the given object.
   *
   */
  public void update(Statement stmt, long id,
      StorageManager.UnpackedStorableObject uobj)
      throws ObjectIOException, SQLException {
    stdlog_.debug("update object");
    // The id argument is not used; the row to change is found from the object's own unique id in
    // the two-argument update.
    update(stmt, uobj.getObject());
    stdlog_.debug("update object done");
  }


  /**
   * Updates this programme only, identified by its table id.
   */
  public void update(Statement stmt, StorableObject obj)
      throws ObjectIOException, SQLException {

    // Any StorableObject other than an ObsProgramme fails here with a ClassCastException.
    ObsProgramme prog = (ObsProgramme)obj;

    String sql = "";

    Config cfg = Config.getCfg();

    // Only the columns named here are written. Number, attachments, post address, the two dates
    // and obs_runs_num keep their stored values. Text values pass through TextUtils.quoteSqlString
    // inside single quotes, and the ignored flag is written as 1 or 0, mirroring getBoolean on
    // read. The WHERE clause uses uniqueToTableId, which reverses the tableToUniqueId conversion
    // done when the object was read.
    sql = "UPDATE " + Phase1SelectStmt.programmesTable.get() + " " +
            "SET " +
            PERIOD + " = " + prog.getPeriod() + ", " +
            CYCLE_ID + " = " + prog.getCycle() + ", " +
            PANEL + " = '" + TextUtils.quoteSqlString(prog.getPanel()) + "', " +
            SUBPANEL + " = '" + TextUtils.quoteSqlString(prog.getSubpanel()) + "', " +
            OPC_SUBPANEL + " = " + prog.getOpcSubpanel() + ", " +
            PROPOSALID + " = '" + TextUtils.quoteSqlString(prog.getProposalID()) + "', " +
            PROPOSALCODE + " = '" + TextUtils.quoteSqlString(prog.getProposalCode()) + "', " +
            EMAIL_ADDRESS + " = '" + TextUtils.quoteSqlString(prog.getEmailAddr()) + "', " +
            TITLE + " = '" + TextUtils.quoteSqlString(prog.getTitle()) + "', " +
            IGNORED + " = " +(prog.getIgnored()?1:0) + ", "+
            PRINTED+ " = " + prog.getPrinted() + ", "+
            GTO + " = " + prog.getGto() + ", " +
            KEYPROG+ " = " + prog.getKeyprog() + " "+
            "WHERE " +
            ID + " = " + cfg.uniqueToTableId(prog.getId()) + "\n\n";

    stdlog_.debug("update object with sql: "+sql);
    // The affected row count is not checked, so an id with no row completes without an error.
    stmt.executeUpdate(sql);
  }

  /**
   * Deleting is NOT SUPPORTED; always throws.
   */
  public void delete(Statement stmt, long id) throws ObjectIOException {
    // Always throws, so programme rows are never removed through this handler.
    throw new ObjectIOException("Operation not supported for this object");
  }

// no summary list.

/**
 * Visitors are not supported; returns null.
 */
  public Object accept(BusinessVisitor visitor, Object obj) {
    return null;
  }

	/**
	 * @return The single instance of this class.
	 */
	public static DbaseHandlerObsProgramme getDbaseHandlerObsProgramme() {
		// The instance is created on the first call and returned by every later call.
		if ( singleton_ == null ) {
      singleton_ = new DbaseHandlerObsProgramme();
	  }
		return singleton_;
	}

}
