/*
 * Stores ObservationDescription objects as one row in obs_descriptions plus their template
 * signatures (via TemplateSigDBIO) and, for instruments with masks, mask data (via MaskDBIO).
 * Reading queries the database named in obrepDbName and adds a user_id filter unless the current
 * user has an operations-mode id. It then resolves the instrument package, which is needed to read
 * the signatures. An update is a delete followed by a full write of the same id on one Statement.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
 * Database IO handler class for ObservationDescription
 * objects.
 */
public class DbaseHandlerOD extends DbaseIOHandler
{
    public Class getManagedClass()
    {
        return ObservationDescription.class;
    }

    /**
     * Reads the description row and fills the simple fields. It then finds the instrument package
     * by name and IP version and appends the signatures read for this od_id.
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt,long id)
                                throws ObjectNotFoundException,
                                       ObjectIOException,
                                       IOException,SQLException
    {
        ResultSet rs = null;
        StorageManager.UnpackedStorableObject obj;
        ObservationDescription od = (ObservationDescription) newInstance();
        obj = new StorageManager.UnpackedStorableObject(od);

        String sql = "SELECT * FROM "+obrepDbName+
               "..obs_descriptions WHERE od_id ="+id;

        // For a non-operations user, an od_id owned by someone else gives ObjectNotFoundException,
        // just as if the row were absent.
        if(!Config.getCfg().isOperationsModeId(userId_))
        {
            sql+=" AND "+obrepDbName+
                "..obs_descriptions.user_id="+userId_;
        }

        rs = stmt.executeQuery(sql);

        if(!rs.next())
        {
            throw new ObjectNotFoundException(
                              "Object not found in database");
        }

        od.setId(Config.getCfg().tableToUniqueId(rs.getLong("od_id"),
                                                 ObservationDescription.class));
        od.setOwnerId(rs.getInt("user_id"));
        od.setName(rs.getString("item_name"));
        float ipv = rs.getFloat("ipversion");
        // A negative stored version is clamped, so -1 becomes 0 before setInstrument.
        if (ipv < 0)
        {
            ipv = 0;
        }
        od.setInstrument(rs.getString("instrument"), ipv);

        od.setMode(rs.getString("mode"));
        String description = rs.getString("item_description");
        // A null comment becomes an empty string; other comments are trimmed.
        od.setUserComments(description == null ? "" : description.trim());
        od.setCloneParentId(rs.getLong("local_storage_id"));

        rs.close();

        Instrument inst = InstrumentList.getInstance().getInstrument(od.getInstrument(), od.getIPVersion());

        inst = InstrumentList.getInstance().getInstrument(od.getInstrument(), od.getIPVersion());

        // Signatures cannot be read without the instrument package, so the read fails. The message
        // leaves out the version when InstrumentList is in single-IP mode.
        if (inst == null)
        {
            stdlog_.debug("IP Template Not Found: "+od.getInstrument()+" version: "+od.getIPVersion());
            String versionMessage = InstrumentList.isInSingleIPMode()?"":" version "+od.getIPVersion();
            throw new IOException("Instrument Package for "+od.getInstrument()+versionMessage+" could not be found.");
        }

        TemplateSignature[] tsList = TemplateSigDBIO.read(stmt,inst, id);

        // Signatures are taken from index 1 onward. A null at any of those indexes aborts with its
        // index in the message. Mask data is read into tsList[1] once, on the first pass.
        for(int j=1;j<tsList.length;j++)
        {
            if(tsList[j]==null)
            {
                throw new ObjectIOException("Missing TemplateSignature: "+j);
            }

            if(inst != null && inst.hasMasks() && j==1)
            {
                MaskDBIO.read(stmt,tsList[1],1,id);
            }

            od.appendSignature(tsList[j]);
        }

        return obj;
    }

    /**
     * Inserts the row with values appended in the same order as the column list, then writes the
     * signatures. For instruments with masks it also writes the first signature's mask data.
     * String fields go through SqlUtils.sqlEscapedString.
     */
    public void write(Statement stmt,long id,StorageManager.UnpackedStorableObject obj)
        throws SQLException
    {


        ObservationDescription od = (ObservationDescription) obj.getObject();

        StringBuffer sb = new StringBuffer();

        sb.append(id);
        sb.append(",");
        sb.append(od.getOwnerId());
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(od.getName()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(od.getInstrument()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(od.getMode()));
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(od.getUserComments()));
        sb.append(",");
        sb.append("'");
        sb.append(od.getCloneParentId());
        sb.append("'");
        sb.append(",");
        // The float is appended as text, so a version of 2 is written as 2.0.
        sb.append(""+od.getIPVersion());

        String sqlText =
            "INSERT INTO obs_descriptions "+
            "(od_id, user_id, item_name, instrument,  mode,"+
            " item_description, local_storage_id, ipversion) VALUES (" +
            sb+")";

        stdlog_.debug(sqlText);
        stmt.executeUpdate(sqlText);

        TemplateSigDBIO.write(stmt,
                              id,
                              od.getSignatures(),
                              false);

        // Unlike read, the instrument is looked up here by name only.
        Instrument inst = InstrumentList.getInstance().getInstrument(od.getInstrument());
        TemplateSignature tsList[] = od.getSignatures();

        if(inst.hasMasks())
        {
            try
            {
                if(tsList!=null && tsList.length>0)
                    MaskDBIO.write(stmt,tsList[0],1,id);
            }
            catch(ObjectIOException e)
            {

                // The ObjectIOException is wrapped with its cause kept, so this method still
                // throws only SQLException.
                throw (SQLException) new SQLException("Mask write failed: " + e.getMessage()).initCause(e);
            }
        }
    }

    /**
     * Creates a Statement from the connection and delegates to the Statement overload.
     */
    public void write(Connection conn,long id,StorageManager.UnpackedStorableObject obj)
        throws SQLException
    {

            Statement stmt=conn.createStatement();
            this.write(stmt,id,obj);
    }

    /**
     * Both steps use the caller's Statement, so a failed write after the delete leaves the row
     * removed unless the caller's transaction rolls it back.
     */
    public void update(Statement stmt,long id,StorageManager.UnpackedStorableObject obj)
        throws SQLException
    {
        delete(stmt,id);
        write(stmt,id,obj);
    }

    /**
     * Removes the description row, then its signatures, using the same false flag that write
     * passes to TemplateSigDBIO.
     */
    public void delete(Statement stmt,long id)
                     throws SQLException
    {
        stmt.executeUpdate(
            "DELETE FROM obs_descriptions "+
            "WHERE od_id = "+id);

        TemplateSigDBIO.delete(stmt,id,false);
    }

    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerOD.class);

    /**
     * Resolved from Config when the class loads. setObrepDbName replaces it for later calls, but
     * only read uses it; write and delete name obs_descriptions unqualified.
     */
    private static String obrepDbName=
        Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName = dbName;
    }
}
