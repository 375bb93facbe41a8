package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Verifiers;

/**
 * Read and write access to verifiers for the user interfaces, with DAO errors wrapped in
 * ServiceException.
 */
public interface VerifiersService {

	/**
	 * Find one verifier by its primary key.
	 */
	public Verifiers findVerifierById(Integer verifierId) throws ServiceException;

	/**
	 * Find all the verifiers from the database
	 * @return List all Verifiers present
	 */
	public List<Verifiers> findAllVerifiers() throws ServiceException;

	/**
	 * Find a verifier by its name
	 * @param verifierName The name of the verifier
	 * @return The verifier
	 * @throws ServiceException
	 */
	public Verifiers findByVerifierName(String verifierName) throws ServiceException;

	/**
	 * Create a new instance or update an existing verifier
	 * @param instruments The instance to add/update
	 * @throws ServiceException
	 */
	public void saveOrUpdate(final Verifiers instruments) throws ServiceException;

    /**
     * Deletes the {@link Verifiers} from the database
     * @param Verifiers The instance to be deleted
     * @throws ServiceException
     */
    public void delete(final Verifiers Verifiers) throws ServiceException;

}
