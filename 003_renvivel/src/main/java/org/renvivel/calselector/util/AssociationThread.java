/*
 * For each selection/association state, queries the database for the nearest products to the
 * reference MJD, optionally narrows them to one whole template, and adds them to the association
 * block as a selection block. When a state has no upper bound, the code over-fetches rows, groups
 * them by the TPL.START keyword and picks the template closest in time that holds at least the
 * minimum number of files. If none qualifies, it runs a second query limited to the templates it
 * saw. States are processed in list order against the same block. The first failure stops the run.
 */
package org.renvivel.calselector.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.SelectionBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.parser.SelectAssociateState;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Execute the queries associated to the selection \ association states
 * 
 */
public class AssociationThread implements Callable<Boolean> {

  private static Logger logger = Logger.getLogger(AssociationThread.class);  
  
  private final List<SelectAssociateState> states;
  private final double mjdRef;
  private final AssociationBlock ab;
  private final String requiredColumns;
  private final List<ColumnMetadata> colMetadata;
  private final JdbcTemplate jdbcTemplate;
  /**
   * Multiplier on minRet that sets the row limit when a state has no maximum; for example, minRet
   * 3 and factor 5 give TOP 15.
   */
  private final int search_factor;

  public AssociationThread(AssociationBlock ab,
      double mjdRef, List<SelectAssociateState> states, 
      String requiredColumns, List<ColumnMetadata> colMetadata, 
      JdbcTemplate jdbcTemplate, int search_factor) {
    this.ab = ab;
    this.mjdRef = mjdRef;
    this.states = states;
    this.requiredColumns = requiredColumns;
    this.colMetadata = colMetadata;
    this.jdbcTemplate = jdbcTemplate;
    this.search_factor = search_factor;
  } 

  /**
   * executes the queries
   */
  @Override
  public Boolean call() {
    for (SelectAssociateState state : states) {
      try {
        
        int minRet = state.getMinRet();
        int maxRet = state.getMaxRet();
        String whereClause = state.getWhereClause().toString();
        
        //decide which is the maximum number of record to retrieve at this stage
        boolean returnCompleteTemplate = (maxRet == -1);
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT TOP ");
        if (returnCompleteTemplate) {
          buf.append(minRet * search_factor);
        } else {
          buf.append(maxRet);
        }
        // ...and perform the query
        buf.append(" " + requiredColumns + " FROM " + state.getDataSource()
            + " WHERE " + whereClause);
        buf.append(" ORDER BY ABS(mjd_obs - " + mjdRef + ")");
        long start = System.currentTimeMillis();
        List<?> dbFiles = jdbcTemplate.queryForList(buf.toString()); 
        logger.debug("Execution time = " 
            + (System.currentTimeMillis() - start) + "[ms]");
        logger.debug("For query [" + buf.toString() + "]");

        
        // The result is a Set, so its size after conversion is what the minRet checks below
        // compare against.
        Set<OCAFile> result = Util.convertToOCAFiles(dbFiles, colMetadata);
        
        if (returnCompleteTemplate) {
          //group by template
          Map<String,Set<OCAFile>> templateGroups = organizeByTemplate(result);
          
          // With no grouped files, result keeps every row from the first query.
          if (templateGroups.keySet().size()>0) {
            //try to pick one of the full templates that is not too close to
            //the borders
            result = findClosestCompleteTemplate(templateGroups, minRet, 
                result.size()>=minRet * search_factor);
            if (result==null) {
              //try issuing another query around the specified MJD
              logger.debug("First query does not contain a complete template,"
                  + " trying to complete it");
              
              // The second query has no TOP limit and keeps only files whose tpl_start matches a
              // template already seen, so those templates come back with all their rows.
              StringBuffer templateQuery = new StringBuffer();
              templateQuery.append("SELECT " + this.requiredColumns);
              templateQuery.append(" FROM " + state.getDataSource()
                  + " WHERE " + whereClause);
              //template filter, values bound as parameters
              List<Object> templateArgs = new ArrayList<Object>();
              templateQuery.append(" AND tpl_start IN (");
              for (String template : templateGroups.keySet()) {
                templateQuery.append("?,");
                templateArgs.add(template);
              }
              // Drops the trailing comma after the last placeholder; the enclosing size check
              // ensures at least one placeholder exists.
              templateQuery.deleteCharAt(templateQuery.lastIndexOf(","));          
              templateQuery.append(")");
              //order by mjd distance
              templateQuery.append(" ORDER BY ABS(mjd_obs - " 
                  + mjdRef + ")");  
              
              //execute better targeted query           
              start = System.currentTimeMillis();
              dbFiles = jdbcTemplate.queryForList(templateQuery.toString(),
                  templateArgs.toArray());            
              logger.debug("Execution time = " 
                  + (System.currentTimeMillis() - start) + "[ms]");
              logger.debug("For query [" + templateQuery.toString() + "]");
              try {
                result = Util.convertToOCAFiles(dbFiles, colMetadata);
              } catch (Exception e) {
                throw new RuntimeException(e);
              }
              
              //check again for complete templates
              templateGroups = organizeByTemplate(result);
              if (templateGroups.keySet().size()>0) {
                // Limits are not checked here because the unlimited query returns whole templates.
                result = findClosestCompleteTemplate(templateGroups, minRet, 
                    false);
              }
              
              if (result==null) {
                //no complete template can be extracted,
                //fall back to one of the template groups
                result = templateGroups.values().iterator().next();
              }
            }
          }
        }
        
        logger.debug("found " + result.size() + " products of type '" 
            + state.getAlias() + "'.");
        
        // Too few products marks the block invalid, but the files found are still added below.
        if (result.size() < minRet) {
          ab.setValid(false);
          logger.warn("could not find enough products of type '" + 
              state.getAlias() + "' for ab " + ab.getABName() + "."
              + " Requested " + minRet + ", found " + result.size() + ".");
        }
        
        //add alias meta kw to files
        for (OCAFile f : result) {
          // Each file is tagged with the state alias before it is placed in a selection block.
          f.addMetaCard("ALIAS", state.getAlias());
        }
        
        //add the files to the ab
        OCAFile[] ocaArray = result.toArray(new OCAFile[0]);
        SelectionBlock sb = new SelectionBlock(state.getAlias(), minRet, 
            maxRet, result.toArray(ocaArray));
        ab.addSelectionBlock(sb);
        ab.addAssociatedFiles(ocaArray);
      } catch (Exception e) {
        logger.error(e.getMessage());
        // Returning here skips the remaining states; blocks already added for earlier states stay
        // in the association block.
        return false;
      }
    } //next selection block
    return true;
  }
  
  /**
   * criteria are: at least minRet files and then the closest to mjd_ref;
   * if checkLimits is set, the first and last templates in time are skipped
   * @param templateGroups
   * @param minRet
   * @param checkLimits
   * @return null if no suitable template is found
   */
  private Set<OCAFile> findClosestCompleteTemplate(Map<String,
        Set<OCAFile>> templateGroups, final int minRet, 
        boolean checkLimits) {
    //order in increasing distance from mjd_ref
    List<String> templates = new ArrayList<String>(templateGroups.keySet());
    // Orders templates by absolute millisecond distance between each template start and the
    // reference MJD; a ParseException is rethrown unchecked and ends call() with false.
    Collections.sort(templates, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        try {
          Long t1 = Util.fromTplStart(o1).getTime();
          Long t2 = Util.fromTplStart(o2).getTime();
          Long ref = Util.fromMjd(mjdRef).getTime();
          return Long.compare(Math.abs(t1 - ref), 
                            Math.abs(t2 - ref));
        } catch (ParseException e) {
          throw new RuntimeException(e);
        }
      }
    });
    
    // A copy sorted by string order gives the positions used to spot the first and last templates.
    List<String> orderedTemplates = new ArrayList<String>(templates);
    Collections.sort(orderedTemplates);
    
    // Templates are tried from nearest to farthest, so the first one with enough files wins. For
    // example, with three templates of which the middle is nearest, checkLimits still allows it,
    // because it is neither first nor last.
    for (String template : templates) {
      try {
        Set<OCAFile> templateFiles = templateGroups.get(template);
        if (templateFiles.size() >= minRet) {
          if (!checkLimits) {
            return templateFiles;
          } else {
            int pos = orderedTemplates.indexOf(template);
            // With checkLimits on, a template at either end is skipped even when it has enough
            // files, and the next nearest is tried.
            if (pos == 0 || pos == orderedTemplates.size() - 1) {
              continue;
            }
            return templateFiles;
          }
        }
      } catch (Exception e) {
        // Any failure on one template only skips that template.
        continue;
      }
    }
    //no suitable complete template
    return null;
  }

  
  /**
   * organize the files in the result set by template
   */
  private Map<String, Set<OCAFile>> organizeByTemplate(Set<OCAFile> result) {
    Map<String,Set<OCAFile>> templateGroups = new HashMap<String,Set<OCAFile>>();
    for (OCAFile f : result) {
      String template;
      try {
        // Any failure reading the keyword is rethrown unchecked, which ends call() with false.
        template = f.getKeywordValue("TPL.START");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // Files without a TPL.START value belong to no group, so they can never appear in a chosen
      // template.
      if (template != null) {
        if (templateGroups.get(template) == null) {
          templateGroups.put(template, new HashSet<OCAFile>());
        }
        templateGroups.get(template).add(f);
      }
    }
    return templateGroups;
  }
}
