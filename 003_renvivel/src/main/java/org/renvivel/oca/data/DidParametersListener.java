package org.renvivel.oca.data;

import java.sql.SQLException;

/**
 * This interface is implemented by classes to be notified 
 * of changes on the database table did_parameters
 *
 */
public interface DidParametersListener {

    /**
     * Called immediately before completing the insertion
     * of a record in the table
     *
     * @param bean The data bean that has been inserted
     */
    void beforeInsert(DidParameter bean) throws SQLException;
    
    /**
     * Called immediately after completing the insertion
     * of a record in the table.
     * Note that this means that the database transaction
     * has been committed and that it is too late to undo it.
     *
     * @param bean The data bean that has been inserted
     */
    void afterInsert(DidParameter bean) throws SQLException;
    
    /**
     * Called immediately before completing the update
     * of a record in the table.
     * <br/>
     * Unlike the other phases of insert/update, this is called
     * BEFORE actually updating the database: it means that if
     * a problem occurs, the transaction could still be aborted.
     *
     * @param bean The data bean that has been updated
     */
    void beforeUpdate(DidParameter bean) throws SQLException;
    
    /**
     * Called immediately after completing the update
     * of a record in the table.
     * Note that this means that the database transaction
     * has been committed and that it is too late to undo it.
     *
     * @param bean The data bean that has been updated
     */
    void afterUpdate(DidParameter bean) throws SQLException;

}
