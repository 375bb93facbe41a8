/*
 * Saving an event runs in two steps: a Hibernate callback first gives a new register entry and a
 * new event real keys from the database, then the base class saves the event under the entity name
 * "ObEvent". The key step must come first so that the save sees non-zero ids.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.TableSchemaConf;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObEventRegister;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Hibernate implementation of ObEventRegisterDAO; reads the events with the same named query as
 * the observation block DAO ("findObEventByObId", rows whose first element is the event).
 * The service makes new events and register entries with id 0; their ids are drawn here, before
 * saving, from the key procedure opc_get_key of the events' database (keys OBEVENTID, OBEVREGID).
 */
public class ObEventRegisterDAOImpl extends HibernateDAO<ObEvent> implements ObEventRegisterDAO {

	private static final String KEY_OB_EVENT_ID = "OBEVENTID";
	private static final String KEY_OB_EVENT_REG_ID = "OBEVREGID";

	@Override
	public void saveOrUpdate(final ObEvent obEvent) throws DAOException {
		try {
			getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					ObEventRegister register = obEvent.getObEventRegister();
					// Id 0 marks an entry not yet stored; an existing id is kept. A null register
					// or id throws NullPointerException here.
					if (register.getObEventRegisterPK().getObEventRegisterId().intValue() == 0) {
						register.getObEventRegisterPK().setObEventRegisterId(getKey(session, KEY_OB_EVENT_REG_ID));
					}
					obEvent.setObEventRegister(register);
					if (obEvent.getObEventPK().getObEventId().intValue() == 0) {
						obEvent.getObEventPK().setObEventId(getKey(session, KEY_OB_EVENT_ID));
						if (obEvent.getObReport() != null) {
							// The report carries the event's key, so a newly drawn event id is
							// copied into it too; the report of an existing event is left as is.
							obEvent.getObReport().getObEventPK().setObEventId(obEvent.getObEventPK().getObEventId());
						}
					}
					return null;
				}
			});
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		super.saveOrUpdate("ObEvent", obEvent);
	}

	/**
	 * The next key of the given name, from the stored procedure in Sybase's return-status form; the
	 * key is in the result set after the procedure's two update counts.
	 */
	private static Integer getKey(Session session, String key) throws SQLException {
		String db = TableSchemaConf.getInstance().getTableSchema("ob_events");
		// The schema name is looked up per table and joined with two dots in Sybase's
		// database..procedure form; the return status is out parameter 1 and the key name is
		// parameter 2.
		CallableStatement cstmt = session.connection().prepareCall("{? = call " + db + "..opc_get_key(?)}");
		try {
			cstmt.registerOutParameter(1, Types.INTEGER);
			cstmt.setString(2, key);
			cstmt.execute();
			cstmt.getMoreResults();
			cstmt.getMoreResults();
			ResultSet rs = cstmt.getResultSet();
			// A missing row gives an SQLException, which the template converts to a
			// DataAccessException and saveOrUpdate to a DAOException.
			if (rs == null || !rs.next()) {
				throw new SQLException("key not found: " + key);
			}
			return Integer.valueOf(rs.getInt(1));
		} finally {
			// Closed even when the key is missing; the connection belongs to the session and stays
			// open.
			cstmt.close();
		}
	}

	public List<?> findObEventsByObId(Integer obId) throws DAOException {
		List<ObEvent> events = new ArrayList<ObEvent>();
		try {
			for (Object row : getHibernateTemplate().findByNamedQuery("findObEventByObId", obId)) {
				// Only element 0 of each row, the event, is kept, in query order.
				events.add((ObEvent) ((Object[]) row)[0]);
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return events;
	}
}
