/*
 * Stores and removes groups of phase-2 objects (targets, constraint sets, observation and
 * calibration blocks, observation descriptions, observing runs) in the phase-2 database medium. It
 * also builds browser summaries from configured summary tables. checkIn sorts the supplied specs
 * into a fixed dependency order and validates the owning observing run: its mode, its period, that
 * the block is not yet in obs_blocks, and optionally its instrument package version. Only then
 * does it call multiStore. checkOut sorts in the reverse order, requires every matching obs_blocks
 * status to allow removal, and only then calls multiDelete. The enforce flag and the
 * acceptable-period array are the instance state that changes how check-in validates.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseStorageMgr;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class DbaseMgr extends DbaseStorageMgr
{
    /**
     * Shared logger used mainly to trace the generated SQL.
     */
    private static Category stdlog_ = 
    Category.getInstance(DbaseMgr.class); 
    
    /**
     * When true, checkIn rejects objects whose observation description IP version differs from the
     * observing run's; when false, that comparison is skipped.
     */
    private boolean enforceObsRunIPVersionOnCheckIn = true;
    /**
     * Null or empty means every period is accepted; otherwise an observing run's period must equal
     * one of these values.
     */
    private int[] acceptablePeriods = null;

    /** our ordering for insertion */
    private static final Class[] insertionOrder_ = 
    {  
        Target.class
        ,ConstraintSet.class
        ,ObservationBlock.class
        , CalibrationBlock.class
        ,ObservationDescription.class
        ,ObservingRun.class
    };


    /**
     * Binds this manager to the phase-2 database medium.
     */
    public DbaseMgr()
    {
        super( Media.PHASE2_DB);

    }//~constructor

    public void setEnforceIPVersionCheck( boolean enforce)
    {
        enforceObsRunIPVersionOnCheckIn = enforce;
    }
    
    public boolean getEnforceIPVersionCheck()
    {
        return enforceObsRunIPVersionOnCheckIn;
    }

    /**
     * Installs the phase-2 registry so the handlers it registers are the ones this manager uses.
     */
    protected void createRegistry()
    {
        super.registry_ = new Phase2HandlerRegistry();
    }
    

    /**
     * All obs_blocks queries here obtain their connection through the CalibrationBlock class.
     */
    protected Connection acquireConnection()
    throws ObjectIOException, SQLException
    {
        return super.acquireConnection( CalibrationBlock.class);
    }


    /**
     * adds a browser compatible summary containing values for the object
     * keys to the given vector, one per result row.
     */
    void addObjectFileEntry( 
        java.sql.Statement queryStatement
        , Vector v
        , Class objClass
        , String groupClause
        , String blockClause
        , String generalClause
    ) throws SQLException
    {

        String table;
        String[] columns;
        String[] columnPropertyNames;
        StringBuffer buff;
        String sql;
        java.sql.ResultSet rs;
        columnPropertyNames = null;

        // build the query clause
        Config cfg = Config.getCfg();
        // The three configured values are used in parallel: column i is read from the table and
        // stored under property name i, so both arrays must have the same length and order.
        table = cfg.summaryDbaseTables( objClass);
        columnPropertyNames = cfg.folderColumnProperties( objClass);
        columns =  cfg.summaryDbaseColumns( objClass);
        buff = new StringBuffer();
        // Joins the columns with commas and no trailing separator, e.g. {"id","name"} becomes
        // "id,name".
        for( int i = 0; i < columns.length; i++)
        {
            buff.append( columns[i] );
            if( i < columns.length-1)
            {
                buff.append( ","); // add a separator
            }
        }

        // build up the query
        sql = "SELECT DISTINCT " + buff + " FROM " + table;

        // are we an Operations Mode User
        if( cfg.isOperationsModeId( getUserId()))
        {
            // Operations-mode users are not restricted by group; they get a WHERE only if a
            // general clause is given, otherwise every distinct row.
            if( generalClause.length() > 0)
            {
                sql += " WHERE " + generalClause;
            }

        }// if operations mode ELSE
        else
        {
            // Other users are always limited by the group clause, and a non-empty general clause
            // is ANDed on, e.g. "WHERE g AND x".
            sql += " WHERE " + groupClause;
            if( generalClause.length() > 0)
            {
                sql += " AND " + generalClause;
            }
        }

        stdlog_.debug( "sql = " + sql);

        // select the relevant data
        rs = queryStatement.executeQuery( sql);

        // process the results
        while( rs.next() )
        {
            Summary summary = new Summary();
            Object val = null;

            // set the object class for this result
            summary.setObjectClass( objClass);

            // do for each column now
            for( int i = 0; i < columns.length; i++)
            {
                // get the value from this column
                val = rs.getObject( i+1);

                // A column counts as an id if it is named "id" or ends in "_id" or ".id"; its
                // value must be numeric or the cast fails.
                if ( columns[i].equals( "id") ||
                     columns[i].endsWith("_id") ||
                     columns[i].endsWith(".id"))
                {
                    // The table-local id is mapped to a unique id for this class, and that unique
                    // id (not the raw value) is stored both as the summary id and as the property;
                    // with several id columns the last one wins as summary id.
                    long id = ((Number )val).longValue();
                    summary.setId( cfg.tableToUniqueId( id, objClass));
                    summary.setPropertyValue( columnPropertyNames[i], new Long(summary.getId()));
                }
                else
                {
                    summary.setPropertyValue( columnPropertyNames[i], val);
                }
            }

            // add the summary to the vector
            v.addElement( summary);
        }//~while( rs.next) {
        // Only the result set is closed here; the statement belongs to the caller.
        rs.close();
        rs = null;
    }//~addObjectFileEntry()


    /**
     * Fetches the raw instrument package bytes for a key and version, turning SQL and I/O failures
     * into ObjectIOException carrying only the message.
     */
    public byte[] downloadInstrumentPackage(String instrumentKey, float ipVer) throws ObjectIOException
    {
        byte[] data = null;
        try
        {
            data = InstrumentPackageDBIO.getIPData(instrumentKey,ipVer);
        }
        catch(SQLException e)
        {
            throw new ObjectIOException(e.getMessage());
        }
        catch(IOException e)
        {
            throw new ObjectIOException(e.getMessage());
        }
        return data;
    }


    public boolean verifyObject( MultiObjSpec[] objSpec) throws ObjectIOException
    {
        boolean ret = true;
        return ret;
    }


    /**
     * Check-in is all or nothing at the validation stage: every check below throws before
     * multiStore is reached.
     */
    public void checkIn(MultiObjSpec[] objSpecNotOrdered) throws ObjectIOException 
    {
        MultiObjSpec[] objSpec = new MultiObjSpec[objSpecNotOrdered.length];
        IdType[] idt = new IdType[objSpecNotOrdered.length];

        int ixobjSpec = 0;
        // Outer loop over the fixed order, inner over the input, so e.g. [OD, Target, OB] becomes
        // [Target, OB, OD], keeping input order within one class.
        for (int po = 0; po < insertionOrder_.length; po++)
        {
            Class c = insertionOrder_[po];
            for (int i = 0; i < objSpecNotOrdered.length; i++)
            {
                if (c == objSpecNotOrdered[i].getCls())
                {
                    objSpec[ixobjSpec++] = objSpecNotOrdered[i];
                }
            }
        }

        // The id/type pairs come from the unsorted input; they are only used to find the OB/CB id,
        // so order does not matter here.
        for (int i = 0; i < objSpecNotOrdered.length; i++)
        {
            idt[i] = new IdType(objSpecNotOrdered[i].obj.getObject().getId(), objSpecNotOrdered[i].getCls());
        }
        
        // obId is the id of the first observation or calibration block found.
        String obId = getCalBlkId(idt);
        try
        {
            ObservingRun obsRun = getObservingRun(objSpecNotOrdered);
            // Mode "S" always passes; "V" passes only if configuration allows it for the run's
            // instrument code; any other mode, compared case-insensitively, is rejected.
            if(!obsRun.getObsMode().equalsIgnoreCase("S") &&
               !(obsRun.getObsMode().equalsIgnoreCase("V") && Config.getCfg().isVMOBCheckinAllowed(obsRun.getInstCode()))
               )
            {
                throw new ObjectIOException("Only objects for service-mode Observing Runs\n"
                +"can be checked-in.");
            }
            
            if(!isAcceptablePeriod( obsRun))
            {
                throw new ObjectIOException( "This OB/CB (for period "+obsRun.getPeriod()+") can not be checked-in"
                    +" as it is not in the acceptable set of check-in periods.");
            }
            
            // The database lookup for existing blocks runs after the cheaper in-memory run checks.
            ensureNotAlreadyCheckedIn( obId);
            if(enforceObsRunIPVersionOnCheckIn)
            {
                ensureCorrectIPVersion( objSpecNotOrdered, obsRun);
            }
        }
        catch(SQLException e)
        {
            // SQL failures from the run lookup or the checks surface as ObjectIOException.
            throw new ObjectIOException(e);
        }
        multiStore( objSpec);
    }



    /**
     * Any row in obs_blocks for the block id means it is already checked in, whatever its status.
     */
    private void ensureNotAlreadyCheckedIn( String obId) throws ObjectIOException, SQLException
    {
        Connection conn = null;
        Statement statement = null;
        try
        {
            conn = acquireConnection();
            statement = conn.createStatement();
            String query = "SELECT status FROM obs_blocks "
            +" WHERE ob_id IN ("+obId+")";
            stdlog_.debug( "ensureNotAlreadyCheckedIn: sql = "+query);    
            ResultSet res = statement.executeQuery(query);
            if(res.next())
            {
                throw new ObjectIOException("This object is already checked-in!\n\n"
                +"Please use the database browser to ensure that\n"
                +"the checked-in items are as you wish them.\n\n"
                +"If you have serious problems, contact ESO Support for help");
            }
        }
        finally
        {
            // The statement is closed before the connection is released, and the inner finally
            // releases the connection even if the close throws; closing the statement also closes
            // its result set under JDBC.
            if(conn != null)
            {
                try
                {
                    if(statement != null) statement.close();
                }
                finally
                {
                    releaseConnection(conn);
                }

            }
        }
    }



    /**
     * Requires an OB or CB and an observation description among the specs, then compares the
     * description's IP version with the run's using exact float equality, so 3.01 against 3.02 is
     * rejected.
     */
    private void ensureCorrectIPVersion( MultiObjSpec[] objSpec, ObservingRun obsRun)
    throws ObjectIOException, SQLException
    {
        float obIPver = -1f, obsRunIPver = -1f;
        UnpackedStorableObject uobj = getCalBlkUnpackedStorableObject( objSpec);
        if(uobj == null)
        {
            throw new ObjectIOException("No OB or CB located in data.");
        }
        
        obsRunIPver = obsRun.getIPVersion();
        uobj = getODUnpackedStorableObject( objSpec);
        if(uobj == null)
        {
            throw new ObjectIOException("Observation Description not located in data.");
        }
        ObservationDescription od = (ObservationDescription )uobj.getObject();
        obIPver = od.getIPVersion();
        if(obIPver != obsRunIPver)
        {
            throw new ObjectIOException( "The IP Version of the OB (v"+obIPver+") does not match the IP Version " 
            +"expected for that Obs Run (expected "
            +"v"+obsRunIPver+")\n"
            +"Please Download/Refresh your Observing Runs,\n"
            +"open and save all OBs to be checked in,\n"
            +"and then proceed with the Check-in.");
        }
    }

    
    
    /**
     * Linear scan of the configured periods, e.g. with {85, 86} a run of period 84 returns false
     * and one of period 86 returns true.
     */
    private boolean isAcceptablePeriod( ObservingRun obsRun) throws ObjectIOException
    {
        boolean retVal = true;
        // if we have values for acceptable periods, ensure this
        // obsRun belongs to an acceptable period.
        if(acceptablePeriods != null && acceptablePeriods.length > 0)
        {
            int period = obsRun.getPeriod();
            retVal = false;
            for(int ii=0; ii < acceptablePeriods.length; ii++)
            {
                if(period == acceptablePeriods[ii])
                {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }


    /**
     * Finds the run id nested in the first OB or CB and loads the run through the phase-1
     * manager's singleton; a not-found exception is converted into a message instead of
     * propagating.
     */
    private ObservingRun getObservingRun( MultiObjSpec[] objSpec) throws ObjectIOException, SQLException
    {
        ObservingRun obsRun = null;

        UnpackedStorableObject uobj = getCalBlkUnpackedStorableObject( objSpec);
        if(uobj == null)
        {
            throw new ObjectIOException("No OB or CB located in data.");
        }
        long obsRunId = getObsRunId( uobj);
        // -1 is what getObsRunId returns when the block is not a CalibrationBlock instance.
        if(obsRunId == -1L)
        {
            throw new ObjectIOException("Invalid Observing Run Id: "+obsRunId);
        }
        String problemWithObsRun = "unknown error.";
        try
        {
            obsRun = (ObservingRun )(OpcDbaseMgr.getInstance().getObj( obsRunId, ObservingRun.class));
        }
        catch(ObjectNotFoundException e)
        {
            problemWithObsRun = e.getMessage();
        }

        if(obsRun == null)
        {
            throw new ObjectIOException("Observing Run for id: "+obsRunId+" not found in database: "+problemWithObsRun);
        }

        return obsRun;
    }


    /**
     * Deletes the given objects only after checkStatus accepts every matching obs_blocks row.
     */
    public void checkOut( IdType[] idt)
    throws ObjectNotFoundException, ObjectIOException
    {

        // order the deletes in reverse of the insertion order
        IdType[] tmpIdt = new IdType[idt.length];
        int ixtmpIdt = 0;
        // Reverse of the insertion order, so ObservingRun entries come first and Target entries
        // last, e.g. [Target, OB, OD] becomes [OD, OB, Target].
        for( int po=insertionOrder_.length-1; po >= 0; po--)
        {
            Class c = insertionOrder_[po];
            for(int i=0; i<idt.length; i++)
            {
                if( c == idt[i].objType)
                {
                    stdlog_.debug("checkOut: Will delete: "+idt[i]);
                    tmpIdt[ixtmpIdt] = idt[i];
                    ixtmpIdt++;
                }
            }
        }

        // check status and delete
        try
        {
            // The unsorted array is fine here because only the OB/CB id is taken from it.
            checkStatus(idt);
        }
        catch(SQLException e)
        {
            e.printStackTrace();
            throw new ObjectIOException(e);
        }
        // Reached only if every status row allowed check-out.
        multiDelete( tmpIdt);

    }//~checkOut


    /**
     * Throws ObjectNotFoundException when the block has no row; each row must have status "D" or
     * "-", otherwise the check-out is refused with the status shown.
     */
    private void checkStatus( IdType[] idt)
    throws ObjectNotFoundException, ObjectIOException, SQLException
    {
        Connection conn = null;
        Statement statement = null;
        try
        {
            conn = acquireConnection();
            statement = conn.createStatement();
            String query = "SELECT status FROM obs_blocks "
            +" WHERE ob_id IN ("+getCalBlkId(idt)+")";
            stdlog_.debug( "checkStatus: sql = "+query);
            ResultSet res = statement.executeQuery(query);
            boolean hasRows = res.next();
            if(hasRows == false)
            {
                throw new ObjectNotFoundException("Objects not found in database");
            }
            // A do-while is needed because the first row was already moved to by the earlier
            // next() call.
            do
            {
                String s = res.getString( "status");
                if (!"D".equals(s) && !"-".equals(s) )
                {
                    throw new ObjectIOException("This object cannot now be checked out.\n"
                    +"It has been passed to the telescope team for execution at a later date.\n"
                    +"status = "+s);
                }
            }
            while( res.next() );
        }
        finally
        {
            if(conn != null)
            {
                try
                {
                    if(statement != null) statement.close();
                }
                finally
                {
                    releaseConnection(conn);
                }

            }
        }
    }
    
    
    
    
    
    /**
     * Returns the decimal id of the first OB or CB as text for an SQL IN list, or an empty string
     * if there is none.
     */
    private String getCalBlkId(IdType[] idt)
    {
        StringBuffer retVal = new StringBuffer();

        int pos = -1;
        for(int i=0; i < idt.length; i++)
        {
            if( idt[i].objType == CalibrationBlock.class || idt[i].objType == ObservationBlock.class)
            {
                pos = i;
                break;
            }
        }
        // no OB or CB present
        if(pos < 0)
        {
            return retVal.toString();
        }
        
        Long id = new Long( idt[pos].id);
        // Appends "42, " and then trims the last two characters, leaving "42".
        retVal.append( ""+id+", ");
        if(retVal.length() > 0)
        {
            retVal.setLength( retVal.length()-2); // Removes last comma with a space following
        }
        return retVal.toString();
    }


    /**
     * Returns the unpacked object of the first OB or CB spec, or null when none is present; the
     * loop stops once one is found.
     */
    private UnpackedStorableObject getCalBlkUnpackedStorableObject(MultiObjSpec[] objSpec)
    {
        UnpackedStorableObject uobj = null;
        for(int i=0; uobj == null && i < objSpec.length; i++)
        {
            if(objSpec[i].getCls() == CalibrationBlock.class || objSpec[i].getCls() == ObservationBlock.class)
            {
                uobj = objSpec[i].obj;
            }
        }
        return uobj;
    }

    
    
    /**
     * Same search as the OB/CB lookup, but for the first observation description spec.
     */
    private UnpackedStorableObject getODUnpackedStorableObject(MultiObjSpec[] objSpec)
    {
        UnpackedStorableObject uobj = null;
        for(int i=0; uobj == null && i < objSpec.length; i++)
        {
            if(objSpec[i].getCls() == ObservationDescription.class)
            {
                uobj = objSpec[i].obj;
            }
        }
        return uobj;
    }



    /**
     * Only a CalibrationBlock instance yields its nested "ObsRun" id; anything else gives -1,
     * which getObservingRun rejects.
     */
    private long getObsRunId(UnpackedStorableObject uObj)
    {
        long obsRunId = -1l;
        if( uObj.getObject() instanceof CalibrationBlock)
        {
            obsRunId = uObj.getNestedObjId( "ObsRun");
        }
        return obsRunId;
    }

    /**
     * Identifies the manager by its root node, e.g. "DbaseMgr[rootNode=...]".
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append( "DbaseMgr[");
        b.append( "rootNode=");
        b.append( getRoot());
        b.append( "]");
        return b.toString();
    }


    /**
     * Returns the stored array itself, so changes to it affect later period checks.
     */
    public int[] getAcceptablePeriods()
    {
        return acceptablePeriods;
    }


    /**
     * Keeps the caller's array reference; passing null or an empty array turns off the period
     * check.
     */
    public void setAcceptablePeriods(int[] acceptablePeriods)
    {
        this.acceptablePeriods = acceptablePeriods;
    }


    /**
     * Registry for the phase-2 medium: it keeps the base registrations and adds one handler each
     * for CB, OB, TG, OD, CS, queue, mask queue and mask.
     */
    protected static class Phase2HandlerRegistry extends HandlerRegistry
    {
        /** 
         * registers the phase 2 handlers with the handler registry.
         */
        protected void initialiseRegistry()
        {
            // The base handlers are registered first, before the phase-2 handlers are added.
            super.initialiseRegistry();
            stdlog_.debug( "dbase.phase2.DbaseMgr initialiseRegistry");
            register( new DbaseHandlerCB());
            register( new DbaseHandlerOB());
            register( new DbaseHandlerTG());
            register( new DbaseHandlerOD());
            register( new DbaseHandlerCS());
            register( new DbaseHandlerQueue());
            register( new DbaseHandlerMaskQueue());
            register( new DbaseHandlerMask());
        }

    }//~class Phase2HandlerRegistry


}//~DbaseMgr
