package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseHandlerBaseTG;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Database handler for Target objects
 *
 */
public class DbaseHandlerTG extends DbaseHandlerBaseTG {

    private static Class targetClass=null;
    private static Category stdlog_ = Category.getInstance(DbaseHandlerTG.class);

    private static String obrepDbName = 
             Config.getCfg().getDbName(ObservationBlock.getSuffix());


    public DbaseHandlerTG() {
        //Do nothing specific
    }

    /**
     * Returns the class of object supported by this database handler.
     * @return the class of object supported by this database handler.
     */
    public Class getManagedClass() {
        // The cached class is loaded on first use. Concurrent callers may each load it, and they
        // get the same Class.
        return (targetClass == null) ?
               (targetClass = loadClass("org.renvivel.ohs.dfs.Target"))
               : targetClass;
    }

    /** Reads a target from the database into an UnpackedStorableObject.
     * @param stm - the Statement instance.
     * @param id  - The id of the entity in the TargetPackage table.
     * @throws ObjectNotFoundException - if the package requested does not 
     *                                   exist in the database or if it 
     *                                   is not the owner of this package.
     * @throws IOException - if a stream error occurs.
     * @return an UnpackedStorableObject containing the data stored in the 
     *                 database.
     */
    public StorageManager.UnpackedStorableObject  read(Statement stm, 
                                       long id) 
                throws ObjectNotFoundException, 
                       IOException, SQLException {

        StorageManager.UnpackedStorableObject unpObj = null;
        Target target = (Target) newInstance();
        unpObj  = new StorageManager.UnpackedStorableObject(target);

        ResultSet result = null;

        //Query statement
        String query = "SELECT * FROM "  +  obrepDbName + "..target_packages"+
            " WHERE tp_id = " + id; 


        // Outside operations mode the row must also belong to the current user. A row owned by
        // someone else gives an empty result and therefore ObjectNotFoundException.
        if (!Config.getCfg().isOperationsModeId(userId_)) {
            query += " AND " + obrepDbName + "..target_packages.user_id=" + userId_ ;
        }


        stdlog_.debug("sql = " + query);
        result = stm.executeQuery(query);

        // Only the first matching row is read, and tp_id is expected to select at most one.
        if (result.next() == false) {
            throw new ObjectNotFoundException("Object not found in database");
        }

            target.setOwnerId( result.getInt("user_id"));

        // The table key tp_id is turned into a unique id through the managed class. The class is
        // loaded lazily here in the same way as in getManagedClass.
        target.setId(Config.getCfg().tableToUniqueId(result.getLong("tp_id"),
                (targetClass == null) ?
                (targetClass = loadClass("org.renvivel.ohs.dfs.Target"))
                : targetClass));

            target.setName(result.getString("item_name"));

            // ra is stored in the database multiplied by 15
            target.setRA(result.getInt("ra") / 15);

            target.setDeclination(result.getInt("dec"));

            // trim is called on equinox, comments and obj_class, so a NULL in any of these columns
            // causes a NullPointerException.
            target.setEquinox(result.getString("equinox").trim());

            target.setPropRA(result.getFloat("propRA"));

            target.setProperDeclination(result.getFloat("propDec"));

            target.setMag(result.getInt("mag"));

            target.setUserComments(result.getString("comments").trim());

            target.setColor(result.getFloat("color"));

            target.setDiffRA(result.getFloat("diffra"));

            target.setDiffDec(result.getFloat("diffdec"));

            // Epoch is read as a string and parsed, so a NULL or non-numeric value fails here.
            target.setEpoch(new Float(result.getString("epoch")));

            target.setObjectClass(result.getString("obj_class").trim());

            target.setCloneParentId(result.getLong("local_storage_id"));

       
        // The result set is closed only on the success path. When no row is found, or when a
        // column conversion fails, it stays open until the statement is closed.
        result.close();
        return unpObj;

    }

    /**
     * Write method for inserting a Target into the database.
     * @param stm - the java.sql.Statement instance
     * used to write the Target object to the database.
     * @param obj - the Target object to be written to the 
     * database.
     * @throws SQLException - if a  database access error occurs
     */

    public void write(Statement stm, long id, 
                      StorageManager.UnpackedStorableObject obj) 
                throws SQLException {

        Target target = (Target) obj.getObject();


        StringBuffer values = new StringBuffer();

        //Append values to query string buffer
        values.append(id + ",");
        values.append(target.getOwnerId() + ",");
        values.append(SqlUtils.sqlEscapedString(target.getName())      + ",");
        // This is the inverse of the divide in read. An RA of 100 goes into the column as 1500 and
        // reads back as 100.
        values.append(target.getRA() * 15                     + ",");
        values.append(target.getDeclination()                 + ",");

       
        values.append(SqlUtils.sqlEscapedString(target.getEquinox())   + ",");
        values.append(target.getPropRA()                      + ",");
        values.append(target.getProperDeclination()           + ",");
        values.append(target.getMag()                         + ",");

        values.append(SqlUtils.sqlEscapedString(target.getUserComments()) + ",");

        values.append(target.getColor()                  + ",");
        values.append(target.getDiffRA()                 + ",");
        values.append(target.getDiffDec()                + ",");
        values.append(target.getEpoch()                  + ",");
        values.append(SqlUtils.sqlEscapedString(target.getObjectClass())    + ",");
        // The clone parent id is written as a quoted literal, unlike the other numeric columns.
        values.append( "'" + target.getCloneParentId() + "'");

        // The column list must stay in the same order as the values appended above.
        String query = new StringBuffer("INSERT INTO target_packages " +
                "(tp_id, user_id, item_name, ra, dec, equinox, " + 
                " propRA, propDec, mag, comments, color, " + 
                " diffra, diffdec, epoch, obj_class, " + 
                " local_storage_id) " +
                "VALUES (").append(values).append(")").toString();

        stdlog_.debug(query);
        stm.executeUpdate(query);
    }

    /**
     * Write method for inserting a Target into the database.
     * @param conn - the java.sql.Connection instance used to write the
     * Target object to the database.
     * @param obj - the Target object to be written to the database.
     * @throws SQLException - if a database access error occurs.
     */
    public void write(Connection conn, long id, 
                      StorageManager.UnpackedStorableObject obj) 
                throws SQLException {

        // The statement is created here and closed once the write is done.
        Statement stm = conn.createStatement();

        try {
            write(stm, id, obj);
        } finally {
            stm.close();
        }
    }



    /** Updates data stored in a UnpackedStorableObject.
     * @param id  - the id which identifies the database entry.
     * @param stm - the Statement instance.
     * @throws SQLException - if there are database access problems.
     */

    public void update(Statement stm, long id, 
                       StorageManager.UnpackedStorableObject obj) 
                throws SQLException {

        Target target = (Target) obj.getObject();


        StringBuffer sql = new StringBuffer();

        // tp_id is set to the same id used in the WHERE clause, so the key does not change.
        sql.append("tp_id = "         + id);
        // Outside operations mode the SET clause also reassigns user_id to the current user. The
        // WHERE clause below then limits the update to rows that user already owns.
        if (!Config.getCfg().isOperationsModeId(userId_)) {
            sql.append(", user_id = "     + userId_);
        }

        sql.append(", item_name = "    + SqlUtils.sqlEscapedString(target.getName()));

        sql.append(", ra = "           + target.getRA() * 15);

        sql.append(", dec = "          + target.getDeclination());


        sql.append(", equinox = "      +
                   SqlUtils.sqlEscapedString(target.getEquinox()));

        sql.append(", propRA = "       + target.getPropRA());
        sql.append(", propDec = "      + target.getProperDeclination());
        sql.append(", mag = "          + target.getMag());

        sql.append(", comments = "     + 
                SqlUtils.sqlEscapedString(target.getUserComments()));

        sql.append(", color = "        + target.getColor());
        sql.append(", diffra = "       + target.getDiffRA());
        sql.append(", diffdec = "      + target.getDiffDec());
        sql.append(", epoch = "        + target.getEpoch());

        sql.append(", obj_class = "    + SqlUtils.sqlEscapedString(target.getObjectClass()));
        sql.append(", local_storage_id = " + "'" +target.getCloneParentId() + "'");


        String query;

        // In operations mode, rows of any owner can be updated by tp_id alone.
        if (!Config.getCfg().isOperationsModeId(userId_)) {
            query = new StringBuffer("UPDATE target_packages " +
                "SET ").append(sql).append(" WHERE tp_id = ").append(id).append(" AND user_id = ").
                append(userId_).toString();
        }else {

            query = new StringBuffer("UPDATE target_packages " +
                "SET ").append(sql).append(" WHERE tp_id = ").append(id).toString();

        }
        stdlog_.debug(query);
        stm.executeUpdate(query);
    }


    /**
     * Deletes an entity from the TargetPackage database identified by id.
     * @param id - the id which identifies the database entity.
     * @param stm   - the Statement instance.
     */
    public void delete(Statement stm, long id) throws SQLException {

        // Deletion always requires user_id to match, including in operations mode. A row owned by
        // another user is left in place and no error is raised.
        String query = new StringBuffer("DELETE FROM target_packages " +
         "WHERE tp_id = ").append(id).append(" AND user_id = ").
        append(userId_).toString();


            stdlog_.debug(query);
        stm.executeUpdate(query);

    }


    private static Class loadClass(String className) {


        Class classObj = null;
        try {
            classObj = Class.forName(className);

        } catch (ClassNotFoundException ex) {
            // A missing Target class is treated as a fatal linkage error and not as a checked
            // exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return classObj;

    }

}
