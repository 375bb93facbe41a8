package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * This interface is implemented by classes to be notified 
 * of changes on the database table meta_columns
 */
public interface CalibColumnsListener {

    /**
     * Called immediately before completing the insertion
     * of a record in the table
     * 
     * @param bean the data bean that has been inserted
     * @throws SQLException Generic exception thrown by the SQL interface
     */
    void beforeInsert(MetaColumn bean)  throws SQLException;
	
    /**
     * Called immediately after completing the insertion
     * of a record in the table.
     * Note that this means that the database transaction
     * has been committed and that it is too late to undo it.
     * 
     * @param bean the data bean that has been inserted
     * @throws SQLException Generic exception thrown by the SQL interface
     */
    void afterInsert(MetaColumn bean)  throws SQLException;
	
    /**
     * Called immediately before completing the update
     * of a record in the table.
     * 
     * Unlike the other phases of insert/update, this is called
     * BEFORE actually updating the database: it means that if
     * a problem occurs, the transaction could still be aborted.
     * 
     * @param bean the data bean that has been updated
     * @throws SQLException Generic exception thrown by the SQL interface
     */
    void beforeUpdate(MetaColumn bean) throws SQLException;
	
    /**
     * Called immediately after completing the update
     * of a record in the table.
     * Note that this means that the database transaction
     * has been committed and that it is too late to undo it.

     * @param bean the data bean that has been updated
     * @throws SQLException Generic exception thrown by the SQL interface
     */
    void afterUpdate(MetaColumn bean) throws SQLException;

}
