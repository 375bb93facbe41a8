/*
 * Resolves a run's support staff from the first row of the findUsgStaffByRun named query, which
 * both public methods share. The row's first two columns form the full name and the third is the
 * e-mail address.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.UsgStaff;
import org.springframework.dao.DataAccessException;

/**
 * The user support staff assigned to runs: the repository's run_states row of the run and the
 * usg_staff row of the same acronym.
 */
public class UsgStaffDaoImpl extends HibernateDAO<UsgStaff> implements UsgStaffDao {

    public UsgStaff getUsgStaffPerRun(Integer runId) throws DAOException {
        Object[] row = findByRun(runId);
        if (row == null) {
            return null;
        }
        UsgStaff staff = new UsgStaff();
        // The two parts are joined with one space, so A and B give "A B"; a null part appears as
        // the word null.
        staff.setFullName(row[0] + " " + row[1]);
        return staff;
    }

    public String getEmailAddressForRun(Integer runId) throws DAOException {
        Object[] row = findByRun(runId);
        return row == null ? null : (String) row[2];
    }

    private Object[] findByRun(Integer runId) throws DAOException {
        try {
            List<?> rows = getHibernateTemplate().findByNamedQuery("findUsgStaffByRun", runId);
            // Only the first row is used when the query returns several.
            return rows.isEmpty() ? null : (Object[]) rows.get(0);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
}
