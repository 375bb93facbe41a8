package org.renvivel.util.dal;

/**
 * A process run by a {@link StagingTableWriter} on the staging table that is
 * active for it.
 */
public interface StagingTableProcess
{
    /** @return the id under which the process finds its active staging table. */
    String getProcessId();

    /** @param activeTable the staging table the process is to work on */
    void setActiveTable(String activeTable);

    /**
     * Runs the process on the active table.
     * @return true if the process succeeded
     */
    boolean process() throws DAOException;
}
