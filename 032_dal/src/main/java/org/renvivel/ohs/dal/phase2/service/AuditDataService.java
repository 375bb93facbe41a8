/*
 * Contract for writing audit records and reading them back. Saves either take the application and
 * user explicitly or reuse earlier ones, dedicated calls file push-pull and failure entries under
 * fixed categories, and lookups go by title or by execution time.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.AuditData;

public interface AuditDataService {
	void saveAuditInfo(String title, String description)  throws ServiceException;
	void saveAuditInfo(String title, String appName, String username, String description) throws ServiceException;
	void saveOrUpdate(AuditData auditData) throws ServiceException;
	List<AuditData> findAuditInfo(String title, String hostname) throws ServiceException;
	void logPushPull(String desc) throws ServiceException;
	void logFailureEvent(String shortDescription, String description) throws ServiceException;
	AuditData findAuditByDate(String appName, long executionTime)  throws ServiceException;
}
