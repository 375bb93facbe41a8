/*
 * Maps a ConstraintSet to and from rows of constraint_sets. Read loads the extra constraints
 * through ProcessExtraConstraints, then fills the object from one row, and update calls the same
 * helper after rewriting the row. Outside operations mode, read and update only reach rows whose
 * user_id equals the inherited userId_, and delete always filters on it. Moon distance is stored
 * multiplied by 3600000 and divided back on read. The static database name qualifies only the read
 * query; the other statements use the bare table name.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * This class is responsible for the DBMS I/O for the data model object <CODE>ConstraintSet</CODE>.
 * Its scalar members are mapped to the table <CODE>constraint_sets</CODE>; the extra
 * constraints are handled by <CODE>ProcessExtraConstraints</CODE>.
 */
public class DbaseHandlerCS extends DbaseIOHandler {

  /**
   * Shared by every instance and replaceable through setObrepDbName, so a change affects later
   * reads everywhere.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());



    /**
     * Default constructor
     */
  public DbaseHandlerCS(){

  }
    

  public Class getManagedClass(){
    return ConstraintSet.class;
  }

    
  public StorageManager.UnpackedStorableObject read (Statement s, long id)
      throws ObjectNotFoundException, IOException, SQLException {


        ResultSet rs= null;
        ConstraintSet cs=(ConstraintSet)newInstance();
        StorageManager.UnpackedStorableObject uso=
            new StorageManager.UnpackedStorableObject(cs);
		
            // read extra mandatory constraint 
            ProcessExtraConstraints.read(s,id,cs);


            // id is concatenated as a long, so no quoting is needed here, unlike the string
            // columns in write.
            String sql =
                "SELECT * " +
                "FROM  " + obrepDbName + "..constraint_sets " +
                "WHERE cs_id =" + id;
            // Without this filter, a read outside operations mode could load a constraint set
            // owned by another user.
            if (!Config.getCfg().isInOperationsMode()) {
              sql +=
                  " AND " + obrepDbName + "..constraint_sets.user_id = " + userId_;
            }


            log_.debug("CLASS DbaseHandlerCS - read: sql = " + sql);


            rs = s.executeQuery(sql);


            // The extra constraints were already read into cs before this check, but cs is
            // discarded when the exception is thrown.
            if (!rs.next()) {
              throw new ObjectNotFoundException ("Object not found in database");
            }

            log_.debug("CLASS DbaseHandlerCS - read: Name = "+rs.getString("item_name"));

            // The table id from the row is turned into the unique id that the persistence layer
            // uses for ConstraintSet.
            cs.setId (Config.getCfg().tableToUniqueId (rs.getLong("cs_id"),ConstraintSet.class));
            cs.setName (rs.getString("item_name"));
            // The local_storage_id column holds the clone parent id; write and update store it
            // back as a quoted literal.
            cs.setCloneParentId (rs.getLong("local_storage_id"));
            cs.setOwnerId (rs.getInt("user_id"));
            // An SQL NULL item_description leaves the description unset.
            String description = rs.getString("item_description");
            // A non-null description is trimmed, so padding from fixed-width columns does not
            // reach the object.
            if (description != null) cs.setDescription (description.trim());
            cs.setSeeing         (rs.getFloat( "seeing" )); 
            cs.setSkyTransparency(ConstraintSet.fromDbSkyTransparency( rs.getString("sky_transparency") ) );
            cs.setAirmass( rs.getFloat("airmass"));
            cs.setFractionalLunarIllumination(rs.getFloat("fli"));
            // This is integer division, so the stored value is truncated: 7200000 gives 2, and
            // 5400000 also gives 1.
            cs.setMoonAngularDistance(rs.getInt("moon_distance")/3600000);
            cs.setStrehlRatio(rs.getFloat("strehl_ratio"));
            rs.close();

            return uso;
  }

  public void write (Statement s,
                     long id,
		     StorageManager.UnpackedStorableObject obj) 
       throws SQLException {
        //binding instance
        ConstraintSet cs = (ConstraintSet)obj.getObject();
        log_.debug("CLASS DbaseHandlerCS - write:");

        String instrument = null;
        float ipv = 0;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT instrument,ipversion from obs_descriptions where od_id = "+id);
        ResultSet rs =  s.executeQuery(buf.toString());
        // If several obs_descriptions rows match, the values from the last row are kept, and a
        // negative ipversion is raised to 0.
        while (rs.next()) {
           ipv = rs.getFloat("ipversion");
           instrument =  rs.getString("instrument");
           if (ipv < 0)ipv = 0;
        }
            
        DecimalFormat df = new DecimalFormat("#.#");
        BigDecimal b = new BigDecimal(cs.getSeeing());
 
        // create sql
        StringBuffer sb = new StringBuffer();
        sb.append (id);
        sb.append (",");
        sb.append (cs.getOwnerId());
        sb.append (",");
        sb.append (SqlUtils.sqlEscapedString(cs.getName()));
        sb.append (",");
        sb.append (SqlUtils.sqlEscapedString(cs.getDescription()));
        sb.append (",");
        // The "#.#" pattern keeps at most one decimal, so 1.23 is written as 1.2 and 1.0 as 1;
        // update uses the same pattern.
        sb.append (df.format(cs.getSeeing()));
        sb.append (",");
        sb.append (SqlUtils.sqlEscapedString(SkyTransparency.toDbSkyTransparency(cs.getSkyTransparency())));
        sb.append (",");
        sb.append (cs.getAirmass());
        sb.append (",");
        sb.append (cs.getFractionalLunarIllumination());
        sb.append (",");
        // This is the inverse of the division in read, so 2 is stored as 7200000.
        sb.append (cs.getMoonAngularDistance()*3600000);
        sb.append (",");
        sb.append("'");
        sb.append(cs.getCloneParentId());
        sb.append("'");
        sb.append (",");
        sb.append (cs.getStrehlRatio());

        // The column list must keep the same order as the values appended to sb above.
        String sqlText =
            "INSERT INTO constraint_sets  (cs_id, user_id, item_name, item_description, " + " seeing, sky_transparency, airmass, fli," + " moon_distance, local_storage_id, strehl_ratio " +
            	    
            ") VALUES (" +
                                                                       sb +
                                                                       ")";
        log_.debug("CLASS DbaseHandlerCS - write: sqlText = " + sqlText);
        s.executeUpdate (sqlText);
  }

  /**
   * The statement created here is closed once the write finishes.
   */
  public void write(Connection con,
                    long id,
		    StorageManager.UnpackedStorableObject obj) throws SQLException {
      // The finally block closes the statement whether the insert succeeds or throws.
      Statement s =      con.createStatement ();
      try {
          write(s,id,obj);
      } finally {
          s.close();
      }
  }

  public void update (Statement s,
                             long id,
		             StorageManager.UnpackedStorableObject obj)
       throws SQLException {
    ConstraintSet cs = (ConstraintSet)obj.getObject();
    StringBuffer sb = new StringBuffer();
        
    DecimalFormat df = new DecimalFormat("#.#");
    // create sql
    sb.append("cs_id = ");
    sb.append(id);
    
    // Outside operations mode, the row is reassigned to the current user; in operations mode
    // user_id is left unchanged.
    if (!Config.getCfg().isInOperationsMode()) {
      sb.append(", user_id = ");
      sb.append(userId_);
    }
        
    sb.append(", item_name = ");
    sb.append (SqlUtils.sqlEscapedString(cs.getName()));
    sb.append(", item_description = ");
    sb.append (SqlUtils.sqlEscapedString(cs.getDescription()));
    sb.append(", seeing = ");
    sb.append (df.format(cs.getSeeing()));
    sb.append(", sky_transparency = ");
    sb.append (SqlUtils.sqlEscapedString(SkyTransparency.toDbSkyTransparency(cs.getSkyTransparency())));
    sb.append(", airmass = ");
    sb.append (cs.getAirmass());
    sb.append(", fli = ");
    sb.append (cs.getFractionalLunarIllumination());
    sb.append(", moon_distance = ");
    sb.append (cs.getMoonAngularDistance()*3600000);
    sb.append(", local_storage_id = ");
    sb.append("'");
    sb.append(cs.getCloneParentId());
    sb.append("'");
    sb.append(", strehl_ratio = ");
    sb.append (cs.getStrehlRatio());
   
    String sql = null;
    // The user filter here matches the one in read, so in non-operations mode an update for
    // another user's id changes no rows.
    if (!Config.getCfg().isInOperationsMode()) {
      sql =
          "UPDATE constraint_sets SET " + sb + " WHERE cs_id = " +
          id + " AND user_id = " + userId_;
    } else {
      sql =
          "UPDATE constraint_sets SET " + sb + " WHERE cs_id = " +
          id;
    }


    log_.debug("CLASS DbaseHandlerCS - update: sql = " + sql);

    // The extra constraints are updated only after this statement; if it throws, they are left
    // untouched.
    s.executeUpdate(sql);
    
    // update the extra constraints
    ProcessExtraConstraints.update(s,id,cs);

  }

  /**
   * Deletes data from table constraint_sets in DBMS
   *
   * @param s the database statement
   * @param id the object id
   *
   * @throws SQLException any error on the DBMS operation
   */
  public void delete (Statement s, long id) throws SQLException {

    // Unlike read and update, the user filter is applied here in every mode.
    String sqlText = "DELETE FROM constraint_sets " +
		"WHERE cs_id = " + id + " AND user_id = " + userId_;


    log_.debug("CLASS DbaseHandlerCS - delete: sqlText = " + sqlText);
    s.executeUpdate(sqlText);
  }


    /**
     * the standard log.
     */
    private static Logger log_ = Logger.getLogger(DbaseHandlerCS.class);

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        // Only the qualified table name in read depends on this value.
        obrepDbName = dbName;
    }
}
