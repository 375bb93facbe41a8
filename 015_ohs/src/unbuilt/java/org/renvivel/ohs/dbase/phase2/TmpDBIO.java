package org.renvivel.ohs.dbase.phase2;

import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.persistence.Config;

/**
 * The TmpDBIO deletes queue reference data of a schedule or copies it
 * to another table.
 *
 */
public class TmpDBIO {


    /**
     * Delete the queue reference data.
     *
     * @param schId the schedule ID
     * @param tableName The name of the table to delete from
     */
    public static void deleteQueueReferenceData(long schId,String tableName,
                                                Statement sql)
                       throws SQLException {

        // get config
        Config cfg = Config.getCfg();

         // delete the rows of this schedule
        String str = " DELETE " + tableName + " WHERE  " + tableName +
                     ".sch_id  = " +  cfg.uniqueToTableId(schId);

         // show
         System.out.println(str);

         // execute str
         sql.executeUpdate(str);
    }


    /**
     * Copy queue reference data to another table.
     *
     * @param schId the schedule ID
     * @param fromTableName copy from table
     * @param toTableName copy to table
     */
    public static void copyQueueReferenceData(long schId,String fromTableName,
                                              String toTableName,
                                              Statement sql)
                       throws SQLException {

        // get config
        Config cfg = Config.getCfg();

         // copy the queue items of this schedule
        String str = "INSERT INTO " + toTableName + " SELECT * FROM " +
                     fromTableName + " WHERE " +  fromTableName +
                     ".sch_id = " +  cfg.uniqueToTableId(schId);

         // show
         System.out.println(str);

         // execute str
         sql.executeUpdate(str);
    }
}
