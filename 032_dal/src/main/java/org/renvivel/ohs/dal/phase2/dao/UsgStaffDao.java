package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.UsgStaff;

/**
 * DAO for the user support staff assigned to runs.
 */
public interface UsgStaffDao {

    /**
     * @return the staff member assigned to the run, or null if none is
     */
    public UsgStaff getUsgStaffPerRun(Integer runId) throws DAOException;

    /**
     * @return the e-mail address of the staff member assigned to the run, or null if none is
     */
    public String getEmailAddressForRun(Integer runId) throws DAOException;
}
