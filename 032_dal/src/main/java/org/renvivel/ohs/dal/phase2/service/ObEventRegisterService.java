package org.renvivel.ohs.dal.phase2.service;

import java.util.Date;
import java.util.List;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;

/**
 * 
 * Provides the interface which provides methods related to the
 * management of the observation events.
 * 
 */
public interface ObEventRegisterService {

	/**
	 * Saves the observation event.
	 *
	 * @param obEvent
	 *            the ob event
	 * @return the ob event
	 * @throws ServiceException
	 *             the service exception
	 */
	ObEvent save(final ObEvent obEvent) throws ServiceException;

	/**
	 * Create observation event.
	 * 
	 * @param sitecode
	 *            Phase 2 site where the event is registered
	 * @param hostname
	 *            the hostname of the machine from which the
	 *            event is registered
	 * @param accountId
	 *            the account id of the user who registers the
	 *            event
	 * @param status
	 *            the status of the event
	 * @param application
	 *            the phase2 application from where the event is
	 *            posted
	 * @param templateName
	 *            the template name
	 * @param obId
	 *            the ob id
	 * @param eventTime
	 *            the time of the event
	 * 
	 * @return the ob event
	 */
	ObEvent createEvent(final Character sitecode, final String hostname,
			final Integer accountId, final OBStatus.Status status,
			final String application, final String templateName,
			final Integer obId, final Date eventTime);

	/**
	 * Creates the observation event with report.
	 * 
	 * @param sitecode
	 *            Phase 2 site where the event is registered
	 * @param hostname
	 *            the hostname of the machine from which the
	 *            event is registered
	 * @param accountId
	 *            the account id of the user who registers the
	 *            event
	 * @param status
	 *            the status of the event
	 * @param application
	 *            the phase2 application from where the event is
	 *            posted
	 * @param templateName
	 *            the template name
	 * @param obId
	 *            the ob id
	 * @param eventTime
	 *            the time of the event
	 * @param report
	 *            the report associated with the event
	 * @return the observation event
	 */
	ObEvent createEventWithReport(final Character sitecode,
			final String hostname, final Integer accountId,
			final OBStatus.Status status, final String application,
			final String templateName, final Integer obId,
			final Date eventTime, final ObReport report);

	/**
	 * Find ob events based on obId
	 * 
	 * @param obId
	 *            ob id
	 * @return list of ob events
	 * @throws ServiceException
	 *             the service exception
	 */
	List<?> findObEventsByObId(final Integer obId) throws ServiceException;

}
