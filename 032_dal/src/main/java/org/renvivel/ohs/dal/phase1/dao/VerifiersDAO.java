/*
 * Declares reads and writes for Verifiers. findVerifierById may give null for an unknown id, while
 * findByVerifierName requires exactly one match and fails otherwise.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Verifiers;

/**
 * DAO interface to provide persistence to a Verifiers object.
 */

public interface VerifiersDAO {
	
	public Verifiers findVerifierById(Integer verifierId) throws DAOException;
	
	public List<Verifiers> findAllVerifiers() throws DAOException;
	
	public Verifiers findByVerifierName(String verifierName) throws DAOException;
	
	public void saveOrUpdate(Verifiers verifiers) throws DAOException;
	
	public void delete(Verifiers verifiers) throws DAOException;

}
