package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.VerifiersDAO;
import org.renvivel.ohs.domain.phase1.Verifiers;

/**
 * Business layer between the web http user interface and the DAO
 */
public class VerifiersServiceImpl implements VerifiersService {
	/**
	 * The data access object for verifiers
	 */
	private VerifiersDAO verifiersDAO;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.VerifiersService#findVerifierById(java.lang.Integer)
	 */
	public Verifiers findVerifierById(Integer verifierId) throws ServiceException {
		// A DAOException is wrapped so callers only deal with ServiceException.
		try {
			return verifiersDAO.findVerifierById(verifierId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.VerifiersService#findByVerifierName(java.lang.String)
	 */
        public Verifiers findByVerifierName(String verifierName) throws ServiceException {
                // Whatever the DAO gives when no verifier has this name is passed back as it is.
                try {
                        return verifiersDAO.findByVerifierName(verifierName);
                } catch (DAOException e) {
                        throw new ServiceException(e);
                }
        }

	/**
	 * Find all the verifiers
	 * @return List of all <code>Verifiers</code> present in the Verifiers table
	 */
	public List<Verifiers> findAllVerifiers() throws ServiceException {
		// The list comes straight from the DAO, with no copy or sorting here.
		try {
			return verifiersDAO.findAllVerifiers();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Not implemented, does nothing
	 * @param instruments The instance to add/update
	 * @throws ServiceException
	 */
	public void saveOrUpdate(final Verifiers instruments) throws ServiceException {
	}

	/**
	 * Not implemented, does nothing
	 * @param Verifiers The instance to be deleted
	 * @throws ServiceException
	 */
	public void delete(final Verifiers Verifiers) throws ServiceException {
	}

	/**
	 * @return the verifiersDAO
	 */
	public VerifiersDAO getVerifiersDAO() {
		// Exposed so the DAO can be injected through its setter; it has no default and must be set
		// before any finder is used.
		return verifiersDAO;
	}

	/**
	 * @param verifiersDAO
	 *            the verifiersDAO to set
	 */
	public void setVerifiersDAO(VerifiersDAO verifiersDAO) {
		// Until this is called every finder fails with a NullPointerException, which is not
		// wrapped.
		this.verifiersDAO = verifiersDAO;
	}

}
