package org.renvivel.calselector.util;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.renvivel.calselector.dal.OCARulesDAO;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.domain.AssociationResult;
import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.calselector.domain.RulesObject;
import org.renvivel.calselector.service.ServiceException;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedValueException;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.InterpretationException;
import org.renvivel.oca.parser.Node;
import org.renvivel.oca.parser.OcaParser;
import org.renvivel.oca.parser.OcaParserVisitor;
import org.renvivel.oca.parser.OcaVisitorState;
import org.renvivel.oca.parser.SelectAssociateState;
import org.renvivel.oca.parser.SqlVisitor;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * Class implementing the main logic for classifying the given set
 * of files and searching for their calibration (aka associated)
 * files for a given instrument.
 * 
 *
 */
public class InstrumentSpecificCalSelector {
	
	private static Logger logger = Logger.getLogger(InstrumentSpecificCalSelector.class);
	private String instrument;
	private OCARulesDAO rulesDAO;
	private String istRaw;
	private String istProducts;
	private List<ColumnMetadata> rawMetadata;
	private List<ColumnMetadata> productsMetadata;
	private StringBuffer requiredRawColumns;
	private StringBuffer requiredProductsColumns;
	private Map<String,String> rawFilesMappings;
	private Map<String,String> productsFilesMappings;
	private JdbcTemplate jdbcTemplate;
	
	private final int search_factor;
	private final int MAX_ITERATIONS = 10;
	private ExecutorService executor;
	private ExecutorCompletionService<Boolean> completionService;
	
	//cache key: parsed rules, exemplar dpId and exemplar class
	private class RulesAndFiles {
		public ASTStart rules;
		public String exemplar;
		public String type;
		
		public RulesAndFiles(ASTStart rules, String exemplar, String type) {
			this.rules = rules;
			this.exemplar = exemplar;
			this.type = type;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((exemplar == null) ? 0 : exemplar.hashCode());
			result = prime * result + ((rules == null) ? 0 : rules.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			RulesAndFiles other = (RulesAndFiles)obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (exemplar == null) {
				if (other.exemplar != null) {
					return false;
				}
			} else if (!exemplar.equals(other.exemplar)) {
				return false;
			}
			if (rules == null) {
				if (other.rules != null) {
					return false;
				}
			} else if (!rules.equals(other.rules)) {
				return false;
			}
			if (type == null) {
				if (other.type != null) {
					return false;
				}
			} else if (!type.equals(other.type)) {
				return false;
			}
			return true;
		}

		private InstrumentSpecificCalSelector getOuterType() {
			return InstrumentSpecificCalSelector.this;
		}
	}

	//map for keeping a cache of evaluated calibrations
	@SuppressWarnings("serial")
	private Map<RulesAndFiles,AssociationBlock> calibratedFiles = 
			new LinkedHashMap<InstrumentSpecificCalSelector.RulesAndFiles, AssociationBlock>();
	
	private int MAX_CACHED_CALIBS = 1000;

	public InstrumentSpecificCalSelector(String instrument, 
										 OCARulesDAO ocaRulesDAO, 
			                             String istRaw, 
			                             String istProduct,
			                             List<ColumnMetadata> rawMetadata,
			                             List<ColumnMetadata> productsMetadata,
			                             JdbcTemplate jdbcTemplate,
			                             int search_factor) {
		this.instrument = instrument;
		this.rulesDAO = ocaRulesDAO;
		this.istRaw = istRaw;
		this.istProducts = istProduct;
		this.rawMetadata = rawMetadata;
		this.productsMetadata = productsMetadata;
		this.jdbcTemplate = jdbcTemplate;
		this.search_factor = search_factor;
		
		executor = Executors.newFixedThreadPool(2);
		completionService = new ExecutorCompletionService<Boolean>(executor);
	}
	
	
	/**
	 * Creates a set of OCA files from the set of dpIds provided as input
	 * gathering the file metadata from the IST tables.
	 * 
	 * Only those dpIds succesfully found in the IST are used for creating
	 * the final OCA file list. Actually it is possible that some dpIds
	 * are not found in the IST (in this case a warning is output), 
	 * but it not possible that
	 * more than one dpId are mapped in the IST (as dpId is the primary key
	 * of the IST tables)
	 * 
	 * @param dpIds the dpIds of the files to be loaded from the IST
	 * @return a Set containing the OCAFile instances created
	 * @throws ServiceException forwarded from the data access layer and/or the util layer
	 */
	public Set<OCAFile> createOCAFiles(Set<String> dpIds) throws ServiceException {
		logger.debug("createOCAFiles <<");

		if (dpIds == null) {
			throw new IllegalArgumentException("dpIds must not be null");
		}
		if (dpIds.size() == 0) {
			throw new IllegalArgumentException("dpIds must not be empty");
		}

		final int CHUNK_SIZE = 100;
		//a list of raw file metadata attributes
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();

		Iterator<String> it = dpIds.iterator();

		//perform the query on the IST in chunks of 100 files
		for(int chunk = 0; chunk < ((dpIds.size() - 1) / CHUNK_SIZE) + 1; chunk++) {
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM " + istRaw);
			query.append(" WHERE dp_id IN (");

			List<String> parameters = new ArrayList<String>();
			int currentChunksize = 0;

			while(it.hasNext()) {
				String dpId = it.next();
				// A null dpId is skipped without counting toward the chunk, so a chunk can draw
				// more than 100 elements from the iterator to fill its 100 parameters.
				if (dpId == null) 
					//skip null dpIds
					continue;
				query.append("?,");
				parameters.add(dpId);
				if (++currentChunksize == CHUNK_SIZE)
					break;
			}
			// Replaces the trailing comma of the last "?," with the closing parenthesis. If a
			// chunk holds only null dpIds, no "?," was appended and this overwrites the "("
			// instead.
			query.replace(query.length() - 1, query.length(), ")");

			//execute the query and get the raw file metadata
			List<Map<String, Object>> tempList = jdbcTemplate.queryForList(query.toString(), parameters.toArray());
			list.addAll(tempList);
		}

		// Only the total row count is compared with the request, so this cannot say which dpIds
		// were missing. Skipped null dpIds also make the counts differ.
		if (list.size() == 0) {
			throw new DataRetrievalFailureException("No information about the given dpIds found in the IST");
		} else if (list.size() != dpIds.size()) {
			logger.warn("Some file information was not found in the IST: requested " + dpIds.size()
					+ ", found " + list.size());
		}
		
		Set<OCAFile> ocaFiles;
		try {
			ocaFiles = Util.convertToOCAFiles(list, rawMetadata);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		logger.debug("createOCAFiles >>");
		return ocaFiles;
	}

	/**
     * Classify the input files and applies the OCA Rules
     * to find the calibrations every file needs
     * 
     * @param inputFiles a Set containing all the files to be classified and treated with the OCA Rules
     * @return the results of the association procedure
     */
    public AssociationResult evaluateOcaRules(Set<OCAFile> inputFiles) throws ServiceException {
        final String thisMethod = "evaluateOcaRules()";

        logger.trace(thisMethod);

        // The cache is cleared all at once rather than trimmed, and only at the start of a call,
        // so it can grow past the limit while one call is running.
        if(calibratedFiles.size() > MAX_CACHED_CALIBS) {
        	logger.debug("Too many cached calibrations, clearing cache");
        	calibratedFiles.clear();
        }

        try {
        	AssociationResult result = new AssociationResult();
        	
            //Get the Rules
            Set<Timestamp> dates = new HashSet<Timestamp>();
            for (OCAFile iFile : inputFiles) {
                dates.add(Util.fromMjd(iFile.getMjdObs().doubleValue()));
            }

            logger.debug("retrieve rules from db");
            List<RulesObject> rulesList = rulesDAO.get(instrument, dates);
            if (rulesList.size() == 0) {
            	logger.error("No OCA rules found for the given file set for instrument " + instrument);
            	for(OCAFile f : inputFiles) {
            		result.getFilesNotAssociated().add(f.getDpId());
            	}
            } else
            	logger.debug("rules retrieved");

            //Create a map containing all rules from the list as keys 
            //each associated to the set of input files it applies to
            Map<RulesObject, Set<OCAFile>> rulesMap = new HashMap<RulesObject, Set<OCAFile>>();
            for (RulesObject ro : rulesList) {
            	rulesMap.put(ro, new HashSet<OCAFile>());
            }

            // Each file must match exactly one rule set. Once a second match is found, the file is
            // taken out of every rule set's file group and reported as not associated, but the
            // loop goes on checking the remaining rule sets.
            for (OCAFile iFile : inputFiles) {
            	boolean rulesFound = false;
            	for (RulesObject ro : rulesMap.keySet()) {
            		if(ro.contains(iFile.getMjdObs().doubleValue())) {
            			// If a third rule set matches, rulesFound is still true, so the file is
            			// reported as not associated again and removed again. The removal has no
            			// further effect.
            			if(rulesFound) {
            				logger.error("More than one set of OCA rules match the following file: " + iFile.getDpId());
            				result.getFilesNotAssociated().add(iFile.getDpId());
            				//remove the file from each set of input files for the OCA rules
            				for(Set<OCAFile> files : rulesMap.values())
            					files.remove(iFile);
            			} else {
            				rulesMap.get(ro).add(iFile);
            				rulesFound = true;
            			}
            		}
            	}
            	if(!rulesFound) {
            		logger.error("No OCA rules found for file " + iFile.getDpId());
            		result.getFilesNotAssociated().add(iFile.getDpId());
            	}
            }

            Map<String, AssociationInformation> infos = new HashMap<String, AssociationInformation>();
            //for each set of oca rules
            for(RulesObject ro : rulesMap.keySet()) {
            	OcaParser parser = new OcaParser(new StringReader(ro.getRules().toString()));
                ASTStart parsedRules = parser.Start();

                //get the required keys and build the raw columns string
                requiredRawColumns = new StringBuffer();
                Iterator<ColumnMetadata> it = rawMetadata.iterator();		
                while(it.hasNext()) {
                    ColumnMetadata md = it.next();
                    if(parsedRules.getKeywordCorpus().contains(md.getShortKeyword())) { 
                        requiredRawColumns.append(md.getColumn());
                        // The comma depends on whether any metadata entry follows, not on whether
                        // another matching column follows. If the last entry does not match, the
                        // string can end with a comma.
                        if(it.hasNext())
                            requiredRawColumns.append(",");
                    }
                }

                //get the required keys and build the products columns string
                requiredProductsColumns = new StringBuffer();
                it = productsMetadata.iterator();		
                while(it.hasNext()) {
                    ColumnMetadata md = it.next();
                    if(parsedRules.getKeywordCorpus().contains(md.getShortKeyword())) { 
                        requiredProductsColumns.append(md.getColumn());
                        if(it.hasNext())
                            requiredProductsColumns.append(",");
                    }
                }

                //build a mapping between keywords and raw columns
                rawFilesMappings = new HashMap<String, String>();
                for(ColumnMetadata col : rawMetadata) {
                    rawFilesMappings.put(col.getKeyword(), col.getColumn());
                }

                //build a mapping between keywords and products columns
                productsFilesMappings = new HashMap<String, String>();
                for(ColumnMetadata col : productsMetadata) {
                    productsFilesMappings.put(col.getKeyword(), col.getColumn());
                }

                // Evaluate the rules
                Set<OCAFile> instruInputFiles = rulesMap.get(ro);
                Map<String, AssociationInformation> abs = recursivelyEvaluateOCARules(parsedRules, instruInputFiles.toArray(new OCAFile[0]), 
                															 MAX_ITERATIONS);
                infos.putAll(abs);
            }
            // Totals the input files across all top-level blocks as a sanity check. A file handled
            // by two actions makes the total larger, and an unclassified file makes it smaller.
            int totalFiles = 0;
            for(AssociationInformation info : infos.values())
                totalFiles += info.getInputFiles().size();
            
            if(totalFiles > inputFiles.size()) {
        		logger.warn("Too many files have been associated: " + inputFiles.size() + " input files and " + infos.size() +
        				" associated, please check your OCA rules, it looks like more than one action is executed on the same file");        		
        	} else if(totalFiles < inputFiles.size()) {
        		logger.warn("Not all the files have been associated: " + inputFiles.size() + " input files and " + infos.size() +
        				" associated, please check your OCA rules, it looks like one or more files are not classified or have no associated actions");
        	}
            
            result.setInfos(infos);
            return result;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }
    
    /**
     * Classify the input files and applies the OCA Rules
     * to find the calibrations every file needs
     * 
     * @param ocaRules the parsed OCA Rules
     * @param inputFiles the files to be classified and associated
     * @return an array of association blocks
     * @throws ServiceException 
     */
    private AssociationBlock [] evaluateOcaRules(ASTStart ocaRules, OCAFile[] inputFiles) throws ServiceException {

        final String thisMethod = "evaluateOcaRules()";

        logger.trace(thisMethod);

        AssociationBlock [] assocBlocks = new AssociationBlock[0];
        
        try {
            /* classify the raw frames */
            /* generate the association blocks (associations) */
        	logger.debug("classify input files");
        	ocaRules.classify(inputFiles);
        	
        	logger.debug("organize input files");
            assocBlocks = ocaRules.organize(inputFiles);
            
            if(assocBlocks.length > inputFiles.length) {
            	//TODO or throw an exception?
            	logger.warn("Too many association blocks generated by organization: " +
            			inputFiles.length + " files, " + assocBlocks.length + " association blocks");
            }
        } catch (InterpretationException e) {
            throw new ServiceException(e);
        } 

        OcaParserVisitor visitor = new SqlVisitor(rawFilesMappings, productsFilesMappings, istRaw, istProducts);

        /* execuite the association rules => add the associated files to each association block */

        logger.debug("run association");
        for (int i = 0; i < assocBlocks.length; i++) {
        	AssociationBlock ab = assocBlocks[i];
        	// raf stays null if building the key fails. The block is then processed, but
        	// raf.exemplar in the success path throws, so that block ends up marked invalid.
        	RulesAndFiles raf = null;
        	try {
        		raf = new RulesAndFiles(ocaRules, ab.getExemplar().getDpId(), ab.getExemplar().getDoClass());
                AssociationBlock cachedAB = calibratedFiles.get(raf);
                if(cachedAB != null) {
                	logger.debug("Reusing cached association for " + ab.getExemplar().getDpId());
                	//simply replace the AB with the cached one
                	assocBlocks[i] = cachedAB;
                	continue;
                }
                logger.debug("Not reusing cached association for " + ab.getExemplar().getDpId());
        	} catch(Exception e) {
        		logger.error(e.getMessage());
        	}
        	OcaVisitorState visitorState = new OcaVisitorState();        	
        	visitorState.setExemplar(ab.getExemplar());
        	visitorState.setInstrument(instrument);

            Node actionRule = (Node)ocaRules.getAssociationRules().get(ab.getAction());

            if(actionRule == null) {
                logger.error(thisMethod+" - undefined action "+ab.getAction());
                ab.setValid(false);
                continue;
            }

            try {
                // execute one action
                actionRule.jjtAccept(visitor, visitorState);
                execAction(ab, visitorState);
                //needed to evaluate which files have
                //not been associated (i.e. whose
                //program ID was null and so no nested
                //ANDs and ORs have been evaluated
                ocaRules.classify(ab.getAssociatedFiles());
                logger.trace("Adding cached calibration for " + raf.exemplar);
                // Only blocks whose action ran without error are cached, so failed blocks are
                // recomputed on the next call.
                calibratedFiles.put(raf, ab);
            } catch (Exception e) {
                logger.error(thisMethod+" - an error occurred while processing AB "+ab.getABName());
                logger.error("Error message follows: " + e.getMessage());
                ab.setValid(false);
            }
        }
        return assocBlocks;
    }

    /**
     * Evaluates the associated files for the given association block
     * running the selects collected in the visitor state
     * 
     * @param ab the association block to be filled
     * @param visitorState the visitor state holding the exemplar and
     *                     the select statements to be run against the db
     * @throws Exception in case of an unsupported data source, or if the
     *                   association threads time out or do not succeed
     */
    protected void execAction(AssociationBlock ab, OcaVisitorState visitorState) throws Exception {        
        logger.debug("'"+visitorState.getAction()+"', containing " + 
                visitorState.getSelects().length+" select statements");

        // If the exemplar has no readable MJD, the reference stays 0 and the search still runs
        // with that value.
        double mjdRef = 0;

        try {
        	mjdRef = visitorState.getExemplar().getMjdObs().doubleValue();
        } catch (Exception e) {
        	logger.error(e.getMessage());
        }

        List<SelectAssociateState> rawSelects = new ArrayList<SelectAssociateState>();
        List<SelectAssociateState> masterSelects = new ArrayList<SelectAssociateState>();

        // Search over raw and master frames
        for(int i = 0; i < visitorState.getSelects().length; i++) {

            SelectAssociateState state = visitorState.getSelects()[i];
            if(state.getDataSource().equals(istRaw)) {
                rawSelects.add(state);
            } else if(state.getDataSource().equals(istProducts)) {
                masterSelects.add(state);
            } else {			
                throw new Exception("Unsupported data source: "+state.getDataSource());
            }
        }

        AssociationThread rawAssociationThread = 
        	new AssociationThread(ab, mjdRef, rawSelects, requiredRawColumns.toString(), 
        			rawMetadata, jdbcTemplate, search_factor);
        AssociationThread masterAssociationThread = 
            new AssociationThread(ab, mjdRef, masterSelects, requiredProductsColumns.toString(), 
            		productsMetadata, jdbcTemplate, search_factor);

        completionService.submit(rawAssociationThread);
        completionService.submit(masterAssociationThread);

        // Each poll waits up to 5 s for whichever task finishes next, so both tasks together may
        // take up to about 10 s. On a timeout the late task is not cancelled and keeps its pool
        // thread.
        Future<Boolean> res1 = completionService.poll(5000L, TimeUnit.MILLISECONDS);
        Future<Boolean> res2 = completionService.poll(5000L, TimeUnit.MILLISECONDS);
        if(res1 == null || res2 == null) {
        	//this is pretty serious. Throws an exception which invalidate
        	//the entire AB
        	throw new Exception("The association thread timed out, there might be some problems at the db level");
        }
        //if even one of the threads did not succeed it will throw 
        //an exception
        if(!res1.get() || !res2.get())
        	throw new Exception("The association thread did not succeed, check the logs for more informations");
    }
    
    /**
     * Builds a map from the smallest input dpId of each block to that block's association
     * information, and recurses on the associated files to find calibrations for calibrations, up
     * to levels deep.
     */
    private SortedMap<String, AssociationInformation> recursivelyEvaluateOCARules(ASTStart parsedRules, OCAFile[] inputFiles,
			int levels) throws ServiceException {
		// Returning null tells the caller that the depth limit was hit, as opposed to an empty
		// map, which means there were no files to evaluate.
		if(levels == 0) {
			String msg = "Maximum recursion level reached for";
			for(OCAFile f : inputFiles) {
				try {
					msg += " " + f.getDpId();
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			}
			logger.error(msg);
			return null;
		}
		
		SortedMap<String, AssociationInformation> retValue = new TreeMap<String, AssociationInformation>();
		
		if(inputFiles.length == 0)
			return retValue;
		
		AssociationBlock [] abs = evaluateOcaRules(parsedRules, inputFiles);
		for(AssociationBlock ab : abs) {
			AssociationInformation info = new AssociationInformation();
			try {
				info.setMessages(Util.extractMessages(ab));
			} catch (Exception e) {
				throw new ServiceException(e);
			}
			
			info.setInputFiles(toDpIDCategoryMap(ab.getInputFiles()));
			
			OCAFile[] assocOCAFiles = ab.getAssociatedFiles();
			SortedMap<String, String> assocFiles = toDpIDCategoryMap(assocOCAFiles);

			List<AssociationBlock> recursiveAbs = new ArrayList<AssociationBlock>();
			recursiveAbs.add(ab);
			
			SortedMap<String, AssociationInformation> calibs4calibs = recursivelyEvaluateOCARules(parsedRules, ab.getAssociatedFiles(), levels - 1);
			if(calibs4calibs != null) {
				//remove the associated files from files (only) which match
				//the calibrations for the calibrations
				
				// TODO for now we will consider the entire AssociationInformation
				// as complete only if ALL the calibrations for calibrations are complete
				for(AssociationInformation info2 : calibs4calibs.values()) {
					// A block counts as complete only if every nested calibration result is
					// complete.
					info.setComplete(info.isComplete() && info2.isComplete());
					
					// Files that already appear as inputs of nested blocks are removed, so they
					// are listed once, under their own nested association, and not also as flat
					// files grouped by type.
					for(String f : info2.getInputFiles().keySet())
						assocFiles.remove(f);
				}
				
				//group the files by category
				SortedMap<String, SortedMap<String, String>> assocTypes = new TreeMap<String, SortedMap<String,String>>();

				for(String dpId : assocFiles.keySet()) {
					String type = assocFiles.get(dpId);
					SortedMap<String, String> files = assocTypes.get(type);
					if(files == null) {
						files = new TreeMap<String, String>();
						assocTypes.put(type, files);
					}
					files.put(dpId, type);
				}
				
				//evaluate the datatypes needed
				List<AssociationInformation> associations = new ArrayList<AssociationInformation>();
				for(String type : assocTypes.keySet()) {
					AssociationInformation typeInfo = new AssociationInformation();
					//each datatype group is marked as complete for the time being
					typeInfo.setComplete(true);
					typeInfo.setInputFiles(assocTypes.get(type));
					associations.add(typeInfo);
				}
				associations.addAll(calibs4calibs.values());
				
				info.setAssociations(associations);
			} else {
				//we reached the maximum recursion level
				ab.setValid(false);
				info.addMessage("Maximum recursion level reached");
			}
			// A block that is invalid because of a failed action or the depth limit makes its
			// information incomplete.
			info.setComplete(info.isComplete() && ab.isValid());
			try {
				OCAFile[] iFiles = ab.getInputFiles();
				// The key is the smallest dpId in string order. This assumes each block has at
				// least one input file, and blocks with the same smallest dpId overwrite each
				// other.
				String first = iFiles[0].getDpId();
				for(int i = 1; i < iFiles.length; i++) {
					String current = iFiles[i].getDpId();
					if(current.compareTo(first) < 0) {
						first = current;
					}
				}
				retValue.put(first, info);
			} catch (KeywordNotFoundException e) {
				throw new ServiceException(e.getMessage());
			} catch (UndefinedValueException e) {
				throw new ServiceException(e.getMessage());
			}
		}
		return retValue;
	}
    
    /**
     * Maps each dpId to its product category, or to its raw type when the category cannot be read.
     * If the dpId itself cannot be read, the fallback uses the dpId from the previous file, or
     * null for the first file.
     */
    private SortedMap<String, String> toDpIDCategoryMap(OCAFile[] files) throws ServiceException {
    	SortedMap<String, String> retVal = new TreeMap<String, String>();
    	String dpId = null;
    	for(OCAFile f : files) {
    		try {
    			dpId = f.getDpId();
    			retVal.put(dpId, f.getProCatg());
    		} catch (Exception e) {
    			try {
    				retVal.put(dpId, f.getRawType());
    			} catch (Exception e1) {
					logger.error(dpId + " " + e1);
				}
			}
    	}
		return retVal;
	}

}
