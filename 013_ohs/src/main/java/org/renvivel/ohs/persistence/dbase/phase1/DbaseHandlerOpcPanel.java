package org.renvivel.ohs.persistence.dbase.phase1;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
* This IO handler treats OPC panels and subpanels in the
* same way: each panel (e.g. A, B, ...) is read from the referees
* table but is treated as multiple objects. There can be one
* panel object per subpanel.
* The persistent ids combine the integer id of the panel with the
* subpanel id using the function:
* <PRE>
*   persistentPanelId = panelIntId * SKIP_PANEL_FIELD + subpanelId;
* </PRE>
*/
public class DbaseHandlerOpcPanel extends DbaseIOHandler {

  public static final int RADIX=10;
  /**
   * Multiplier that separates the panel number from the subpanel in an id, so subpanels must stay
   * below 100.
   */
  public static final int SKIP_PANEL_FIELD=100;
  /**
   * panelMapping_ and intMapping_ are inverses of each other. A new panel letter must be added to
   * both in the constructor, or ids will not round-trip.
   */
  private Map panelMapping_=new HashMap();
  private Map intMapping_;




    
    private static Logger stdlog_ =
    Logger.getLogger(
        org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.class);

  private static DbaseHandlerOpcPanel singleton_=
          new DbaseHandlerOpcPanel();

  /**
   * Treat this as private. Field name for panel.
   */
  public static final String PANEL                = "panel";

  /**
   * Treat this as private. Field name for cycle_id.
   */
  public static final String CYCLE_ID             = "cycle_id";
  /**
   * Treat this as private. Field name for subpanel.
   */
  public static final String OPC_SUBPANEL             = "opc_subpanel";


  /**
   * Columns are qualified with the referees table name so that joining otherTables does not make
   * them ambiguous.
   */
  protected static final String panel_fields=
          Phase1SelectStmt.refereesTable.get()+"."+PANEL +","+
          Phase1SelectStmt.refereesTable.get()+"."+CYCLE_ID+","+
          Phase1SelectStmt.refereesTable.get()+"."+OPC_SUBPANEL;
  /**
   * DISTINCT collapses the many referee rows that share a panel, cycle and subpanel into one panel
   * row.
   */
  protected static final String panel_select_sql=
          "SELECT DISTINCT "+panel_fields;
  protected static final String panel_sql=
          panel_select_sql+" FROM "+Phase1SelectStmt.refereesTable.get();



  public DbaseHandlerOpcPanel() {
      panelMapping_.put(new Integer(1),"A");
      panelMapping_.put(new Integer(2),"B");
      panelMapping_.put(new Integer(3),"C");
      panelMapping_.put(new Integer(4),"D");
      panelMapping_.put(new Integer(5),"E");
      panelMapping_.put(new Integer(6),"F");
      panelMapping_.put(new Integer(7),"G");
      panelMapping_.put(new Integer(8),"H");
      intMapping_=new HashMap();
      intMapping_.put("A", new Integer(1));
      intMapping_.put("B", new Integer(2));
      intMapping_.put("C", new Integer(3));
      intMapping_.put("D", new Integer(4));
      intMapping_.put("E", new Integer(5));
      intMapping_.put("F", new Integer(6));
      intMapping_.put("G", new Integer(7));
      intMapping_.put("H", new Integer(8));
  }


  /**
   *Reads a Panel based on the id .
   *A Panel is retrieved depending on the value of the "distinct" primary
   *key of the referees table which is a combination of an id generated
   *based on constant SKIP_PANEL_FIELD and then we add the OPC_SUBPANEL column.
   *This panel object is then populated with values in the fields of the record
   *and returned.
   *@param The statement of type Statement.
   *@param The long id of the opcpanel object to be retrieved.
   *@return An Unpacked Storable Object.
   *@exception ObjectIOException.
   *@exception ObjectNotFoundException
   *@exception SQLException
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.
   */
  public UnpackedStorableObject read(Statement stmt, long objId) throws
          ObjectIOException, ObjectNotFoundException, SQLException {


       // Create the OpcPanel object:
      OpcPanel panel=(OpcPanel)newInstance();

      String panelChar =  panelFromId(objId);
      int subpanel = subpanelFromId(objId);

      // Rows may differ only by cycle_id; only the first row returned is used.
      String sql=panel_sql+ " WHERE "+PANEL+" = '"+panelChar+"'"+
              " AND " + OPC_SUBPANEL + " = " + subpanel;

      ResultSet rs=stmt.executeQuery(sql);

      if (rs.next()) {
          setOpcPanelFields(panel, rs);
      } else {
          throw new ObjectNotFoundException("Object not found in database");
      }
       rs.close();
      UnpackedStorableObject uso =new UnpackedStorableObject(panel);
      return uso;
    }

  /**
   * Retrieves an array of OpcPanel objects using a given select statement.
   * The OpcPanel object(s) are populated with objects retrieved from the database
   * and returned as an array.
   * <P>
   * The id of each returned OpcPanel object is built from its panel
   * and subpanel (see description of class).
   * <P>
   * @param stmt the database statement used for the sql statement.
   * @param WhereClause is the where clause for the select statement of type String.
   * @param otherTables string, optional (can be null)
   *        string consisting of comma separated list of tables
   *        preceeded by comma. e.g. ",OPC_REFEREES" for
   *        joining the OPC_REFEREES table
   * @exception ObjectIOException.
   * @exception ObjectNotFoundException.
   * @exception SQLException.
   * @return An array of Unpacked Storage objects.
   */
  public UnpackedStorableObject[] read(Statement stmt, String whereClause,
                                       String otherTables) throws
          ObjectIOException, ObjectNotFoundException, SQLException {

      UnpackedStorableObject[] panel_array = null;
      OpcPanel panel = null;

      if (otherTables == null) {
          otherTables = "";
      }

      // otherTables is appended right after the referees table, so it must begin with a comma.
      // Null is treated as no extra tables.
      String sql = panel_sql + otherTables + " WHERE "  + whereClause;

      stdlog_.debug("read with whereClause SELECT: " + sql);

      ResultSet rs = stmt.executeQuery(sql);

      try {
          Vector panel_vector = new Vector();
          while (rs.next()) {
              panel = (OpcPanel) newInstance();
              // The panel is queued before its fields are set. An SQLException anywhere in the
              // loop is passed to the caller rather than giving a partial array.
              panel_vector.addElement(panel);
              setOpcPanelFields(panel, rs);
              stdlog_.debug(panel.getPanel() + " panel data  " +
                                 panel.getOpcSubpanel());

              // The id is not stored in the table. It is derived from panel and subpanel, then
              // turned into a unique id for the OpcPanel class.
              long panelId = convertPanelDataToId(panel.getPanel(),
                                                  panel.getOpcSubpanel());
              stdlog_.debug(Config.getCfg().
                               tableToUniqueId(panelId,
                              OpcPanel.class) +
                                                  " panel " + panelId);
              panel.setId(Config.getCfg().
                          tableToUniqueId(panelId,
                          OpcPanel.class));
          }
          rs.close();
          panel_array = new UnpackedStorableObject[panel_vector.size()];
          for (int i = 0; i < panel_vector.size(); i++) {
              panel = (OpcPanel) panel_vector.elementAt(i);
              panel_array[i] = new UnpackedStorableObject(panel);
          }

      } catch (SQLException e) {
          e.printStackTrace();
          try {
              rs.close();
          } catch (SQLException closeError) {
              stdlog_.debug("closing result set failed: " + closeError.getMessage());
          }
          throw e;
      }
      return panel_array;
  }


  /*
   *Writes an Object into the database.it is currently
   *not being used for the phase1 system, a dummy
   *method has been written.
   *@param The Statement of type stmt.
   *@param The object with the associated id.
   *@param The long id of the opcpanel object to be written.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.
   */
  public void write(Statement stmt, long id,  UnpackedStorableObject obj) throws
          ObjectIOException {
  }

  /**
   *Updates values of an Object into the database.
   *Currently does nothing.
   *@param The Statement of type stmt.
   *@param The long id of the objectd to be updated, based on
   *distinct primary id of opc referees table.
   *@param The Unpacked Storage object obj to be updated.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.
   */
  public void update(Statement stmt, long id,  UnpackedStorableObject obj) throws
          ObjectIOException  {
          }
  /**
   *Deletes an Object from the database.
   *Currently does nothing.
   *@param The Statement of type stmt.
   *@param The long id of the objectd to be deleted.
   *@exception ObjectIOException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.
   */
  public void delete(Statement stmt, long id) throws
          ObjectIOException  {
          }




  /**
   *Sets the opcpanel fields.
   *This retrieves panel, cycle id and opc sub panel.
   *@param the opcpanel object opcPanel
   *@param The result set rs
   *@exception SQLException.
   *@see org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerOpcPanel.
   */
   protected void setOpcPanelFields(OpcPanel panel, ResultSet rs) throws
          SQLException {
     panel.setPanel(rs.getString(PANEL));
     panel.setCycleId(rs.getInt(CYCLE_ID));
     panel.setOpcSubpanel(rs.getInt(OPC_SUBPANEL));
  }





  /**
   * Retrieves the panel character using the object id.
   * @param objId The long id .
   * @return String panel.A B C D E F G H...
   */

  private String panelFromId(long objId){
      BigInteger skip = BigInteger.valueOf(SKIP_PANEL_FIELD);
      // Integer division recovers the panel number, e.g. id 305 / 100 = 3, which maps to "C". A
      // quotient outside 1..8 has no entry in panelMapping_, so the result is null.
      int panelId = BigInteger.valueOf(objId).divide(skip).intValue();
      String panel = (String)panelMapping_.get(new Integer(panelId));
      return panel;
  }




  /**
   * Retrieves the subpanel number using the objectId.
   * @param objId The long id .
   * @return int subpanel .
   */
  private int subpanelFromId(long objId){
     BigInteger skip = BigInteger.valueOf(SKIP_PANEL_FIELD);
     // The remainder is the subpanel, e.g. 305 % 100 = 5. This only round-trips for subpanels
     // 0..99; a larger subpanel would have spilled into the panel part when the id was built.
     int subpanel = BigInteger.valueOf(objId).remainder(skip).intValue();
     return subpanel;
  }

  /**
   * Builds the object id from the panel character and subpanel number;
   * -1 if the panel is unknown.
   */
private long convertPanelDataToId(String panel,int opcSubpanel){
      // Stays -1 when the panel string is null or not one of A..H, since intMapping_ has no entry
      // for it.
      long objId=-1L;
      Integer panelId=(Integer)intMapping_.get(panel);
      if (panelId !=null){
     // Example: panel "C" (3) with subpanel 5 gives 3 * 100 + 5 = 305. This is the inverse of
     // panelFromId and subpanelFromId.
     objId = (panelId.intValue()*SKIP_PANEL_FIELD) + opcSubpanel;
     }
      return objId;
  }



  /**
   * Gets the object class this IO handler processes.
   * @return The class.
   */
  public Class getManagedClass() {
    return OpcPanel.class;
  }

  



}
