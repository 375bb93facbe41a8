package org.renvivel.ohs.dbase.phase1;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * The class DbaseHandlerOpcPanel handles read-only access to the panel data in the referees table.
 * 
 * 
 */
public class DbaseHandlerOpcPanel extends DbaseIOHandler {

  // a uniqueId will be constructed using :
  // panel [A..H] : panel number * SKIP_PANEL_FIELD + opc_subpanel number.
  public static final int RADIX = 10;
  /**
   * The id is the panel number times this value plus the subpanel. For example, panel C with
   * subpanel 7 gives 307. A subpanel of 100 or more would spill into the panel number.
   */
  public static final int SKIP_PANEL_FIELD = 100;

  private Map panelMapping_;
  private Map intMapping_;

  private static Category stdlog_ = Category.getInstance(DbaseHandlerOpcPanel.class);

  /* shared instance */
  private static DbaseHandlerOpcPanel singleton_ = new DbaseHandlerOpcPanel();

  /**
   * The two maps must stay exact inverses, since ids are built with one and split with the other.
   */
  public DbaseHandlerOpcPanel() {
    // a uniqueId will be constructed using :
    // (panel [A..H] mapped to 1[A]...8[H]) * 100 + opc_subpanel number
    panelMapping_ = new HashMap();
    panelMapping_.put(new Integer(1), "A");
    panelMapping_.put(new Integer(2), "B");
    panelMapping_.put(new Integer(3), "C");
    panelMapping_.put(new Integer(4), "D");
    panelMapping_.put(new Integer(5), "E");
    panelMapping_.put(new Integer(6), "F");
    panelMapping_.put(new Integer(7), "G");
    panelMapping_.put(new Integer(8), "H");

    intMapping_ = new HashMap();
    intMapping_.put("A", new Integer(1));
    intMapping_.put("B", new Integer(2));
    intMapping_.put("C", new Integer(3));
    intMapping_.put("D", new Integer(4));
    intMapping_.put("E", new Integer(5));
    intMapping_.put("F", new Integer(6));
    intMapping_.put("G", new Integer(7));
    intMapping_.put("H", new Integer(8));
  }

  // Get the managed class:
  public Class getManagedClass() {
    return OpcPanel.class;
  }

  // ---------- READ methods ----------

  // read using ID:

  public UnpackedStorableObject read(Statement dbconn, long id) throws ObjectIOException, ObjectNotFoundException, SQLException {

    OpcPanel opcPanel = (OpcPanel) newInstance();

    // split id into panel + opc subpanel
    String panel = panelFromId(id);
    // With the example 307, panel is C and subpanel is 7. A panel number outside 1 to 8 gives a
    // null panel, and the query then compares against the text null.
    int opcSubpanel = subpanelFromId(id);

    // Create the SQL text selecting the panel and subpanel:
    String sqlText = panel_sql + " WHERE " + PANEL + " = '" + panel + "'" + " AND " + OPC_SUBPANEL + " = " + opcSubpanel;

    // Execute the now constructed (read) query:
    ResultSet result = dbconn.executeQuery(sqlText);

    // Check if we got a result, if ResultSet.next() returns true:
    boolean gotIt = result.next();

    // Only the first row is used. Since DISTINCT includes cycle_id, one panel and subpanel can
    // match several rows.
    if (!gotIt)
      throw (new ObjectNotFoundException("Object not found in database"));

    setOpcPanelFields(opcPanel, result);

    // Clean up the result set of the query
    result.close();

    // Wrap the OpcPanel object into an UnpackedStorableObject
    return new UnpackedStorableObject(opcPanel);
  }

  // read using a whereclause and possibly additional comment:

  public UnpackedStorableObject[] read(Statement dbconn, String whereClause, String comment) throws ObjectIOException, ObjectNotFoundException, SQLException {

    UnpackedStorableObject[] arrayOpcPanel_object = null;
    Object o = null;

    // A null comment becomes empty so the text null is not added to the query.
    if (comment == null)
      comment = new String();
    // Now execute the SQL Query:

    String query = panel_sql + comment + " WHERE " + whereClause;
    stdlog_.debug("read with whereClause SELECT: " + query);

    ResultSet result = dbconn.executeQuery(query);

    try {
      Vector vecOpcPanel = new Vector();

      while (result.next()) {
        OpcPanel opcPanel = (OpcPanel) newInstance();
        vecOpcPanel.addElement(opcPanel);

        setOpcPanelFields(opcPanel, result);
        stdlog_.debug(opcPanel.getPanel() + " panel data  " + opcPanel.getOpcSubpanel());
        // The referees table gives no single id column, so the id is built from the panel letter
        // and subpanel. An unknown letter yields -1.
        long panelId = convertPanelDataToId(opcPanel.getPanel(), opcPanel.getOpcSubpanel());
        stdlog_.debug(Config.getCfg().tableToUniqueId(panelId, OpcPanel.class) + " panel " + panelId);
        opcPanel.setId(Config.getCfg().tableToUniqueId(panelId, OpcPanel.class));
      }
      // Clean up the result set of the query

      result.close();

      // Pack the vector of OpcPanel objects into the required array of
      // UnpackedStorableObjects:

      arrayOpcPanel_object = new UnpackedStorableObject[vecOpcPanel.size()];

      for (int i = 0; i < vecOpcPanel.size(); i++) {
        OpcPanel opcPanel = (OpcPanel) vecOpcPanel.elementAt(i);
        arrayOpcPanel_object[i] = new UnpackedStorableObject(opcPanel);
      }
    } catch (SQLException e) {
      // An SQLException while reading rows closes the result set and is passed to the caller.
      try {
        result.close();
      } catch (SQLException closeError) {
        stdlog_.debug("closing result set failed: " + closeError.getMessage());
      }
      throw e;
    }

    return arrayOpcPanel_object;
  }

  // ---------- WRITE methods ----------

  public void write(Statement dbconn, long id, UnpackedStorableObject object) throws ObjectIOException {
    // not implemented
  }

  // ---------- UPDATE methods ----------

  public void update(Statement dbconn, long id, UnpackedStorableObject object) throws ObjectIOException {
    // not implemented
  }

  // ---------- DELETE methods ----------

  public void delete(Statement dbconn, long id) throws ObjectIOException {
    // not implemented
  }

  // ---------- INTERNAL METHODS ----------

  public final static String PANEL = "panel";
  public final static String CYCLE_ID = "cycle_id";
  public final static String OPC_SUBPANEL = "opc_subpanel";

  protected final static String panel_fields = Phase1SelectStmt.refereesTable.get() + "." + PANEL + ","
      + Phase1SelectStmt.refereesTable.get() + "." + CYCLE_ID + ","
      + Phase1SelectStmt.refereesTable.get() + "." + OPC_SUBPANEL;

  /**
   * DISTINCT merges the referee rows that share a panel, cycle and subpanel into one panel row.
   */
  protected final static String panel_select_sql = "SELECT DISTINCT " + panel_fields;

  protected final static String panel_sql = panel_select_sql + " FROM " + Phase1SelectStmt.refereesTable.get();

  // Set the panel fields from a result set:

  protected void setOpcPanelFields(OpcPanel opcPanel, ResultSet result) throws SQLException {
    opcPanel.setPanel(result.getString(PANEL));
    opcPanel.setCycleId(result.getInt(CYCLE_ID));
    opcPanel.setOpcSubpanel(result.getInt(OPC_SUBPANEL));
  }

  private String panelFromId(long id) {
    BigInteger bigRadix = BigInteger.valueOf(SKIP_PANEL_FIELD);
    BigInteger bigId = BigInteger.valueOf(id);
    // For example, 307 divided by 100 gives panel number 3.
    int panelNr = bigId.divide(bigRadix).intValue();
    return (String) panelMapping_.get(new Integer(panelNr));
  }

  private int subpanelFromId(long id) {
    BigInteger bigRadix = BigInteger.valueOf(SKIP_PANEL_FIELD);
    BigInteger bigId = BigInteger.valueOf(id);
    int subpanelNr = bigId.remainder(bigRadix).intValue();
    return subpanelNr;
  }

  private long convertPanelDataToId(String pan, int subpan) {
    Integer panNr = (Integer) intMapping_.get(pan);
    long uniqueId = -1;
    // A null or unknown panel letter leaves the id at -1.
    if (panNr != null)
      uniqueId = panNr.intValue() * SKIP_PANEL_FIELD + subpan;
    return uniqueId;
  }

}
