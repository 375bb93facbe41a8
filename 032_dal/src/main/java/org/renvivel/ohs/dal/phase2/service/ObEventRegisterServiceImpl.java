package org.renvivel.ohs.dal.phase2.service;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.ObEventRegisterDAO;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObEventPK;
import org.renvivel.ohs.domain.phase2.ObEventRegister;
import org.renvivel.ohs.domain.phase2.ObEventRegisterPK;
import org.renvivel.ohs.domain.phase2.ObReport;

/**
 * Provides the implementation of the ObEventRegisterService
 * interface.
 * 
 */
public class ObEventRegisterServiceImpl implements ObEventRegisterService {

	private static Logger LOG = Logger
			.getLogger(ObEventRegisterServiceImpl.class);

	private ObEventRegisterDAO obEventRegisterDAO;

	/**
	 * Create the Observation Event with report
	 * 
	 * @param sitecode
	 *            the sitecode
	 * @param hostname
	 *            the hostname
	 * @param accountId
	 *            the account id
	 * @param status
	 *            the status
	 * @param application
	 *            the application
	 * @param templateName
	 *            the template name
	 * @param obId
	 *            the observation id
	 * @param eventTime
	 *            the event time
	 * @param report
	 *            the observation report
	 * @return the observation event
	 */
	public ObEvent createEventWithReport(final Character sitecode,
			final String hostname, final Integer accountId,
			final OBStatus.Status status, final String application,
			final String templateName, final Integer obId,
			final Date eventTime, final ObReport report) {

		// The report already built by createEvent is replaced by the caller's report, and its key
		// is then aligned with the event's. The report must therefore have a non-null ObEventPK.
		ObEvent event = createEvent(sitecode, hostname, accountId, status,
				application, templateName, obId, eventTime);
		event.setObReport(report);

		report.getObEventPK().setObEventId(event.getObEventPK().getObEventId());
		report.getObEventPK().setSiteCode(event.getObEventPK().getSiteCode());

		return event;
	}

	/**
	 * Creates the observation event
	 * 
	 * @param sitecode
	 *            the sitecode
	 * @param hostname
	 *            the hostname
	 * @param accountId
	 *            the account id
	 * @param status
	 *            the status
	 * @param application
	 *            the application
	 * @param templateName
	 *            the template name
	 * @param obId
	 *            the observation id
	 * @param eventTime
	 *            the event time
	 * @return the observation event
	 */
	public ObEvent createEvent(final Character sitecode,
			final String hostname, final Integer accountId,
			final OBStatus.Status status, final String application,
			final String templateName, final Integer obId,
			final Date eventTime) {

		// The ids start at 0, with the real values presumably assigned when the event is saved.
		// Only the site code is meaningful at this point.
		ObEventRegisterPK obEventRegisterPk = new ObEventRegisterPK(0, sitecode);
		ObEventRegister obEventRegister = new ObEventRegister(
				obEventRegisterPk, hostname, accountId, status, application,
				templateName);

		// The event time is stored in whole seconds, truncating milliseconds: 1500 ms becomes 1.
		long time = eventTime.getTime() / 1000;

		ObEventPK obEventPk = new ObEventPK(0, sitecode);
		ObEvent obEvent = new ObEvent(obEventPk, time, obEventRegister, obId);

		// Every event gets a default empty report whose key copies the event key, so getObReport
		// is never null on a newly created event.
		ObReport obReport = new ObReport();
		obReport.setObEventPK(new ObEventPK(obEventPk.getObEventId(),
				obEventPk.getSiteCode()));
		obEvent.setObReport(obReport);

		return obEvent;
	}

	/** 
     * @see org.renvivel.ohs.dal.phase2.service.ObEventRegisterService#findObEventsByObId(java.lang.Integer)
	 */
    public List<?> findObEventsByObId(Integer obId)
            throws ServiceException {
        List<?> obEvents = null;

        try {
            obEvents = obEventRegisterDAO.findObEventsByObId(obId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }

        return obEvents;
    }
    
    /** 
     * @see org.renvivel.ohs.dal.phase2.service.ObEventRegisterService#save(org.renvivel.ohs.domain.phase2.ObEvent)
     */
    public ObEvent save(ObEvent obEvent) throws ServiceException {
        try {
            obEventRegisterDAO.saveOrUpdate(obEvent);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        return obEvent;
    }

    /**
     * @return the obEventRegisterDAO
     */
	public ObEventRegisterDAO getObEventRegisterDAO() {
		return obEventRegisterDAO;
	}

    /**
     * Sets the obEventRegisterDAO.
     * 
     * @param obEventRegistryDAO
     */
	public void setObEventRegisterDAO(ObEventRegisterDAO obEventRegistryDAO) {
		this.obEventRegisterDAO = obEventRegistryDAO;
	}

   
}
