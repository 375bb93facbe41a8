/*
 * Loads ObTargetConstraintInfo objects, which are read-only, by joining an observation-block table
 * with its target and constraint-set tables. Both read methods build their SQL from getSelectSql
 * and getJoinClause and run it on the caller's Statement. Each row goes through setObFields into a
 * fresh instance, whose id Config turns into a unique id. Write, update and delete always throw,
 * so these objects can only be loaded. Table names are fetched from the select-statement holders
 * each time SQL is built.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;

/**
 * DbaseIOHander for a TargetConstaintInfo object.
 */
public class DbaseHandlerOBTargetConstrainInfo extends DbaseIOHandler
{
    /**
     * Names ObTargetConstraintInfo as the class whose instances this handler builds.
     */
    public Class getManagedClass()
    {
        return ObTargetConstraintInfo.class;
    }

    /**
     * Loads one object by table id by adding an ob_id condition on the block table to the join. A
     * missing row raises ObjectNotFoundException.
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt,long id)
                                throws ObjectNotFoundException,IOException,SQLException
    {

        ResultSet rs = null;

        // The instance is created before the query so that uso wraps the same object that
        // setObFields fills in later; uso is returned after that mutation.
        ObTargetConstraintInfo ob = (ObTargetConstraintInfo)newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(ob);

        String sql = getSelectSql()+
            " WHERE "+getJoinClause()+"\n AND "+Phase1SelectStmt.obsBlocksTable.get()+".ob_id = " +
            id+"\n";

        stdlog_.debug(sql);
        rs = stmt.executeQuery(sql);

        // The join is an inner join, so a block with no matching target or constraint-set row is
        // also reported as not found.
        if(!rs.next())
        {
            throw new ObjectNotFoundException("Object not found in database");
        }

        // Here the unique id is derived from the id argument, not read back from the row.
        ob.setId(Config.getCfg().tableToUniqueId(id,
                                                 ObTargetConstraintInfo.class));
        // Only the first row is mapped; any further rows are ignored.
        setObFields(ob,rs);
        rs.close();

        return uso;
    }

    /**
     * Loads every object that matches a caller-supplied SQL condition, ordered by ob_id. If
     * nothing matches, the result is a zero-length array rather than an exception.
     */
    public StorageManager.UnpackedStorableObject[] read(Statement stmt,String whereClause,
                                         String otherTables)
        throws ObjectIOException,ObjectNotFoundException,SQLException
    {
        // Without this, string concatenation would insert the literal text "null" straight after
        // the FROM list.
        if(otherTables==null)
        {
            otherTables="";
        }

        StorageManager.UnpackedStorableObject[] ob_array=null;
        ObTargetConstraintInfo ob=null;
        ResultSet rs = null;

        String sql = buildSqlQuery(whereClause, otherTables);
        stdlog_.debug(sql);
        rs = stmt.executeQuery(sql);

        try
        {
            // Rows are collected first because their count is only known once the result set is
            // exhausted; the array is sized afterwards.
            Vector ob_vector = new Vector();


            while(rs.next())
            {
                ob = (ObTargetConstraintInfo)newInstance();
                ob_vector.addElement(ob);
                // Unlike the single-id read, the id comes from each row's ob_id column, read as an
                // int.
                ob.setId(Config.getCfg().tableToUniqueId(rs.getInt("ob_id"),
                                                         ObTargetConstraintInfo.class));


                setObFields(ob,rs);
            }
            rs.close();


            ob_array = new StorageManager.UnpackedStorableObject[ob_vector.size()];

            for(int i=0;i<ob_vector.size();i++)
            {
               ob = (ObTargetConstraintInfo)ob_vector.elementAt(i);
               ob_array[i]=new StorageManager.UnpackedStorableObject(ob);
            }
        }
        catch(SQLException e)
        {

            // The trace is printed and the same exception is rethrown, so callers still see the
            // failure.
            e.printStackTrace();
            throw e;
        }

        return ob_array;
    }

    /**
     * Produces: select list, then otherTables, then " WHERE " join " AND " whereClause " ORDER BY
     * <blocks>.ob_id". otherTables is pasted directly after the last FROM table, so it must begin
     * with its own comma (for example ", extra_table"). whereClause must not be empty, or the
     * query ends in a dangling AND.
     */
    private String buildSqlQuery(String whereClause,String otherTables)
    {
          String sql = getSelectSql() +otherTables+" WHERE "+getJoinClause()
            +"\n AND "+whereClause+"\n ORDER BY "+Phase2SelectStmt.obsBlocksTable.get()+
            ".ob_id  ";
        return sql;
    }


    /**
     * Copies one row into the object by column label. The labels are the bare constants below, so
     * each must match an unqualified column name chosen in getSelectSql.
     */
    private void setObFields(ObTargetConstraintInfo ob,ResultSet rs)
              throws  SQLException
    {

        ob.setUserId(rs.getInt(USER_ID));
        ob.setRunId(rs.getInt(RUN_ID));
        ob.setStatus(rs.getString(STATUS));
        ob.setRepeats(rs.getInt(REPEATS));
        ob.setName(rs.getString(ITEM_NAME));
        ob.setUserPriority(rs.getInt(USER_PRIORITY));
        ob.setType(rs.getString(TYPE));
        ob.setCreationDate(rs.getLong(CREATION_DATE));
        ob.setTiId(rs.getLong(TI_ID));
        ob.setDbaseId(rs.getLong(OB_ID));
        ob.setExecutionTime(rs.getInt(EXECUTION_TIME));

        //divide by 15 to get the value in time
        ob.setRa(rs.getInt(RA)/15);
        ob.setDec(rs.getInt(DEC));
        ob.setPropRA(rs.getInt(PROP_RA));
        ob.setPropDec(rs.getInt(PROP_DEC));
        ob.setDiffRA(rs.getFloat(DIFFRA));
        ob.setDiffDec(rs.getFloat(DIFFDEC));
        ob.setAirmass(rs.getFloat(AIRMASS));
        ob.setFractionalLunarIllumination(rs.getFloat(FLI));
        // Integer division truncates: any stored value below 3600000 gives 0, and 7200000 gives 2.
        ob.setMoonAngularDistance(rs.getInt(MOON_DISTANCE) / 3600000);
        ob.setSeeing(rs.getFloat(SEEING));
        ob.setSkyTransparency(rs.getString(SKY_TRANSPARENCY));
        ob.setStrehlRatio(rs.getFloat(STREHL_RATIO));
    }

    /**
     * Writing is refused. This method and delete throw ObjectIOException, and both update
     * overloads throw SQLException, before touching the Statement.
     */
    public void write(Statement stmt,long id,StorageManager.UnpackedStorableObject obj)
                                                throws ObjectIOException
    {
        throw new ObjectIOException("Operation not supported for this object");
    }

    public void update(Statement stmt,StorableObject obj)
                                                 throws SQLException
    {
        throw new SQLException("Operation not supported for this object");
    }

    public void update(Statement stmt,long id,StorageManager.UnpackedStorableObject objSpec)
                                                     throws SQLException
    {
        throw new SQLException("Operation not supported for this object");
    }

    public void delete(Statement stmt,long id)
                                 throws ObjectIOException
    {
        throw new ObjectIOException("Operation not supported for this object");
    }

    /**
     * Builds the SELECT DISTINCT column list and a comma-separated FROM over the three tables.
     * Callers must append the WHERE with the join clause, or the result is a cross product.
     * Columns are qualified by table here but read back by bare label.
     */
    private String getSelectSql()
    {

        String run_sql = "SELECT DISTINCT "+Phase2SelectStmt.obsBlocksTable.get()+"."+OB_ID+
                         ",  "+Phase2SelectStmt.obsBlocksTable.get()+"."+USER_ID+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+RUN_ID+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+REPEATS+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+ITEM_NAME+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+USER_PRIORITY+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+STATUS+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+TYPE+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+CREATION_DATE+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+EXECUTION_TIME+
                         ", "+Phase2SelectStmt.obsBlocksTable.get()+"."+TI_ID+
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+AIRMASS+
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+FLI+
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+MOON_DISTANCE+
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+SEEING +
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+SKY_TRANSPARENCY +
                         ", "+Phase2SelectStmt.constraintSetsTable.get()+"."+STREHL_RATIO+
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+RA+
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+DEC+
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+PROP_RA +
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+PROP_DEC +
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+DIFFRA +
                         ", "+Phase2SelectStmt.targetsTable.get()+"."+DIFFDEC+" \n "+
                         "FROM "+Phase2SelectStmt.obsBlocksTable.get()+
                         ", "+Phase2SelectStmt.targetsTable.get()+
                         ", "+Phase2SelectStmt.constraintSetsTable.get();


        return run_sql;
    }

    /**
     * Matches blocks to constraint sets on cs_id and to targets on tp_id.
     */
    private String getJoinClause()
    {

        String res = Phase2SelectStmt.obsBlocksTable.get()+".cs_id" +
            " "+" = "+Phase2SelectStmt.constraintSetsTable.get()+
            ".cs_id"+" "+ " and " +
            Phase2SelectStmt.obsBlocksTable.get()+".tp_id "+ " = "+
            Phase2SelectStmt.targetsTable.get()+".tp_id ";

        return res;
    }

    /**
     * Column names shared by the select list and setObFields; renaming one changes both the SQL
     * and the row lookup.
     */
    private static final String STREHL_RATIO         = "strehl_ratio";
    private static final String SKY_TRANSPARENCY     = "sky_transparency";
    private static final String SEEING               = "seeing";
    private static final String MOON_DISTANCE        = "moon_distance";
    private static final String FLI                  = "fli";
    private static final String AIRMASS              = "airmass";
    private static final String DIFFDEC              = "diffdec";
    private static final String DIFFRA               = "diffra";
    private static final String PROP_DEC             = "propDec";
    private static final String PROP_RA              = "propRA";
    private static final String DEC                  = "dec";
    private static final String RA                   = "ra";
    private static final String EXECUTION_TIME       = "execution_time";
    private static final String OB_ID                = "ob_id";
    private static final String TI_ID                = "ti_id";
    private static final String CREATION_DATE        = "creation_date";
    private static final String TYPE                 = "type";
    private static final String USER_PRIORITY        = "userPriority";
    private static final String ITEM_NAME            = "item_name";
    private static final String REPEATS              = "repeats";
    private static final String STATUS               = "status";
    private static final String RUN_ID               = "run_id";
    private static final String USER_ID              = "user_id";


    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOBTargetConstrainInfo.class);

}
