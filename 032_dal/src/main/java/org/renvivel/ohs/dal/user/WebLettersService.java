/*
 * Declares find, insert, update, reset and delete operations on AccessedLetter records, each keyed
 * by account, cycle, proposal id and letter type id except the list lookup, which takes only the
 * account; failures surface as ServiceException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.user.AccessedLetter;
import org.renvivel.ohs.domain.user.Account;

public interface WebLettersService 
{
	List<AccessedLetter> findAccessedLetters(Account account) throws ServiceException;
	AccessedLetter findAccessedLetter(Account account, Cycle cycle, long proposalId, int letterTypeId) throws ServiceException;
	void insertAccessedLetter(Account account, Cycle cycle, long proposalId, int letterTypeId) throws ServiceException;
	/**
	 * Carries an extra accesstime value besides the four arguments that identify the letter.
	 */
	void updateAccessedLetter(Account account, Cycle cycle, long proposalId, int letterTypeId, long accesstime) throws ServiceException;
	void resetAccessedLetter(Account account, Cycle cycle, long proposalId, int letterTypeId) throws ServiceException;
	void deleteAccessedLetter(Account account, Cycle cycle, long proposalId, int letterTypeId) throws ServiceException;
}
