/*
 * Associates raw science files with their raw calibration files and returns one
 * AssociationInformation per requested id. The batch rawScience2RawCalib may first read the static
 * associations table, depending on the mode. It then groups the unresolved ids by instrument and
 * passes them to a per-instrument InstrumentSpecificCalSelector, which getISCS builds on first use
 * and caches, to evaluate rules. Ids still unresolved get a failed entry, and mergeGroups trims
 * the groups before returning. Storing associations and reading night logs are delegated to their
 * DAOs.
 */
package org.renvivel.calselector.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.calselector.dal.ColumnMetadataDAO;
import org.renvivel.calselector.dal.DAOException;
import org.renvivel.calselector.dal.NightLogsDAO;
import org.renvivel.calselector.dal.OCARulesDAO;
import org.renvivel.calselector.dal.StaticAssociationsDAO;
import org.renvivel.calselector.dal.StaticAssociationsDAOImpl;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.domain.AssociationResult;
import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.calselector.util.InstrumentSpecificCalSelector;
import org.renvivel.calselector.util.Util;
import org.renvivel.oca.fits.OCAFile;
import org.springframework.jdbc.core.JdbcTemplate;

public class CalSelectorServiceImpl implements CalSelectorService {

	static private Logger logger = Logger.getLogger(CalSelectorServiceImpl.class);
	
	/**
	 * Holds one selector per instrument name; getISCS fills it on first use and it is kept for the
	 * life of this object.
	 */
	private Map<String, InstrumentSpecificCalSelector> instrumentSpecificCalSelectors = new HashMap<String, InstrumentSpecificCalSelector>();
	private AssociationMode associationMode;
	private OCARulesDAO rulesDAO;
	private ColumnMetadataDAO columnMetadataDAO;
	private StaticAssociationsDAO staticAssociationsDAO;
	private NightLogsDAO nightLogsDAO;
	private JdbcTemplate jdbcTemplate;
	/**
	 * When true, getISCS reads each instrument's public table names instead of the regular ones.
	 */
	private boolean usePublicTable;
	/**
	 * Passed unchanged to every InstrumentSpecificCalSelector that getISCS creates.
	 */
	private int search_factor;


	public CalSelectorServiceImpl(AssociationMode mode, OCARulesDAO rulesDAO, ColumnMetadataDAO columnMetadataDAO, NightLogsDAO nightLogsDAO,
			JdbcTemplate jdbcTemplate, boolean usePublicTable, int search_factor)	throws ServiceException {
		this.associationMode = mode;
		this.rulesDAO = rulesDAO;
		this.columnMetadataDAO = columnMetadataDAO;
		this.nightLogsDAO = nightLogsDAO;
		// The static DAO is built here from the same JdbcTemplate that the selectors use, rather
		// than being passed in like the other DAOs.
		this.staticAssociationsDAO = new StaticAssociationsDAOImpl(jdbcTemplate);
		this.jdbcTemplate = jdbcTemplate;
		this.usePublicTable = usePublicTable;
		this.search_factor = search_factor;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.calselector.service.CalSelectorService#rawScience2RawCalib(java.lang.String)
	 */
	@Override
	public AssociationInformation rawScience2RawCalib(String dpId)
			throws ServiceException {
		// Runs the batch path with a one-element sorted set and returns the entry for that id, so
		// single and batch calls follow the same rules, including the failed entry for an
		// unresolved id.
		SortedSet<String> dpIds = new TreeSet<String>();
		dpIds.add(dpId);
		return rawScience2RawCalib(dpIds).get(dpId);
	}

	/* (non-Javadoc)
	 * @see org.renvivel.calselector.service.CalSelectorService#rawScience2RawCalib(java.util.SortedSet)
	 */
	@Override
	public Map<String, AssociationInformation> rawScience2RawCalib(SortedSet<String> dpIds)
			throws ServiceException {

		// Null or empty input returns an empty map without touching the database.
		if(dpIds == null || dpIds.size()==0){
			return new HashMap<String, AssociationInformation>();
		}

		AssociationResult result = new AssociationResult();
		if(this.associationMode == AssociationMode.STATIC_ONLY || this.associationMode == AssociationMode.STATIC_THEN_DYNAMIC){
			//static associations
			try {
				result = staticAssociationsDAO.rawScience2RawCalib(dpIds);
			} catch (DAOException e) {
				throw new ServiceException(e);
			}
		}
		else{
			// DYNAMIC_ONLY skips the static table, so every requested id is marked unresolved and
			// goes to rule evaluation.
			result.setFilesNotAssociated(dpIds);
		}

		if(this.associationMode == AssociationMode.DYNAMIC_ONLY || this.associationMode == AssociationMode.STATIC_THEN_DYNAMIC){
			//dynamic associations
			Set<String> filesNotInStaticTable = result.getFilesNotAssociated();
			if(logger.isDebugEnabled()){
				logger.debug("organize input files by instrument");
			}
			// Buckets the unresolved ids by the instrument that Util.extractInstrument reads from
			// each id, because selectors, tables and column metadata are set up per instrument.
			Map<String, Set<String>> instruFilesMap = new HashMap<String, Set<String>>();
			for (String dpId : filesNotInStaticTable) {
				String instru = Util.extractInstrument(dpId);
				Set<String> instruFiles = instruFilesMap.get(instru);
				if(instruFiles == null){
					instruFiles = new HashSet<String>();
				}
				instruFiles.add(dpId);
				instruFilesMap.put(instru, instruFiles);
			}
			if(logger.isDebugEnabled()){
				logger.debug("files organized");
			}

			Map<String, Set<OCAFile> > instruOCAFilesMap = new HashMap<String, Set<OCAFile> >();
			for (String instru : instruFilesMap.keySet()) {
				// Each instrument's selector turns its ids into OCAFile objects; the first use of
				// an instrument may query column metadata to build the selector.
				Set<OCAFile> ocaFiles = getISCS(instru).createOCAFiles(instruFilesMap.get(instru));
				instruOCAFilesMap.put(instru, ocaFiles);
			}

			AssociationResult tmp = associate(instruOCAFilesMap);
			result.getInfos().putAll(tmp.getInfos());
			// The not-associated set is replaced by what rule evaluation reports, so only the ids
			// it lists get a failed entry below.
			result.setFilesNotAssociated(tmp.getFilesNotAssociated());
		}


		//for each file still not associated, create a failed association
		Map<String, AssociationInformation> infos = result.getInfos();
		// In STATIC_ONLY mode these are the ids missing from the static table; otherwise they are
		// the ids that rule evaluation could not place. Each gets an incomplete entry whose only
		// input file is itself, with category UNKNOWN_CATEGORY and one message.
		for (String dpId : result.getFilesNotAssociated()) {
			AssociationInformation failedInfo = new AssociationInformation();
			failedInfo.setComplete(false);
			SortedMap<String, String> failedInputFiles = new TreeMap<String, String>();
			failedInputFiles.put(dpId, "UNKNOWN_CATEGORY");
			failedInfo.setInputFiles(failedInputFiles);
			failedInfo.setMessages(Arrays.asList("No association information found about this file"));
			infos.put(dpId, failedInfo);
		}

		return mergeGroups(dpIds, infos);
	}

	//drop input files that were not requested and groups already covered by another group
	private Map<String, AssociationInformation> mergeGroups(Set<String> dpIds, Map<String, AssociationInformation> infos) {
		// Groups to drop are collected first and removed after the loop, because removing from
		// infos while iterating its entry set would fail.
		Set<String> toBeRemoved = new HashSet<String>();

		// Removes from each group's input files any id that was not requested; removal goes
		// through the key set iterator, so it changes the map returned by getInputFiles.
		for(Map.Entry<String, AssociationInformation> entry : infos.entrySet()){
			Set<String> currentInputFiles = entry.getValue().getInputFiles().keySet();
			for (Iterator<String> it = currentInputFiles.iterator(); it.hasNext();) {
				String dpId = it.next();
				boolean found = false;
				for (String s : dpIds) {
					if(s.equals(dpId)){
						found = true;
						break;
					}
				}
				if(!found){
					it.remove();
				}
			}

			// Skips past the group's own key in key-set order, then marks every later input file
			// as a group to drop. Example: requested {A,B}, where group A and group B both have
			// inputs {A,B}. For A, B follows A and is marked. For B nothing follows. Only group A
			// is returned. If the key is not among the inputs, the skip loop consumes them all and
			// nothing is marked.
			Iterator<String> it = currentInputFiles.iterator();
			while ((it.hasNext()) && !((it.next()).equals(entry.getKey())));
			while (it.hasNext()) {
				String dpId = it.next();
				if(!dpId.equals(entry.getKey())){
					toBeRemoved.add(dpId);
				}
			}
		}

		for (String dpId : toBeRemoved) {
			infos.remove(dpId);
		}


		return infos;
	}

	/**
	 * Evaluates rules per instrument and merges each result's infos and unresolved ids into one
	 * result. A ServiceException from any instrument ends the loop and is rethrown as a
	 * RuntimeException that carries only its message.
	 */
	private AssociationResult associate(Map<String, Set<OCAFile> > instruOCAFilesMap) throws ServiceException{
		AssociationResult associations = new AssociationResult();

		for (String instru : instruOCAFilesMap.keySet()) {
			try{
				AssociationResult res = getISCS(instru).evaluateOcaRules(instruOCAFilesMap.get(instru));
				associations.getInfos().putAll(res.getInfos());
				associations.getFilesNotAssociated().addAll(res.getFilesNotAssociated());
			}catch(ServiceException e){
				throw new RuntimeException(e.getMessage());
			}
		}

		return associations;
	}


	/* (non-Javadoc)
	 * @see org.renvivel.calselector.service.CalSelectorService#storeAssociations(java.util.Map)
	 */
	@Override
	public void storeAssociations(Map<String, AssociationInformation> infos)
			throws ServiceException {
		try {
			staticAssociationsDAO.save(infos);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Returns the cached selector or builds one. Table names come from the public or regular
	 * lookup according to usePublicTable, while column metadata uses the same calls in both cases.
	 * On a DAOException nothing is cached, so the next call tries again.
	 */
	private InstrumentSpecificCalSelector getISCS(String instrument) throws ServiceException{
		InstrumentSpecificCalSelector iscs = instrumentSpecificCalSelectors.get(instrument);
		if(iscs == null){
			String rawTable, productsTable;

			try {
				if(usePublicTable){
					rawTable = columnMetadataDAO.getPublicISTRawName(instrument);
					productsTable = columnMetadataDAO.getPublicISTProductName(instrument);
				}
				else{
					rawTable = columnMetadataDAO.getISTRawName(instrument);
					productsTable = columnMetadataDAO.getISTProductName(instrument);
				}	
					List<ColumnMetadata> rawMetadata = columnMetadataDAO.getISTRawColumnMetadata(instrument);
					List<ColumnMetadata> productMetadata = columnMetadataDAO.getISTProductColumnMetadata(instrument);

					iscs = new InstrumentSpecificCalSelector(instrument, this.rulesDAO, rawTable, productsTable,
							rawMetadata, productMetadata, this.jdbcTemplate, search_factor);
					instrumentSpecificCalSelectors.put(instrument, iscs);
			} catch (DAOException e) {
				throw new ServiceException(e);
			}
		}
		return iscs;
	}


	/* (non-Javadoc)
	 * @see org.renvivel.calselector.service.CalSelectorService#getNightLogs(java.util.Set)
	 */
	@Override
	public Map<String, String> getNightLogs(Set<String> dpIds)
			throws ServiceException {
		try {
			return nightLogsDAO.get(dpIds);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

}
