/*
 * Reads and writes static associations between dp_ids and stored association documents through
 * JdbcTemplate. assoc_files holds one XML document per association, and raw2assoc links each dp_id
 * to an assoc_id. rawScience2RawCalib joins the two tables for the requested dp_ids, parses each
 * document with AssociationInformation.fromXML and reports the dp_ids left uncovered. save and
 * deleteAndSave invert the dp_id-to-association map so that equal associations are stored once,
 * and run all writes in one Spring transaction; deleteAndSave first removes associations already
 * linked to the given dp_ids.
 */
package org.renvivel.calselector.dal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.domain.AssociationResult;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Implementation of {@link StaticAssociationsDAO}
 * 
 */
public class StaticAssociationsDAOImpl implements StaticAssociationsDAO {

    private static Logger logger = Logger.getLogger(StaticAssociationsDAOImpl.class);

    public static final String DP_ID_FIELD = "dp_id";

    public static final String ASSOC_ID_FIELD = "assoc_id";

    public static final String TEXT_FIELD = "assoc";

    public static final String COMPLETE_FIELD = "complete";

    public static final String assocFilesTable = "bookkeeping..assoc_files";

    /**
     * Link table in which each row ties one dp_id to one assoc_id, so several dp_ids can share one
     * assoc_files row.
     */
    public static final String raw2AssocTable = "bookkeeping..raw2assoc";

    /**
     * Parameters are the association XML, then its complete flag.
     */
    public static final String insertAssocQuery = "INSERT INTO " + assocFilesTable + " (" + TEXT_FIELD + ", "
	    + COMPLETE_FIELD + ") VALUES (?,?)";

    public static final String insertRaw2AssocQuery = "INSERT INTO " + raw2AssocTable + " (" + DP_ID_FIELD
	    + "," + ASSOC_ID_FIELD + ") VALUES (?,?)";

    /**
     * Its DataSource also backs the transaction manager built in save and deleteAndSave, so the
     * statements inside a callback run on the transaction's connection.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Constructor.
     * 
     * @param jdbcTemplate
     *            template for DB queries
     */
    public StaticAssociationsDAOImpl(JdbcTemplate jdbcTemplate) {
	this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public AssociationResult rawScience2RawCalib(Set<String> dpIds) throws DAOException {
	AssociationResult assocRes = new AssociationResult();
	try {
	    // Query the dp_ids in chunks of at most CHUNK_SIZE entries.
	    final int CHUNK_SIZE = 100;
	    Iterator<String> it = dpIds.iterator();
	    // The chunk count is the ceiling of size / CHUNK_SIZE: 250 dp_ids give (250 + 99) / 100 =
	    // 3 passes of 100, 100 and 50. The one iterator is shared across passes, so each pass
	    // continues where the last stopped and none has an empty IN list.
	    for (int exec = 0; exec < (dpIds.size() + CHUNK_SIZE - 1) / CHUNK_SIZE; exec++) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT ra." + DP_ID_FIELD + "," + "af." + TEXT_FIELD + " FROM "
			+ assocFilesTable + " af INNER JOIN " + raw2AssocTable + " ra ON ra." + ASSOC_ID_FIELD
			+ " = af." + ASSOC_ID_FIELD + " WHERE " + DP_ID_FIELD + " IN (");
		List<String> parameters = new ArrayList<String>();
		int currentChunksize = 0;
		while (it.hasNext()) {
		    String dpId = it.next();
		    query.append("?,");
		    parameters.add(dpId);
		    currentChunksize++;
		    if (currentChunksize == CHUNK_SIZE) {
			break;
		    }
		}
		// Turns the trailing "?," into "?)", e.g. "IN (?,?," becomes "IN (?,?)".
		query.replace(query.length() - 1, query.length(), ")");
		List<?> res = jdbcTemplate.queryForList(query.toString(), parameters.toArray());
		for (Object obj : res) {
		    Map<String, Object> entry = (Map<String, Object>) obj;
		    String dpId = entry.get(DP_ID_FIELD).toString();
		    String xmlFile = entry.get(TEXT_FIELD).toString();
		    // Rows with an empty stored XML are skipped, so those dp_ids get no entry in the
		    // result map.
		    if (xmlFile.length() > 0) {
			// Set information for DPID. If association information
			// already exists for this DPID, replace it.
			logger.info("Found static associations for " + dpId);
			assocRes.getInfos().put(dpId, AssociationInformation.fromXML(xmlFile));
		    }
		}
	    }
	    // Gather list of no associated DPIDs
	    SortedSet<String> tempDpIds = new TreeSet<String>(dpIds);
	    // A dp_id counts as associated when it is among the main files of any returned
	    // association, not merely because a row matched it; what is left, sorted, is reported as
	    // not associated.
	    for (AssociationInformation info : assocRes.getInfos().values()) {
		// Remove associated DPIDs from list.
		tempDpIds.removeAll(info.getInputFiles().keySet());
	    }
	    assocRes.setFilesNotAssociated(tempDpIds);
	} catch (Exception e) {
	    // Any failure, including an XML parse error, reaches the caller wrapped in DAOException.
	    throw new DAOException(e);
	}
	return assocRes;
    }

    @Override
    public void save(Map<String, AssociationInformation> infos) throws DAOException {
	// Reverse map
	final Map<AssociationInformation, Set<String>> reversedInfo = new HashMap<AssociationInformation, Set<String>>();
	// Groups dp_ids by association value, using the field-by-field equality of
	// AssociationInformation. Example: {A→x, B→x, C→y} gives {x→{A,B}, y→{C}}, so x is inserted
	// once with two link rows.
	for (String dpId : infos.keySet()) {
	    AssociationInformation info = infos.get(dpId);
	    if (reversedInfo.get(info) == null) {
		reversedInfo.put(info, new HashSet<String>());
	    }
	    reversedInfo.get(info).add(dpId);
	}
	// Start transaction
	TransactionTemplate tt = new TransactionTemplate();
	// The manager is built on the JdbcTemplate's own DataSource, so the insert and the @@identity
	// query see the same connection.
	tt.setTransactionManager(new DataSourceTransactionManager(jdbcTemplate.getDataSource()));
	tt.execute(new TransactionCallbackWithoutResult() {

	    @Override
	    protected void doInTransactionWithoutResult(TransactionStatus status) {
		for (AssociationInformation info : reversedInfo.keySet()) {
		    try {
			jdbcTemplate.update(insertAssocQuery, new Object[] { info.toXML(), info.isComplete() });
			Object assocId = jdbcTemplate.queryForObject("SELECT @@identity", Object.class);
			for (String dpId : reversedInfo.get(info)) {
			    // The assoc_id is read once right after the assoc_files insert, because each link
			    // insert resets @@identity on this connection.
			    jdbcTemplate.update(insertRaw2AssocQuery, new Object[] { dpId, assocId });
			}
		    } catch (Exception e) {
			StringBuffer formattedDpIds = new StringBuffer();
			for (String dpId : reversedInfo.get(info)) {
			    formattedDpIds.append(dpId + ",");
			}
			// Each set holds at least one dp_id, because sets are only created while adding one,
			// so a comma is always there to delete.
			formattedDpIds.deleteCharAt(formattedDpIds.lastIndexOf(","));
			RuntimeException rt = new RuntimeException("Error saving information for dpIds: "
				+ formattedDpIds + ". Error message: " + e);
			// An unchecked exception from the callback makes TransactionTemplate roll back every
			// insert of this call; it reaches the caller as RuntimeException, not DAOException.
			throw rt;
		    }
		}
	    }
	});
    }

    @Override
    public void deleteAndSave(Map<String, AssociationInformation> infos) throws DAOException {
	// Reverse map
	final Map<AssociationInformation, Set<String>> reversedInfo = new HashMap<AssociationInformation, Set<String>>();
	// Build SQL query selecting the association ids to delete
	final StringBuffer selectAssocIdQuery = new StringBuffer("SELECT DISTINCT " + ASSOC_ID_FIELD + " FROM "
		+ raw2AssocTable + " WHERE " + DP_ID_FIELD + " IN (");
	final List<String> selectParameters = new ArrayList<String>();
	for (String dpId : infos.keySet()) {
	    selectAssocIdQuery.append("?,");
	    selectParameters.add(dpId);
	    AssociationInformation info = infos.get(dpId);
	    if (reversedInfo.get(info) == null) {
		reversedInfo.put(info, new HashSet<String>());
	    }
	    reversedInfo.get(info).add(dpId);
	}
	// Drops the trailing comma before the IN list is closed.
	selectAssocIdQuery.deleteCharAt(selectAssocIdQuery.lastIndexOf(","));
	selectAssocIdQuery.append(")");
	// Start transaction
	TransactionTemplate tt = new TransactionTemplate();
	tt.setTransactionManager(new DataSourceTransactionManager(jdbcTemplate.getDataSource()));
	tt.execute(new TransactionCallbackWithoutResult() {

	    @Override
	    protected void doInTransactionWithoutResult(TransactionStatus status) {
		// Remove all previous association information for list of
		// passed DPIDs
		List<?> ids = jdbcTemplate.queryForList(selectAssocIdQuery.toString(), selectParameters.toArray());
		// Deletes by assoc_id rather than by dp_id, so every link of a matched association is
		// removed, including those of dp_ids not in infos. Deletes and inserts share the
		// transaction, so a failing insert also undoes the deletes.
		for (Object idMap : ids) {
		    Object id = ((Map<String, Object>) idMap).get(ASSOC_ID_FIELD);
		    jdbcTemplate.update("DELETE FROM " + raw2AssocTable + " WHERE " + ASSOC_ID_FIELD + " = ?",
			    new Object[] { id });
		    jdbcTemplate.update("DELETE FROM " + assocFilesTable + " WHERE " + ASSOC_ID_FIELD + " = ?",
			    new Object[] { id });
		}
		// Then insert
		for (AssociationInformation info : reversedInfo.keySet()) {
		    try {
			jdbcTemplate.update(insertAssocQuery, new Object[] { info.toXML(), info.isComplete() });
			Object assocId = jdbcTemplate.queryForObject("SELECT @@identity", Object.class);
			for (String dpId : reversedInfo.get(info)) {
			    jdbcTemplate.update(insertRaw2AssocQuery, new Object[] { dpId, assocId });
			}
		    } catch (Exception e) {
			StringBuffer formattedDpIds = new StringBuffer();
			for (String dpId : reversedInfo.get(info)) {
			    formattedDpIds.append(dpId + ",");
			}
			formattedDpIds.deleteCharAt(formattedDpIds.lastIndexOf(","));
			RuntimeException rt = new RuntimeException("Error saving information for dpIds: "
				+ formattedDpIds + ". Error message: " + e);
			throw rt;
		    }
		}
	    }
	});
    }
}
