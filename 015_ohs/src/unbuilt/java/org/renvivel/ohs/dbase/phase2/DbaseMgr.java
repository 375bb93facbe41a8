package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Storage manager for the phase 2 database. Check-in stores objects in insertionOrder_ order and
 * check-out deletes in the reverse order, so referenced objects exist before the objects that
 * refer to them.
 */
public class DbaseMgr extends DbaseStorageMgr
{

    /*
     * The order of this array decides precedence when storing; deleting
     * uses the reverse order.
     */
    private static final Class[] insertionOrder_ = {
        Target.class, ConstraintSet.class, ObservationBlock.class,
        CalibrationBlock.class, ObservationDescription.class,
        ObservingRun.class
    };


    /**
     * Constructor.  Uses the phase 2 database media.
     */
    public DbaseMgr()
    {
        // All storage and retrieval go through the phase 2 database media.
        super(Media.PHASE2_DB);
    }



    /**
     * Instantiates registry_ with class {@link Phase2HandlerRegistry}
     */
    protected void createRegistry()
    {
        // Called by the base class so that the phase 2 handlers are the ones registered.
        registry_ = new Phase2HandlerRegistry();
    }



    /**
     * Gets a connection for the CalibrationBlock tables.
     */
    protected Connection acquireConnection() throws ObjectIOException,
                                                    SQLException
    {
        // All OB/CB status checks here query obs_blocks, so the connection is taken from the
        // CalibrationBlock configuration.
        return acquireConnection(CalibrationBlock.class);
    }



    /**
     *   Execute a SQL query for a group of objects and make
     *   Summary objects from the results.
     *
     *   @param statement statement used to run the query.
     *   @param summList Vector to store the Summary objects,
     *          one per ResultSet row.
     *   @param cls Class type of object for which summaries
     *          are required.
     *   @param tables unused; the tables are taken from the
     *          configuration for this Class
     *   @param userCondition string of the user condition for
     *          this Class
     *   @param extraCondition string of the extra condition for
     *          this Class
     */
    void addObjectFileEntry(Statement statement, 
                            Vector summList, 
                            Class cls,
                            String tables, 
                            String userCondition, 
                            String extraCondition)
                            throws SQLException
    {
        Config cf = Config.getCfg();

        // The tables argument is overwritten, so the table lists passed by callers have no effect
        // on the query.
        tables = cf.summaryDbaseTables(cls);

        String[] summFields = cf.summaryDbaseColumns(cls);
        // summProperties is indexed in step with summFields, so both configuration arrays must
        // have the same length and order.
        String[] summProperties = cf.folderColumnProperties(cls);

        // Need to show contents of array as a single string, for the 'sql' 
        // line following.
        StringBuffer temp = new StringBuffer();
        // Joins the column names with commas, e.g. {"id","name"} gives "id,name"; with no columns
        // the SELECT list is empty and the query fails.
        for (int i=0; i<summFields.length; i++) {
            temp.append( summFields[i] );
            if (i<summFields.length - 1) {
                temp.append (",");
            }
        }

        String sql = "SELECT DISTINCT " + temp + " FROM " + tables;

        // Operations mode sees all records, everyone else only their own
        if (cf.isOperationsModeId(getUserId()))
        {
            if (extraCondition.length() > 0)
            {
	            sql += " WHERE " + extraCondition;
	        }
        }
        else
        {
	        // userCondition is always used for other users, so it must be a valid non-empty SQL
	        // condition.
	        sql += " WHERE " +  userCondition;

	        if (extraCondition.length() > 0)
	        {
	            sql += " AND " + extraCondition;
	        }
	    } 

        System.out.println("sql = " + sql);

        ResultSet result = statement.executeQuery(sql);

        while (result.next())
        {
            Summary summ = new Summary();

            summ.setObjectClass(cls);

            for (int i=0; i < summFields.length; i++)
            {
                // JDBC columns are 1-based, so column i+1 holds summFields[i].
                Object val = result.getObject(i+1);

                // Any column named "id" or ending in "_id" or ".id" is taken as the key. If a
                // summary has several such columns, the last one decides the Summary id.
                if (summFields[i].equals("id")
                     || summFields[i].endsWith("_id")
                     || summFields[i].endsWith(".id"))
                {
                    // The table id is mapped to a unique id for cls. A null id value throws
                    // NullPointerException here.
                    summ.setId( Config.getCfg().tableToUniqueId(
                           ((Number)val).longValue(), cls )  );
                    // The property holds the mapped unique id, not the raw table id.
                    summ.setPropertyValue( summProperties[i] , new Long(summ.getId()) );
                } else {
                    summ.setPropertyValue( summProperties[i] , val );
                }
            }
            summList.addElement(summ);
        }

        result.close();
    }



    /**
     * Used to check in an item to the database.  Fails if any of the
     * OBs/CBs is already in the database.
     */
    public void checkIn(StorageManager.MultiObjSpec[] specs) throws ObjectIOException
    {
        // Can't be sure that the root(s) will be ordered correctly in 'specs', so we need
        // to fix the order ourselves.

        StorageManager.MultiObjSpec[] newSpecs = new StorageManager.MultiObjSpec[specs.length];
        // idTypes keeps the caller's order, because the duplicate check does not depend on order.
        StorageManager.IdType[] idTypes = new StorageManager.IdType[specs.length];
        int count = 0;

        for (int j=0; j<insertionOrder_.length; j++)
        {
            Class order = insertionOrder_[j];

            for (int i=0; i<specs.length; i++)
            {
                if (order == specs[i].cls)
                {
                    // Specs whose class is not in insertionOrder_ are dropped, which leaves null
                    // entries at the end of newSpecs.
                    newSpecs[count++] = specs[i];
                }
            }
        }

        for (int i=0; i<specs.length; i++)
        {
            StorageManager.IdType idType = new StorageManager.IdType(specs[i].obj.getObject().getId(),
                                       specs[i].cls);
            idTypes[i] =  idType;
        }

        try
        {
            // The duplicate check runs before anything is stored, so a rejected check-in writes
            // nothing.
            ensureNotAlreadyCheckedIn(idTypes);
        }
        catch (SQLException se)
        {
            throw new ObjectIOException(se);
        }

        // Stores in dependency order: targets and constraint sets first, observing runs last.
        multiStore(newSpecs);
    }



    /**
     * Makes sure none of the given OBs/CBs is already in the database.
     *
     * @throws ObjectIOException if the groups are already checked in
     */
    private void ensureNotAlreadyCheckedIn(StorageManager.IdType[] idTypes)
                                          throws ObjectIOException, SQLException
    {
        Connection con = null;
        Statement stmt = null;

        try
        {
            // The statement is closed and the connection released only inside the con != null
            // check, because the statement can only exist once a connection has been acquired.
            con = acquireConnection();
            stmt = con.createStatement();

            // Check all OB/CB's.
            String sql =
                "SELECT status FROM obs_blocks "
                + " WHERE ob_id IN (" + setOfCalBlkIds(idTypes) + ")";

            System.out.println("CLASS DbaseMgr - ensureNotAlreadyCheckedIn: sql = " + sql);
            ResultSet result = stmt.executeQuery(sql);

            // Any matching row means at least one OB/CB is already stored, so the whole check-in
            // is refused.
            if (result.next())
            {
                // A result returned form this query, implies that there is a row
                // in the database with one of the given ids.  Thus, not allowed.

                throw new ObjectIOException("This object is already checked-in!\n" +
                                            "Please use the database browser to ensure that\n" +
                                            " the checked-in items are as you wish them.\n\n" +
                                            "If you have serious problems, contact ESO Support for help");
            }
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                finally
                {
                    releaseConnection(con);
                }
            }
        }
    }



    /**
     * Checks out, after checking to make sure it is allowed.
     */
    public void checkOut(StorageManager.IdType[] idTypes) throws ObjectNotFoundException,
                                                  ObjectIOException
    {
        // Can't be sure that the root(s) will be ordered correctly in 'idTypes', so we need
        // to fix the order ourselves.

        StorageManager.IdType[] newIdTypes = new StorageManager.IdType[idTypes.length];
        int count = 0;

        // reverse order from check in
        for (int j = insertionOrder_.length - 1; j >= 0; j--)
        {
            // Reverse of insertion order, so objects that refer to others are deleted before the
            // objects they refer to.
            Class order = insertionOrder_[j];
            for (int i=0; i<idTypes.length; i++)
            {
                if (order == idTypes[i].objType)
                {
                    System.out.println("CLASS DbaseMgr - checkOut: Will delete: " + idTypes[i]);
                    // Id types whose class is not in insertionOrder_ are skipped, which leaves
                    // null entries at the end of newIdTypes.
                    newIdTypes[count++] = idTypes[i];
                }
            }
        }

        try
        {
            // The status check uses the original array; the deletes below use the reordered one.
            checkStatus(idTypes);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            throw new ObjectIOException(se);
        }

        // Runs only after every OB/CB has passed checkStatus.
        multiDelete(newIdTypes);
    }



    /**
     * Checks to make sure that the status of all OBS and CBS to be checked out
     * is such that they are allowed to be checked out.
     *
     * @throws ObjectNotFoundException if none of the objects is in the database
     * @throws ObjectIOException if an object may no longer be checked out
     */
    private void checkStatus(StorageManager.IdType[] idTypes) throws ObjectNotFoundException,
                                                      ObjectIOException,
                                                      SQLException
    {
        Connection con = null;
        Statement stmt = null;

        try
        {
            con = acquireConnection();
            stmt = con.createStatement();

            String sql =
                "SELECT status FROM obs_blocks "
                + " WHERE ob_id IN (" + setOfCalBlkIds(idTypes) + ")";

            System.out.println("CLASS DbaseMgr - checkStatus: sql = " + sql);
            ResultSet result = stmt.executeQuery(sql);

            // Finding no rows at all counts as not found. If only some of the ids exist, the check
            // still passes.
            if (result.next())
            {
                do
                {
                    String status = result.getString("status");

                    // Only status "D" or "-" allows check-out. A null status is rejected.
                    if (! ("D".equals(status) ||
                           "-".equals(status) ) )
                    {
                        throw new ObjectIOException("This object cannot now be checked out.\n" +
                                                    "It has been passed to the telescope team for execution at a later date.\n" +
                                                    "status = " + status);
                    }
                } while (result.next());
            }
            else
            {
                throw new ObjectNotFoundException("Objects not found in database");
            }
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                finally
                {
                    releaseConnection(con);
                }
            }
        }
    }



    /**
     * Returns a ", " separated list of OB/CB keys, without
     * duplicates
     */
    private String setOfCalBlkIds(StorageManager.IdType[] idTypes)
    {
        // Only OB and CB ids are included. The Hashtable removes duplicates, and the resulting
        // order is unspecified.
        Hashtable calBlkIdsTable = new Hashtable();

        for (int i=0; i<idTypes.length; i++)
        {
            // It is possible to get the same id twice, so we have to uniquely
            // include the ids by putting them in a hashtable
            if ( idTypes[i].objType == CalibrationBlock.class
                 ||
                 idTypes[i].objType == ObservationBlock.class )
            {
                Long id = new Long(idTypes[i].id);
                calBlkIdsTable.put( id, id );
            }
        }

        // The separator is only put between ids, so there is none after the last one.
        StringBuffer str = new StringBuffer();
        Enumeration iter = calBlkIdsTable.keys();

        while (iter.hasMoreElements())
        {
            str.append(iter.nextElement());

            // Gives "1, 2, 3". With no ids the result is the empty string.
            if (iter.hasMoreElements())
            {
                str.append(", ");
            }
        }

        return str.toString();
    }



    /**
     * Shown in logs and debugging output.
     */
    public String toString()
    {
        return "DbaseMgr[rootNode=" + getRoot() + "]";
    }



    /**
     * Class extends from {@link DbaseStorageMgr.HandlerRegistry} to create a
     * registry of retrieve/store handler objects for the phase 2 classes.
     * The initialiseRegistry method registers each handler with its
     * retrieve/store strategies.
     */
    protected static class Phase2HandlerRegistry extends HandlerRegistry
    {
        /**
         * Loads one each of each of the DbaseHandlerXX classes
         */
        protected void initialiseRegistry()
        {
            // The base class handlers are registered first, then the phase 2 handlers.
            super.initialiseRegistry();
            register(new DbaseHandlerCB());
            register(new DbaseHandlerOB());
            register(new DbaseHandlerTG());
            register(new DbaseHandlerOD());
            register(new DbaseHandlerCS());
            register(new DbaseHandlerQueue());
            register(new DbaseHandlerMask());
        }

    }

}
