/*
 * Stores and removes phase-2 objects (targets, constraint sets, OBs, CBs, observation
 * descriptions, observing runs) in the PHASE2_DB database, and lists object summaries for folders.
 * checkIn sorts the incoming specs by insertionOrder_ and looks up the Observing Run through the
 * OB/CB's nested ObsRun id. It then requires service mode, or visitor mode where the config allows
 * it, plus an acceptable period, no existing obs_blocks row and, if enabled, a matching IP
 * version, before calling multiStore. checkOut sorts ids in reverse insertion order and lets
 * checkStatus veto the delete unless every obs_blocks status is "D" or "-". The enforce flag and
 * acceptablePeriods are instance state set through the setters and read on each check-in.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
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

public class DbaseMgr extends DbaseStorageMgr {
    private static Category stdlog_ = Category.getInstance(DbaseMgr.class);

    /**
     * Defaults to true (set by initFields); when set, checkIn also requires the Observation
     * Description's IP version to equal the Observing Run's.
     */
    private boolean enforceObsRunIPVersionOnCheckIn;

  /**
   * Null or empty means every period is accepted; otherwise the run's period must equal one of
   * these values.
   */
  private int[] acceptablePeriods;
    
    
    public void setEnforceIPVersionCheck(boolean enforce) {
      enforceObsRunIPVersionOnCheckIn = enforce;
    }
    
    public boolean getEnforceIPVersionCheck() {
      return enforceObsRunIPVersionOnCheckIn;
      }
    
    /**
     * Supplies the phase-2 handler set defined in Phase2HandlerRegistry below.
     */
    protected void createRegistry() {
        registry_ = new Phase2HandlerRegistry();
    }

    protected java.sql.Connection acquireConnection()
        throws ObjectIOException, java.sql.SQLException {
        // Both status queries in this class obtain their connection through this overload, always
        // passing CalibrationBlock.class.
        return (acquireConnection(CalibrationBlock.class));
    }

    /**
     * Appends one Summary per distinct result row to summaries; cfg supplies the table list,
     * column names and, index for index, the property name each column is stored under, so props
     * must be at least as long as cols.
     */
    void addObjectFileEntry(Statement dbStmnt, Vector summaries, Class objCls,
        String orderBy, String folderName, String andCondition)
        throws java.sql.SQLException {
        Config cfg = Config.getCfg();
        String tables = cfg.summaryDbaseTables(objCls);
        String[] cols = cfg.summaryDbaseColumns(objCls);
        String[] props = cfg.folderColumnProperties(objCls);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < cols.length; i++) {
            sb.append(cols[i]);

            if (i < (cols.length - 1)) {
                sb.append(",");
            }
        }

        // With cols {"ob_id","name"} this gives "SELECT DISTINCT ob_id,name FROM <tables>", and a
        // WHERE clause may be added next.
        String sql = new StringBuffer("SELECT DISTINCT ")
                         .append(sb).append(" FROM ").append(tables).toString();

        // Operations-mode users see every folder, so only andCondition filters them; other users
        // are always restricted by the folderName condition, which is then joined with AND.
        if (cfg.isOperationsModeId(this.getUserId())) {
            // andCondition must not be null; an empty string means no extra filter.
            if (andCondition.length() > 0) {
                sql = new StringBuffer(sql).append(" WHERE ").append(andCondition)
                                           .toString();
            }
        } else {
            sql = new StringBuffer(sql).append(" WHERE ").append(folderName)
                                       .toString();

            if (andCondition.length() > 0) {
                sql = new StringBuffer(sql).append(" AND ").append(andCondition)
                                           .toString();
            }
        }

        stdlog_.debug(new StringBuffer("sql = ").append(sql).toString());

        ResultSet rs = dbStmnt.executeQuery(sql);

        while (rs.next()) {
            Summary s = new Summary();

            s.setObjectClass(objCls);

            for (int j = 0; j < cols.length; j++) {
                // JDBC columns are 1-based, hence j + 1 for cols[j].
                Object o = rs.getObject(j + 1);

                // A column named "id" or ending in "_id" or ".id" must hold a Number; its table id
                // becomes the summary's unique id and is also stored as a Long property.
                if (cols[j].equals("id") || cols[j].endsWith("_id") ||
                        cols[j].endsWith(".id")) {
                    s.setId(Config.getCfg()
                                  .tableToUniqueId(((Number) o).longValue(),
                            objCls));
                    s.setPropertyValue(props[j], new Long(s.getId()));
                } else {
                    s.setPropertyValue(props[j], o);
                }
            }

            summaries.addElement(s);
        }

        rs.close();
    }

    public byte[] downloadInstrumentPackage(String instId, float ipVer)
        throws ObjectIOException {
        byte[] ipBytes = null;

        try {
            // SQL and I/O failures are rethrown as ObjectIOException carrying only the original
            // message.
            ipBytes = InstrumentPackageDBIO.getIPData(instId, ipVer);
        } catch (SQLException sqle) {
            throw new ObjectIOException(sqle.getMessage());
        } catch (IOException ioe) {
            throw new ObjectIOException(ioe.getMessage());
        }

        return ipBytes;
    }

    public boolean verifyObject(StorageManager.MultiObjSpec[] key) throws ObjectIOException {
        // Always reports the object as valid, whatever key is passed.
        return true;
    }

    public void checkIn(StorageManager.MultiObjSpec[] spec) throws ObjectIOException {
        StorageManager.MultiObjSpec[] specs = new StorageManager.MultiObjSpec[spec.length];
        StorageManager.IdType[] idchange = new StorageManager.IdType[spec.length];
        int count = 0;

        // The outer loop runs over classes, so specs receives all Targets first, then
        // ConstraintSets, OBs, CBs, ODs and runs, with same-class entries kept in their original
        // order.
        for (int i = 0; i < insertionOrder_.length; i++) {
            for (int j = 0; j < spec.length; j++) {
                if (insertionOrder_[i] == spec[j].getCls()) {
                    specs[count++] = spec[j];
                }
            }
        }

        // idchange keeps the original order; it is used only to find the OB/CB id for the
        // duplicate check.
        for (int i = 0; i < spec.length; i++)
            idchange[i] = new StorageManager.IdType(spec[i].obj.getObject().getId(),
                    spec[i].getCls());

        final String calBlkId = getCalBlkId(idchange);
        try {
            ObservingRun obsRun = getObservingRun(spec);

            // Mode "S" always passes; "V" passes only when the config allows visitor-mode OB
            // check-in for the run's instrument code; any other mode is refused below.
            if (obsRun.getObsMode().equalsIgnoreCase("S") ||
                (obsRun.getObsMode().equalsIgnoreCase("V") &&
                   Config.getCfg().isVMOBCheckinAllowed(obsRun.getInstCode()))) {

            // The period check runs before any database lookup of the block's status.
            if (!isAcceptablePeriod(obsRun)) {
                throw new ObjectIOException(
                    new StringBuffer(
                        "This OB/CB (for period ")
                        .append(obsRun.getPeriod()
                    ).append(
                        ") can not be checked-in as it is not in the " +
                        "acceptable set of check-in periods.").toString());
            }

 {
                // Fails if obs_blocks already has a row for the block id.
                ensureNotAlreadyCheckedIn(calBlkId);

                if (enforceObsRunIPVersionOnCheckIn)
                  ensureCorrectIPVersion(spec, obsRun );
            }
          }
          else {
                throw new ObjectIOException(
                    "Only objects for service-mode Observing Runs\ncan be checked-in.");
          }
        } catch (java.sql.SQLException ex) {
            // SQL failures from any check surface as ObjectIOException, and nothing is stored.
            throw new ObjectIOException((Exception) ex);
        }

        // Reached only when every check above passed without throwing.
        multiStore(specs);
    }

    /**
     * Throws as soon as the query returns any row, whatever its status; calBlkIds is the
     * comma-separated text from getCalBlkId.
     */
    private final void ensureNotAlreadyCheckedIn(final String calBlkIds)
        throws ObjectIOException, java.sql.SQLException {
        java.sql.Connection connection = null;
        java.sql.Statement statement = null;

        try {
            connection = acquireConnection();
            statement = connection.createStatement();

            final String sql = new StringBuffer(
                    "SELECT status FROM obs_blocks ")
                                   .append(" WHERE ob_id IN (")
                                   .append(calBlkIds).append(')').toString();
            stdlog_.debug(new StringBuffer(
                    "ensureNotAlreadyCheckedIn: sql = ").append(sql).toString());

            final ResultSet rs = statement.executeQuery(sql);

            if (rs.next()) {
                throw new ObjectIOException("This object is already checked-in!\n\n" +
                    "Please use the database browser to ensure that\n" +
                    "the checked-in items are as you wish them.\n\n" +
                    "If you have serious problems, contact ESO Support for help");
            }
        } finally {
            // The statement is closed inside the inner try so releaseConnection still runs if
            // close throws.
            if (connection != null) {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                } finally {
                    releaseConnection(connection);
                }
            }
        }
    }
    
    
    private final void ensureCorrectIPVersion(final StorageManager.MultiObjSpec[] spec,
                                                final ObservingRun obsRun) 
        throws ObjectIOException, java.sql.SQLException {

      float obsRunIPVersion = -1, actualIPVersion = -1;      
      
      // Only confirms an OB or CB is present; its value is not used further.
      StorageManager.UnpackedStorableObject topObj = this.getCalBlkUnpackedStorableObject( spec );
      if (topObj == null) {
        throw new ObjectIOException("No OB or CB located in data.");
      }
      
      obsRunIPVersion = obsRun.getIPVersion();
      StorageManager.UnpackedStorableObject odObj = this.getODUnpackedStorableObject(spec);
      if (odObj == null) {
        throw new ObjectIOException("Observation Description not located in data.");
      }
      ObservationDescription od = (ObservationDescription) odObj.getObject();
      actualIPVersion = od.getIPVersion();
      
      // Floats are compared exactly: 1.5 against 1.5 passes, 1.5 against 1.51 throws with both
      // versions in the message.
      if (actualIPVersion != obsRunIPVersion) {
        throw new ObjectIOException(
            new StringBuffer("The IP Version of the OB (v")
                            .append(actualIPVersion).append(
                            ") does not match the IP Version expected for that " +
                            "Obs Run (expected v").append(obsRunIPVersion).append(")")
                            .append('\n')
                            .append(
                            "Please Download/Refresh your Observing Runs,\n" +
                            "open and save all OBs to be checked in,\n" +
                            "and then proceed with the Check-in.")
                            .toString());
      }
      
    }

    /**
     * With acceptablePeriods {90, 91}, a run of period 91 returns true and one of period 89
     * returns false.
     */
    private final boolean isAcceptablePeriod(final ObservingRun obsRun)
       throws ObjectIOException {
      if ((acceptablePeriods == null) || (acceptablePeriods.length <= 0)) {
        return true;
      }
      else {
        final int period = obsRun.getPeriod();
        for (int i = 0; i < acceptablePeriods.length; ++i) {
          if (period == acceptablePeriods[i]) {
            return true;
          }
        }
      }

      return false;
    }

  /**
   * Resolves the run from the first OB or CB in spec through OpcDbaseMgr, so this check reads from
   * that manager rather than from this one's store.
   */
  private final ObservingRun getObservingRun(final StorageManager.MultiObjSpec[] spec)
      throws ObjectIOException, java.sql.SQLException {
    ObservingRun obsRun = null;
    final StorageManager.UnpackedStorableObject topObj =
      this.getCalBlkUnpackedStorableObject(spec);
    if (topObj == null) {
      throw new ObjectIOException("No OB or CB located in data.");
    }
    final long obsRunId = this.getObsRunId(topObj);
    // getObsRunId yields -1 when the top object is not a CalibrationBlock instance, so such data
    // is rejected here.
    if (obsRunId == -1) {
      throw new ObjectIOException(
              new StringBuffer("Invalid Observing Run Id: ")
                  .append(obsRunId)
                  .toString());
    }
    String objNotFoundErrDetail = "unknown error.";
    // A missing run may show up as an ObjectNotFoundException or as a null result; both end in the
    // same error, with the exception's message kept when there is one.
    try {
      obsRun =
          (ObservingRun)OpcDbaseMgr.getInstance()
                                   .getObj(obsRunId, ObservingRun.class);
    }
    catch (ObjectNotFoundException onfe) {
      objNotFoundErrDetail = onfe.getMessage();
    }
    if (obsRun == null) {
      throw new ObjectIOException(
      new StringBuffer("Observing Run for id: ")
          .append(obsRunId)
          .append(" not found in database: ")
          .append(objNotFoundErrDetail)
          .toString());
    }
    return obsRun;
  }

    public void checkOut(StorageManager.IdType[] ids)
        throws ObjectNotFoundException, ObjectIOException {
        StorageManager.IdType[] idt = new StorageManager.IdType[ids.length];
        int count = 0;

        // Walking insertionOrder_ backwards deletes runs and ODs before CBs, OBs, constraint sets
        // and targets.
        for (int i = insertionOrder_.length - 1; i >= 0; i--) {
            for (int j = 0; j < ids.length; j++) {
                if (insertionOrder_[i] == ids[j].objType) {
                    stdlog_.debug(new StringBuffer("checkOut: Will delete: ")
                                      .append(ids[j]).toString());
                    idt[count++] = ids[j];
                }
            }
        }

        try {
            // The status check runs on the unsorted ids and must pass before multiDelete removes
            // anything.
            checkStatus(ids);
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
            throw new ObjectIOException((Exception) ex);
        }

        multiDelete(idt);

    }

    /**
     * Throws ObjectNotFoundException when no obs_blocks row matches, and ObjectIOException for the
     * first row whose status is neither "D" nor "-"; for example, "D" passes.
     */
    private final void checkStatus(StorageManager.IdType[] ids)
        throws ObjectNotFoundException, ObjectIOException,
            java.sql.SQLException {
        java.sql.Connection connection = null;
        Statement statement = null;

        try {
            connection = acquireConnection();
            statement = connection.createStatement();

            final String sql = new StringBuffer(
                    "SELECT status FROM obs_blocks ")
                                   .append(" WHERE ob_id IN (")
                                   .append(getCalBlkId(ids)).append(')')
                                   .toString();
            stdlog_.debug(new StringBuffer("checkStatus: sql = ").append(sql)
                                                                 .toString());

            final ResultSet rs = statement.executeQuery(sql);

            if (!rs.next()) {
                throw new ObjectNotFoundException("Objects not found in database");
            }

            do {
                final String status = rs.getString("status");

                if ((!"D".equals(status)) && (!"-".equals(status))) {
                    throw new ObjectIOException(
                        new StringBuffer(
                            "This object cannot now be checked out.\n" +
                            "It has been passed to the telescope team " +
                            "for execution at a later date.\n" + "status = ")
                            .append(status).toString());
                }
            } while (rs.next());
        } finally {
            if (connection != null) {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                } finally {
                    releaseConnection(connection);
                }
            }
        }
    }

    // Id of the first OB or CB in the list, or an empty string if there is none.
    private final String getCalBlkId(StorageManager.IdType[] ids) {
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while ((i < ids.length) &&
                (ids[i].objType != CalibrationBlock.class) &&
                (ids[i].objType != ObservationBlock.class)) {
            i++;
        }

        if (i >= ids.length) {
            return (sb.toString());
        }

        Long l = new Long(ids[i].id);
        sb.append(l.toString()).append(", ");

        // For id 42 the buffer holds "42, " here, and trimming two characters leaves "42".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 2);
        }

        return (sb.toString());
    }

    private final StorageManager.UnpackedStorableObject getCalBlkUnpackedStorableObject(
        final StorageManager.MultiObjSpec[] spec) {
        StorageManager.UnpackedStorableObject calBlkObj = null;

        // The loop condition stops at the first OB or CB, so later ones are ignored.
        for (int i = 0; (calBlkObj == null) && (i < spec.length); ++i) {
            if ((spec[i].getCls() == CalibrationBlock.class) ||
                    (spec[i].getCls() == ObservationBlock.class)) {
                calBlkObj = spec[i].obj;
            }
        }

        return calBlkObj;
    }

    private final StorageManager.UnpackedStorableObject getODUnpackedStorableObject(
        final StorageManager.MultiObjSpec[] spec) {
        StorageManager.UnpackedStorableObject odObj = null;

        for (int i = 0; (odObj == null) && (i < spec.length); ++i) {
            if (spec[i].getCls() == ObservationDescription.class) {
                odObj = spec[i].obj;
            }
        }

        return odObj;
    }

    /**
     * Reads the nested "ObsRun" id only from CalibrationBlock instances and returns -1 for
     * anything else.
     */
    private final long getObsRunId(final StorageManager.UnpackedStorableObject topObj) {
        long id = -1;

        if (topObj.getObject() instanceof CalibrationBlock) {
            id = topObj.getNestedObjId("ObsRun");
        }

        return id;
    }



    public String toString() {
        // The text shows the root node returned by getRoot().
        return new StringBuffer("DbaseMgr[rootNode=").append(
            getRoot()).append(']')
                       .toString();
    }

      public int[] getAcceptablePeriods()
      {
        return acceptablePeriods;    
      }

      public void setAcceptablePeriods(int[] acceptablePeriods)
      {
        this.acceptablePeriods = acceptablePeriods;
      }
    

    // Order in which objects are stored on check-in; check-out deletes in reverse.
    private static final Class[] insertionOrder_ = {
        Target.class,
        ConstraintSet.class,
        ObservationBlock.class,
        CalibrationBlock.class,
        ObservationDescription.class,
        ObservingRun.class
    };
    
    /**
     * Defaults: IP-version checking on, and no period restriction.
     */
    private void initFields() {
      enforceObsRunIPVersionOnCheckIn = true;
      acceptablePeriods = null;
    }


    public DbaseMgr() {
        // Binds this manager to the PHASE2_DB medium before the defaults are applied.
        super(Media.PHASE2_DB);

        initFields();
}

    /**
     * Adds eight phase-2 handlers after those registered by the base registry.
     */
    protected static class Phase2HandlerRegistry
        extends DbaseStorageMgr.HandlerRegistry {
        protected void initialiseRegistry() {
            super.initialiseRegistry();
            stdlog_.debug("dbase.phase2.DbaseMgr initialiseRegistry");
            register(new DbaseHandlerCB());
            register(new DbaseHandlerOB());
            register(new DbaseHandlerTG());
            register(new DbaseHandlerOD());
            register(new DbaseHandlerCS());
            register(new DbaseHandlerQueue());
            register(new DbaseHandlerMaskQueue());
            register(new DbaseHandlerMask());
        }
    }
}
