package org.renvivel.ohs.phase2.obHistory;

import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

/**
 *
 *  Sets up the database session, tables and joins used by the OB history
 *  browser.
 *
 */
public class BrowserConfig {

    /**
     *
     * Each file should contain the CVS 'Id' in a variable like this so that
     * the version of the file can be tracked in any instance of the module.
     *
     */
    public static final String cvsID_ =
        "$Id: BrowserConfig.java,v 1.4 2003/12/04 16:23:10 jdoe Exp $";

    //Must identify tables belonging here.
    public static DbbSqlTable OER;
    /**
     * OER, OE and OB stay null until getEngine runs, and each call replaces them with new table
     * objects. Readers must therefore fetch them after calling getEngine.
     */
    public static DbbSqlTable OE;
    public static DbbSqlTable OB;

    /**
     * Resolved once when the class loads, then reused by every getEngine call.
     */
    private static String obrepDbName_ =
        Config.getCfg().getDbName( ObservationBlock.getSuffix() );


    public static DbbSqlEngine getEngine()
        throws SQLException {

        DbbSession session =
            new DbbSession( Config.getCfg().getUrl( ObservationBlock.getSuffix() ),
                            obrepDbName_,
                            Config.getCfg().getDbUserName(),
                            Config.getCfg().getDbPassword()
            );

        OER = new DbbSqlTable( obrepDbName_,
                               "dbo",
                               "ob_event_register" );

        OE = new DbbSqlTable( obrepDbName_,
                              "dbo",
                              "ob_events" );

        OB = new DbbSqlTable( obrepDbName_,
                              "dbo",
                              "obs_blocks" );


        DbbSqlEngineImpl tempEng =
            new DbbSqlEngineImpl( session,
                                  false
            );

        String chunkName = "ob_id";


        // Join event register to events, then events to the OB table.
        String[] columnsToMergeOER = new String[] { "ob_event_register_id",
            "sitecode"
        };

        // Event register rows match event rows on both ob_event_register_id and sitecode, so the
        // join key is the pair, not the ID alone.
        tempEng.addCompositeJoinCondition( OER, columnsToMergeOER,
                                           OE,  columnsToMergeOER,
                                           false );


        String[] columnsToMergeOE = new String[] { chunkName };
        // Events then reach the OB table through ob_id, which lets each event show its OB name.
        tempEng.addCompositeJoinCondition( OE, columnsToMergeOE,
                                           OB, columnsToMergeOE,
                                           false );

        return tempEng;
    }

}
