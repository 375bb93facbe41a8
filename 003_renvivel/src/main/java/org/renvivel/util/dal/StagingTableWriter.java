/*
 * Single-method interface whose process can fail with either DAOException or SQLException.
 */
package org.renvivel.util.dal;

/**
 * Moves the rows of a staging table into their final table.
 */
public interface StagingTableWriter
{
    boolean process() throws DAOException, java.sql.SQLException;
}
