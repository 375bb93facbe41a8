/*
 * Stores masks through the HibernateDAO base class under the entity name "Mask", which each write
 * and the id lookup pass explicitly, and reads them with HibernateTemplate.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Mask;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of MaskDAO.
 */
public class MaskDAOImpl extends HibernateDAO<Mask> implements MaskDAO {

	@Override
	public void saveOrUpdate(Mask mask) throws DAOException {
		super.saveOrUpdate("Mask", mask);
	}

	@Override
	public void save(Mask mask) throws DAOException {
		super.save("Mask", mask);
	}

	@Override
	public void delete(Mask mask) throws DAOException {
		super.delete("Mask", mask);
	}

	public Mask findById(Integer maskId) throws DAOException {
		try {
			return (Mask) getHibernateTemplate().get("Mask", maskId);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Mask findByNaid(String naid) throws DAOException {
		try {
			// The NAID is bound as a positional parameter; if several masks share it, the first
			// row returned is used, and an empty result gives null.
			List<Mask> masks = getHibernateTemplate().find("from Mask m where m.maskNaid = ?", naid);
			return masks.isEmpty() ? null : masks.get(0);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
