/*
 * Service-layer operations on observation blocks (OBs). It builds new science and calibration OBs
 * with default parts, and it saves, clones, copies between and deletes OBs and their scheduling
 * nodes. It wraps ObsBlockDAO, ObsBlockNodeDAO and BaselineDAO so that each DAOException surfaces
 * as a ServiceException. Templates are replaced in steps: the OB's list is cleared, the OB is
 * saved, TemplateSignature objects are converted through InstrumentService, and the OB is saved
 * again. Finding charts are read from files, checked for image type, size, count, name and CRC32
 * checksum, reused when the same checksum already exists in the run, and deleted on detach once no
 * other OB of the run holds them. Constraint sets and target packages are filled either from
 * instrument defaults or from a Paramfile whose key names come from Configuration.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ImageInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.BaselineDAO;
import org.renvivel.ohs.dal.phase2.dao.ObsBlockDAO;
import org.renvivel.ohs.dal.phase2.dao.ObsBlockNodeDAO;
import org.renvivel.ohs.dal.utils.ObsBlockLightContainer;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.InstrumentConfigurationList;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsBlockParentInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Schedule;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.util.ObListContainer;

/**
 * Holds no state of its own beyond the injected DAOs and services and a static logger, so its
 * methods work only on the objects passed in and on what the DAOs return.
 */
public class ObsBlockServiceImpl implements ObsBlockService {
    
    
    /**
     * Blank value written into the text fields of new or cleared parts; createObsDescription also
     * appends it to the mode to turn the mode into a String.
     */
    private static final String EMPTY_STRING = "";
    /**
     * A target name read from a Paramfile that is longer than this limit is cut to MAX_NAME_LENGTH
     * - 1 characters, so a 40-character name keeps its first 31.
     */
    private static final int MAX_NAME_LENGTH = 32;
    
    
    /**
     * Instrument names compared against the map keys in addInfoObsBlockTargetConstraintInfo; NACO
     * is also matched, ignoring case, in isUsingLaser.
     */
    public static final String VIMOS = "VIMOS";
    public static final String FORS2 = "FORS2";
    public static final String SINFONI = "SINFONI";
    public static final String NACO = "NACO";
    
    private static Logger LOG = Logger.getLogger(ObsBlockServiceImpl.class);
    
    
    /**
     * These collaborators are set through the setters in this class and are null until then; any
     * method that reaches one needs it set first.
     */
    private ObsBlockDAO obsBlockDAO;
    private ObsBlockNodeDAO obsBlockNodeDAO;
    private InstrumentService instrumentService;
    private BaselineDAO baselineDAO;
    private MaskService maskService;
    
    /**
     * obDiffBuilder and xslTransform are used only by compare, which chains them to turn two OBs
     * into an HTML difference.
     */
    private OBDifferenceBuilder obDiffBuilder;
    private OBDifferenceXSLTransform xslTransform;
    private VerificationService verificationService;

    /**
     * Looks up a stored baseline by exact name; callers here treat a null result as "not stored
     * yet" and build a new Baseline with that name.
     */
    private Baseline findBaselineByName(String baselineName) throws ServiceException {
        try {
            return baselineDAO.findByName(baselineName);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Inserts or updates a baseline; the constraint defaults and the Paramfile update call it so
     * that a newly named baseline is stored before a constraint set points to it.
     */
    @Override
    public void saveBaseline(Baseline baseline) throws ServiceException {
        try {
            baselineDAO.saveOrUpdate(baseline);
           
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    public void setBaselineDAO(BaselineDAO baselineDAO) {
        this.baselineDAO = baselineDAO;
    }

    /**
     * Builds a science OB that has not been saved yet. The order matters: createConstraintSet
     * reads the instrument and IP version from the description created on the line before, and
     * each part receives the OB it points back to.
     */
    @Override
    public ObsBlock createObsBlock(SchedRep run, Long userId) throws ServiceException {
        
        ObsBlock obsBlock = createOBType(run, userId,ObsBlock.Type.OBS_BLOK);
        createObsDescription(run, userId, obsBlock);
        createTargetPackage(userId, obsBlock);
        createConstraintSet(run, userId, obsBlock);
        createEphemerisFile(obsBlock);
        
        return obsBlock;
    }
    
    /**
     * Gives the OB an ephemeris file with a blank name and blank data, so that attachEphemerisFile
     * and detachEphemerisFile can fill it or blank it without first creating one.
     */
    private void createEphemerisFile(ObsBlock obsBlock) {
        EphemerisFile ephemerisFile = new EphemerisFile();
        
        ephemerisFile.setObsBlock(obsBlock);
        ephemerisFile.setFileName(EMPTY_STRING);
        ephemerisFile.setFileData(EMPTY_STRING);
        
        
        obsBlock.setEphemerisFile(ephemerisFile);
        
        
    }

    /**
     * Builds an unsaved calibration OB that has only an observation description; no target
     * package, constraint set or ephemeris file is created here.
     */
    @Override
    public ObsBlock createCalibBlock(SchedRep run, Long userId) throws ServiceException {
        ObsBlock obsBlock = createOBType(run, userId, ObsBlock.Type.CAL_BLK);
        
        createObsDescription(run,userId,obsBlock);
        
        //no Constraints or Target Package for Calibration OB. Add it later
        
        return obsBlock;
    }
    
    /**
     * Fills a new constraint set in two layers. Fixed values come first, then each constraint that
     * the instrument configuration gives a non-null default for, looked up by the OB's instrument
     * and IP version. The OB's description must already be set.
     */
    private void createConstraintSet(SchedRep run, Long userId, ObsBlock obsBlock) throws ServiceException {
        ConstraintSet constraintSet = new ConstraintSet();
        
        // Fixed fallbacks. They stay in place for any constraint that has no config entry, has a
        // null default, or has a default that fails to convert.
        constraintSet.setAirmass(new Float(5.0));
        constraintSet.setItemName("No name");
        constraintSet.setObsBlock(obsBlock);
        constraintSet.setSkyTransparency("1PHO");
        constraintSet.setSeeing(new Float(1.5));
        constraintSet.setStrehlRatio(new Float(0.0));
        constraintSet.setWatervapour(new Float(0.0));
        constraintSet.setTwilight(0);
        constraintSet.setAtm(ATM.NO_ATM.getCode());
        //set contrast to 0.0 by default
        constraintSet.setContrast(new Float(0.0));
        
        obsBlock.setConstraintSet(constraintSet);
        
        String instrumentName = obsBlock.getObsDescription().getInstrument();
        Float ipVersion = obsBlock.getObsDescription().getIpversion();
        
        // A description with no IP version is looked up under ObsDescription.LATEST_VERSION; the
        // stored description keeps its null version.
        if (ipVersion == null){//set default ip version.
            ipVersion = ObsDescription.LATEST_VERSION;
        }
        InstrumentConstraintConfig[] constraints = instrumentService.instrumentConstraints(instrumentName,ipVersion);
        
        // A null or empty constraint list only logs an error, and the OB keeps the fixed defaults
        // set above.
        if ((constraints != null) && (constraints.length != 0)){
            
            for (InstrumentConstraintConfig constraintConf:constraints){
                String constraintName = constraintConf.getName();
                InstrumentConstraintMetaData metaData = constraintConf.getMetaData();
                
                String defaultValue = metaData.getDefaultValue();
                // A constraint whose default is null is skipped entirely. So for Seeing and
                // SkyTransparency, even the run's own value is applied only when the config also
                // has a default.
                if (defaultValue != null){
                    // Any exception while applying one constraint, for example a
                    // NumberFormatException from Float.valueOf, is logged below. That field keeps
                    // its earlier value and the loop goes on to the next constraint. Names not
                    // listed here are ignored.
                    try {
                        if (constraintName.equals("Airmass")){
                            constraintSet.setAirmass(Float.valueOf(defaultValue));
                        }
                        else if (constraintName.equals("FractionalLunarIllumination")){
                            constraintSet.setFli(Float.valueOf(defaultValue));
                        }
                        else if (constraintName.equals("MoonAngularDistance")){
                            constraintSet.setMoonDistance(Integer.valueOf(defaultValue));
                        }
                        else if (constraintName.equals("Seeing")){
                            // The run's seeing wins over the instrument default whenever it is
                            // present. For example, a run seeing of 0.8 with a default of 1.2
                            // stores 0.8.
                            Float seeingPhase1Value = run.getSeeingFloat();
                            if (seeingPhase1Value != null){
                                constraintSet.setSeeing(seeingPhase1Value);
                            }
                            else {
                                constraintSet.setSeeing(Float.valueOf(defaultValue));
                            }
                        }
                        else if (constraintName.equals("Twilight")){
                            constraintSet.setTwilight(Integer.valueOf(defaultValue));
                        }
                        else if (constraintName.equals("SkyTransparency")){
                            String skyTransPhase1Value = run.getObsRun().getSkyTransparency();
                            // The run's sky transparency is used only if it is non-null, non-empty
                            // and accepted by isValidPhase1SkyTrans. Otherwise the instrument
                            // default is converted with toDbSkyTransparency.
                            if ((skyTransPhase1Value == null) || (skyTransPhase1Value.isEmpty()) || (!isValidPhase1SkyTrans(skyTransPhase1Value))){
                                constraintSet.setSkyTransparency(SkyTransparency.toDbSkyTransparency(defaultValue));
                            }
                            else {
                                // SkyTransConvEnum maps the run's value to the form stored on the
                                // constraint set.
                                SkyTransparency.SkyTransConvEnum skyTrans = SkyTransparency.SkyTransConvEnum.getObjByPhase1Value(skyTransPhase1Value);
                                constraintSet.setSkyTransparency(skyTrans.getSkPhase2Value());
                            }
                        }
                        else if (constraintName.equals("Baseline")){
                            // A baseline that is missing is created and saved at once, so later
                            // OBs with the same default find the stored row and share it.
                            Baseline baseline = findBaselineByName(defaultValue);
                            if (baseline == null){
                                baseline = new Baseline();
                                baseline.setBaselineName(defaultValue);
                                saveBaseline(baseline);
                            
                            }
                            constraintSet.setBaseline(baseline);
                        }
                        else if (constraintName.equals("StrehlRatio")){
                            
                            constraintSet.setStrehlRatio(Float.valueOf(defaultValue));
                        }
                        
                        else if (constraintName.equals("Watervapour")){
                            
                            constraintSet.setWatervapour(Float.valueOf(defaultValue));
                        }
                        else if (constraintName.equals("Atm")){
                            // The default is a label; what is stored is its ATM code, the same
                            // form as the fixed ATM.NO_ATM fallback above.
                            constraintSet.setAtm(ATM.getObjByLabel(defaultValue).getCode());
                        }
                        else if (constraintName.equals("Contrast")){
                            constraintSet.setContrast(Float.valueOf(defaultValue));
                        }
                    }
                    catch (Exception e){
                        LOG.error(e);
                        //ignore invalid values simply keep old constraint values
                    }
                }
                
            }
            
        }
        else {
            // ipVersion cannot be null here because of the fallback to LATEST_VERSION above.
            LOG.error("no constraints found for " + instrumentName + ": " + ipVersion.toString());
            
        }
        
    }
    
    private boolean isValidPhase1SkyTrans(String skyTransPhase1Value) {
        return SkyTransparency.SkyTransConvEnum.isValidPhase1SkyTrans(skyTransPhase1Value);
        
    }

    /**
     * Creates a placeholder target package: coordinates, offsets and proper motions are zero, the
     * epoch is 2000.0, the equinox is J2000 and the name is "No name". It is bound to the OB in
     * both directions.
     */
    private void createTargetPackage(Long userId, ObsBlock obsBlock) {
        TargetPackage target = new TargetPackage();
        target.setComments(EMPTY_STRING);
        
        target.setDec(0); //TODO function conversion from int milliseconds to string  degree arcsec?
        target.setDiffdec(new Double(0.0));
        target.setDiffra(new Double(0.0));
        target.setEpoch(new Double(2000.0));
        target.setEquinox("J2000");
        target.setItemName("No name");
        target.setObjClass(EMPTY_STRING);
        target.setPropdec(new Double(0.0));
        target.setPropra(new Double(0.0));
        target.setRa(0); //TODO function conversion from milliseconds/ seconds? hhmmss to string?
        target.setObsBlock(obsBlock);
        
        obsBlock.setTargetPackage(target);
        
        
    }

    /**
     * Builds the description from the run's instrument, IP version and observing mode. It starts
     * with an empty, mutable template list that saveWithNewTemplates and copyTemplates fill later.
     */
    private void createObsDescription(SchedRep run, Long userId, ObsBlock obsBlock) {
        ObsDescription obsDesc = new ObsDescription();
        
        obsDesc.setInstrument(run.getInst());
        
        BigDecimal ipversion = run.getIpversion();
        
        // The run's BigDecimal IP version is narrowed to float, which can round values that have
        // more digits than a float holds.
        obsDesc.setIpversion(ipversion.floatValue());
        
        obsDesc.setItemDescription("No description");
        obsDesc.setItemName("No name");
        // Appending EMPTY_STRING produces the mode's String form; for example, a mode of 2 is
        // stored as "2".
        obsDesc.setMode(run.getObsMode()+EMPTY_STRING); //TODO could be 0! initial value
        obsDesc.setObsBlock(obsBlock);
        obsDesc.setTemplateSignatures(new ArrayList<Template>());
        
        obsBlock.setObsDescription(obsDesc);
    }

    /**
     * Creates the unsaved OB shell shared by science and calibration OBs. It is PARTIALLY_DEFINED,
     * has not passed verification, has zero times and repeats, and links to its run only through
     * the run's id.
     */
    private ObsBlock createOBType(SchedRep schedRep, Long userId, ObsBlock.Type type) {
       
        // Creation dates are kept in whole seconds; for example, 1234567 ms becomes 1234, with the
        // fraction dropped.
        Long nowInSeconds =System.currentTimeMillis()/1000; 
        
        ObsBlock obsBlock = new ObsBlock();
        
        obsBlock.setType(type);
        obsBlock.setCalibrationReq(EMPTY_STRING);
        obsBlock.setCreationDate(nowInSeconds);
        
        obsBlock.setExecutionTime(0); //TODO clarify if default value should be 0 or something else
       
        obsBlock.setExposureTime(0); //TODO clarify if default value should be 0 or something else
        obsBlock.setInstComments(EMPTY_STRING);
        obsBlock.setItemName("No name");
        // The last-modification date stays 0 until saveOrUpdate or another save stamps it.
        obsBlock.setLastModDate(0L);
        obsBlock.setLocalStorageId("0");
        obsBlock.setObsComments(EMPTY_STRING);
        obsBlock.setRepeats(0l); //TODO clarify if default value should be 0 or something else
        obsBlock.setSchedRepId(schedRep.getId());
        obsBlock.setStatus(OBStatus.Status.PARTIALLY_DEFINED);
        obsBlock.setUserComments(EMPTY_STRING);
        obsBlock.setUserId(userId);
        obsBlock.setStartedTime(0l);
        
        obsBlock.setPassedVerify(false);
        
        return obsBlock;
    }

    /**
     * Loads the full OB by id. DAO failures are logged and wrapped; the result for an unknown id
     * is whatever ObsBlockDAO.find returns.
     */
    @Override
    public ObsBlock findById(Integer obId) throws ServiceException {
        ObsBlock obsBlock = null;
        
        try {
         obsBlock = obsBlockDAO.find(obId);
         
       } catch (DAOException e) {
           LOG.error(e);
           throw new ServiceException(e); //Exceptions that need to be handled?
       } 
        
        return obsBlock;
    }
    
    /**
     * Stamps the last-modification date in seconds and then inserts or updates the OB. The
     * template, finding-chart, copy and clone methods below all end in this save.
     */
    @Override
    public void saveOrUpdate(ObsBlock obsBlock) throws ServiceException {
        if (LOG.isDebugEnabled()){
            LOG.debug("-> saveOrUpdate");
        }
        try {
            Long nowInSeconds = System.currentTimeMillis()/1000;
            obsBlock.setLastModDate(nowInSeconds); 
            obsBlockDAO.saveOrUpdate(obsBlock);
        } catch (DAOException e) {
             LOG.error(e); 
             throw new ServiceException(e);
         }
         
         if (LOG.isDebugEnabled()){
             LOG.debug("<- saveOrUpdate");
         }
        
    }
    
    /**
     * Replaces the OB's templates with new ones converted from the given signatures. The old list
     * is cleared and the OB saved before the new templates are built, then the OB is saved again
     * with them. A null array leaves the OB with no templates.
     */
    @Override
    public void saveWithNewTemplates(ObsBlock obsBlock, TemplateSignature[] templates){
        if (LOG.isDebugEnabled()){
             LOG.debug("-> saveWithNewTemplates(" + obsBlock.getObId() +")");
         }
        
        if (obsBlock.getType().equals(ObsBlock.Type.OBS_BLOK)){
            try {
                List<Template> existingTemplates =   obsBlock.getObsDescription().getTemplateSignatures();
                // The list is cleared in place rather than replaced, so the description keeps the
                // same collection object; the first save stores the OB with no templates.
                existingTemplates.clear();
                
                saveOrUpdate(obsBlock);
                
                int index = 0;
                List<Template> newTemplates = new ArrayList<Template>();
                
                if (templates != null){
                    for (TemplateSignature ts:templates){
                        // Each template is built for the description's id and numbered by its
                        // position, so the third signature gets index 2. The save above runs
                        // first, so a new OB has already gone to the DAO before its id is read.
                        Template newTemplate = instrumentService.convert(ts,obsBlock.getObsDescription().getObId(),index);
                        newTemplate.setObsDescription(obsBlock.getObsDescription()); //TODO take it out
                        newTemplates.add(newTemplate);
                        index++;
                    }
                }
                existingTemplates.addAll(newTemplates);
            
                
                saveOrUpdate(obsBlock);
                
                
                // Debug listing of the template ids, read after the second save.
                for (Template template: obsBlock.getObsDescription().getTemplateSignatures()){
                    LOG.debug("    inserted template: " + template.getTsId());
                }
            }
            catch(ServiceException e){
                // A ServiceException from either save or from any conversion is logged here and
                // not rethrown. The method returns normally, and the OB can be left with a cleared
                // or partial template list.
                LOG.error(e,e);
                
            }
            
            
        }
        else {
            
            try {
                List<Template> existingTemplates =   obsBlock.getObsDescription().getTemplateSignatures();
                existingTemplates.clear();
                
                saveOrUpdate(obsBlock);
                
                List<Template> newTemplates = new ArrayList<Template>();
                int index = 0;
                if (templates != null){
                    for (TemplateSignature ts:templates){
                        Template newTemplate = instrumentService.convert(ts,obsBlock.getObsDescription().getObId(),index);                       
                        newTemplate.setObsDescription(obsBlock.getObsDescription()); //TODO check if it is necessary
                        newTemplates.add(newTemplate);
                        index++;
                    }
                }
                existingTemplates.addAll(newTemplates);
                saveOrUpdate(obsBlock);
            }catch(ServiceException e){
                LOG.error(e,e);
            }            
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("<- saveWithNewTemplates");
        }
    }

    @Override
    public void saveWithNewTemplatesWithoutStatus(ObsBlock obsBlock, TemplateSignature[] templates){
        if (LOG.isDebugEnabled()){
             LOG.debug("-> saveWithNewTemplatesWithoutStatus(" + obsBlock.getObId() +")");
         }
        if (obsBlock.getType().equals(ObsBlock.Type.OBS_BLOK)){
            try {
                List<Template> existingTemplates =   obsBlock.getObsDescription().getTemplateSignatures();
                existingTemplates.clear();
                
                saveOrUpdateWithoutStatus(obsBlock);
                
                int index = 0;
                List<Template> newTemplates = new ArrayList<Template>();
                
                if (templates != null){
                    for (TemplateSignature ts:templates){
                        Template newTemplate = instrumentService.convert(ts,obsBlock.getObsDescription().getObId(),index);
                        newTemplate.setObsDescription(obsBlock.getObsDescription()); //TODO take it out
                        newTemplates.add(newTemplate);
                        index++;
                    }
                }
                existingTemplates.addAll(newTemplates);
            
            
                saveOrUpdateWithoutStatus(obsBlock);
                for (Template template: obsBlock.getObsDescription().getTemplateSignatures()){
                    LOG.debug("    inserted template: " + template.getTsId());
                }
            }
            catch(ServiceException e){
                LOG.error(e,e);
                
            }
        }
        else {
            
            try {
                List<Template> existingTemplates =   obsBlock.getObsDescription().getTemplateSignatures();
                existingTemplates.clear();
                
                saveOrUpdateWithoutStatus(obsBlock);
                
                List<Template> newTemplates = new ArrayList<Template>();
                int index = 0;
                if (templates != null){
                    for (TemplateSignature ts:templates){
                        Template newTemplate = instrumentService.convert(ts,obsBlock.getObsDescription().getObId(),index);
                        newTemplate.setObsDescription(obsBlock.getObsDescription()); //TODO check if it is necessary
                        newTemplates.add(newTemplate);
                        index++;
                    }
                }
                existingTemplates.addAll(newTemplates);
                saveOrUpdateWithoutStatus(obsBlock);
            }catch(ServiceException e){
                LOG.error(e,e);
            }
        }
        if (LOG.isDebugEnabled()){
            LOG.debug("<- saveWithNewTemplates");
        }
    }

    /**
     * An OB with no id needs a row inserted, so it goes through the full saveOrUpdate; an OB with
     * an id is updated through updateWithoutState.
     */
    private void saveOrUpdateWithoutStatus(ObsBlock obsBlock) throws ServiceException {
        if ((obsBlock != null) && (obsBlock.getObId() == null)){
            saveOrUpdate(obsBlock);
        }
        else {
            updateWithoutState(obsBlock);
        }
    }

    /**
     * Deletes the node first and then the OB it points to, loaded by the node's OB id. If the node
     * deletion throws, the OB is kept.
     */
    @Override
    public void delete(ObsBlockNode node)  throws ServiceException {
        try {
            obsBlockNodeDAO.delete(node);
            ObsBlock ob = findById(node.getObId());
            obsBlockDAO.delete(ob);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e); //TODO Exceptions that need to be handled?
        }
       
        
    }
    
    /**
     * Inserts or updates a scheduling node; unlike the OB saves, no modification date is stamped.
     */
    @Override
    public void saveOrUpdate(ObsBlockNode node)  throws ServiceException {
        try {
            obsBlockNodeDAO.saveOrUpdate(node);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e); //TODO Exceptions that need to be handled?
        }
       
    }

    @Override
    public void save(ObsBlockNode node)  throws ServiceException {
        try {
            obsBlockNodeDAO.save(node);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e); //TODO Exceptions that need to be handled?
        }
       
    }
    /**
     * Stamps the last-modification date and inserts the OB under the obId already set on it. The
     * clone methods that receive a target id use this.
     */
    public void saveWithAssigned(ObsBlock newOB)  throws ServiceException {
        try {
            
            Long nowInSeconds = System.currentTimeMillis()/1000;
            newOB.setLastModDate(nowInSeconds);
            
            obsBlockDAO.saveWithAssignedId(newOB);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e); //TODO Exceptions that need to be handled?
        }
        
    }
    
    @Override
    public void saveWithAssignedId(ObsBlockNode node)  throws ServiceException {
        try {
            obsBlockNodeDAO.saveWithAssignedId(node);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e); //TODO Exceptions that need to be handled?
        }
    }

    /**
     * Reads the whole file as text into the OB's existing ephemeris file and then saves the OB. A
     * read failure throws before anything is changed or saved. The OB must already have an
     * ephemeris file.
     */
    @Override
    public void attachEphemerisFile(ObsBlock obsBlock, File file) throws ServiceException{
        try {
            String fileData = FileIOUtils.fileToString(file.getAbsolutePath());
            String fileName = file.getName();
            // Spaces become underscores, so "my eph.txt" is stored as "my_eph.txt".
            fileName = fileName.replace(' ', '_');
            
            EphemerisFile eph = obsBlock.getEphemerisFile();
            eph.setFileName(fileName);
            eph.setFileData(fileData);
            
            
        } catch (IOException e) {  
            LOG.error( e);
            //throw exception because if a file was selected and it's wrong we want to let the exception be raised
            throw new ServiceException(e);
        }
        
        saveOrUpdate(obsBlock);
        
    }
    
    /**
     * Blanks the name and data instead of removing the ephemeris file, which matches the empty
     * file a new OB is created with, then saves.
     */
    @Override
    public void detachEphemerisFile(ObsBlock obsBlock) throws ServiceException{
               
        EphemerisFile eph = obsBlock.getEphemerisFile();
        eph.setFileName(EMPTY_STRING);
        eph.setFileData(EMPTY_STRING);
        saveOrUpdate(obsBlock);
    }

    /**
     * Builds an unsaved chart from a file. It gets the trimmed name with spaces replaced by
     * underscores, the OB's run id, type "jpg", the raw bytes and their CRC32. The checksum is
     * what the duplicate and reuse checks compare.
     */
    @Override
    public FindingChart createFindingChart(ObsBlock ob, File file) throws ServiceException {
        FindingChart fc;
        try {
            fc = new FindingChart();
            String filename = file.getName().trim();
            filename = filename.replace(' ', '_');
            fc.setFcName(filename);
            fc.setSchedRepId(ob.getSchedRepId());
            fc.setFcType("jpg");
            
            String absPath = file.getAbsolutePath();
            
            byte[] bData = FileIOUtils.readBinaryFile(absPath);
                        
            fc.setFcData(bData);
                        
            CRC32 crc32 = new CRC32();
            crc32.update(bData);
            // CRC32.getValue gives an unsigned 32-bit value in a long. As a BigDecimal of scale 0,
            // equal file contents give checksums that are equal under equals.
            fc.setFcChecksum(new BigDecimal(crc32.getValue()));
            
        } catch (IOException e) {  
            LOG.error( e);
            //throw exception because if a file was selected and it's wrong we want to let the exception be raised
            throw new ServiceException(e);
        }
        return fc;
    }

    /**
     * Loads the node's OB, filters the files through createAllowedFindingChartsArray, which
     * records rejected files in the report, and attaches the files that pass.
     */
    @Override
    public void attachFindingCharts(ObsBlockNode obNode, File[] files, FindingChartAttachReport report) throws ServiceException{
        FindingChart[] fcCharts;
          
        ObsBlock ob = findById(obNode.getObId());
       
        LOG.debug("Attaching " + files.length+ " finding charts to OB id=" + ob.getObId());
       
        try {
            
            // A checked-in node only adds a report entry; its files are still filtered and
            // attached below.
            if (obNode.isCheckedIn()){
                LOG.debug("OB id=" + ob.getObId() + " already checked in");
                report.appendAlreadyCheckedIn(ob.getItemName());
                report.appendAlreadyCheckedIn("\n");
            }
                      
            fcCharts = createAllowedFindingChartsArray(ob, files,report);
            
            // An empty array still reaches attachFindingCharts, which then saves the OB once with
            // no new charts.
            if (fcCharts != null){
                attachFindingCharts(ob,fcCharts);
            }
            
      
        } catch (IOException e) {  
            LOG.error( e);
            throw new ServiceException(e);
        }
        
        
    }

    /**
     * Returns, in file order, the charts that may be attached to the OB, and writes a report line
     * for each rejected file. A file is rejected if it is not format code 0, exceeds
     * MAX_FCHARTS_SIZE, or shares a name or checksum with a chart on the OB or one accepted
     * earlier in this call.
     */
    @Override
    public FindingChart[] createAllowedFindingChartsArray(ObsBlock ob,File[] files, FindingChartAttachReport report) throws IOException, ServiceException{
        String absPath;
        byte[] bData;
        Vector<FindingChart> vec = new Vector<FindingChart>();
        Hashtable<BigDecimal,FindingChart> fcCheckSumTable = new Hashtable<BigDecimal,FindingChart> (); //finding charts added in this action, to avoid having 2 fc with the same checksum
        Hashtable<String,FindingChart> fcNameTable = new Hashtable<String,FindingChart> (); //finding charts added in this action, to avoid having 2 fc with the same name 
        
        
        
        // The count limit applies to the whole batch. With MAX_FCHARTS at its default of 5, an OB
        // holding 2 charts that is given 4 files returns an empty array with one report entry, and
        // no file is checked individually.
        int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();
        int currentFCs = ob.getFindingCharts().size();
        if ((files.length +  currentFCs) > maxFCharts){
            report.appendMax(ob.getItemName());
            report.appendMax("\n");
            
            return new FindingChart[0];
        }
        
        for (int i = 0; i < files.length; i++){
            absPath = files[i].getAbsolutePath();
            LOG.debug("Finding chart absolute Path = " + absPath);
            // The bytes are read before the type check, so a file that cannot be read throws
            // IOException here and ends the whole call.
            bData = FileIOUtils.readBinaryFile(absPath);
            
            // A second stream is opened for ImageInfo and closed in the finally block, even when
            // check throws.
            FileInputStream stream = new FileInputStream(absPath);
            boolean validImage;
            try {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setInput(stream);
                // Only input that ImageInfo accepts and reports as format code 0 counts as a valid
                // image.
                validImage = imageInfo.check() && (imageInfo.getFormat() == 0);
            } finally {
                stream.close();
            }
            if (validImage){
            
                // Size limit in bytes, 1048576 by default; it is read from Configuration again for
                // each file.
                int maxFChartSize = Configuration.getIntParam("MAX_FCHARTS_SIZE", 1048576).getValue();
                //currently this only should be the jpg size.
                if (bData.length > maxFChartSize){
                    
                    report.appendMaxSize(ob.getItemName()+ " "+ files[i].getName());
                    report.appendMaxSize("\n");
                }
                else {
                    // The chart is built from the file path again, so its bytes are read a second
                    // time to produce the name and checksum used below.
                    FindingChart findingChart = createFindingChart(ob, files[i]);
                    // The name is checked before the checksum, so a file that duplicates both is
                    // reported only under the same-name entry.
                    if (hasFindingChartName(ob,findingChart.getFcName()) || fcNameTable.containsKey(findingChart.getFcName())){
                        report.appendSameName("OB Name " + ob.getItemName() +" Finding Chart "+  findingChart.getFcName());
                        report.appendSameName("\n");
                    }
                    else {
                        if (hasFindingChartChecksum(ob,findingChart.getFcChecksum()) || fcCheckSumTable.containsKey(findingChart.getFcChecksum())){
                            report.appendSameCheckSum("OB Name " + ob.getItemName() +" Finding Chart "+  findingChart.getFcName());
                            report.appendSameCheckSum("\n");
                        }
                        else {
                            // A chart with this checksum already stored in the same run takes the
                            // new chart's place. The stored chart, with its id and name, is
                            // attached and shared, and the tables below record it.
                            FindingChart exists = getFindingChartSameChecksumSameRunOrNull(ob,findingChart.getFcChecksum());
                            if (exists != null){
                                findingChart = exists;
                            }
                            
                            vec.addElement(findingChart);
                            fcCheckSumTable.put(findingChart.getFcChecksum(), findingChart);               
                            fcNameTable.put(findingChart.getFcName(), findingChart);
                        }
                    }                    
                 }
            }
            else {
                report.appendInvalidType("OB Name " + ob.getItemName() +" Finding Chart "+  files[i].getName() + "\n");
            }
           
        }
        
        // The Vector preserves insertion order, so the array lists accepted charts in the order
        // the files were given.
        FindingChart[] fcCharts = new FindingChart[vec.size()];
        
        vec.copyInto(fcCharts); 
        return fcCharts;
    }

    /**
     * Searches the charts of the OB's run for the first one whose checksum equals fcChecksum, and
     * returns that chart reloaded by id with its data; returns null when no chart matches.
     */
    @Override
    public FindingChart getFindingChartSameChecksumSameRunOrNull(ObsBlock ob, BigDecimal fcChecksum) throws ServiceException {
        Integer schedRepId = ob.getSchedRepId();
        List<FindingChart> findingCharts;
        FindingChart fc;
        try {
            findingCharts = obsBlockDAO.findFindingChartsInRun(schedRepId);
            
            for (Iterator iterator = findingCharts.iterator(); iterator.hasNext();) {
                fc = (FindingChart)iterator.next();               
               
                if (fc.getFcChecksum().equals(fcChecksum)){
                    // The listed chart is reloaded by id and the reloaded chart is returned; a
                    // null reload is raised as a ServiceException.
                    FindingChart withData = obsBlockDAO.findFindingChart(fc.getFcId());
                    if (withData != null){
                        return withData;
                    }
                    throw new ServiceException("Something went wrong here. Should have found finding chart" + fc.getFcId());
                    
                }
            }
            
        } catch (Exception e) {
            // Every exception here, including the ServiceException thrown just above, is logged
            // and wrapped in a new ServiceException.
            LOG.error(e);
            throw new ServiceException(e);
        }
       
        return null;
    }


    /**
     * Returns the set of charts that the DAO links to the OB id.
     */
    @Override
    public Set<FindingChart> getFindingChartsForOb(Integer obId) throws ServiceException{
      
        Set<FindingChart> findingCharts;
        try {
            findingCharts = obsBlockDAO.findFindingChartsInOb(obId);
            return findingCharts;
            
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }        
        
    }

    /**
     * Adds each chart to the OB's set and saves once at the end. Set.add returns false for a chart
     * equal to one already present; that case throws IllegalStateException with no save, but
     * charts added earlier in the loop stay in memory.
     */
    @Override
    public void attachFindingCharts(ObsBlock ob, FindingChart[] fcCharts) throws ServiceException {
        boolean success;
        
        for (FindingChart fc  : fcCharts){
            success = ob.getFindingCharts().add(fc);
            //before assigning an id we are verifying that the finding chart is not duplicated in memory 
            if (!success){
                //TODO make a special exception for this case.
                throw new IllegalStateException("Should no have happened");
             
            }
            
        }
        
        saveOrUpdate(ob);
        
    }
    
    /**
     * Scans the OB's charts with BigDecimal.equals, which also compares scale, so 5 and 5.0
     * differ. Checksums built from CRC32 longs all have scale 0.
     */
    @Override
    public boolean hasFindingChartChecksum(ObsBlock ob, BigDecimal fcChecksum){
        Set<FindingChart> fcs = ob.getFindingCharts();
        
        for (FindingChart fc : fcs){
            if(fc.getFcChecksum().equals(fcChecksum)){
                return true;
            }
            
        }
        
        return false;
    }

    /**
     * An exact, case-sensitive match of the name against the OB's charts.
     */
    @Override
    public boolean hasFindingChartName(ObsBlock ob, String fcName){
        Set<FindingChart> fcs = ob.getFindingCharts();
        
        for (FindingChart fc : fcs){
            if(fc.getFcName().equals(fcName)){
                return true;
            }
            
        }
        
        return false;
    }
    
    /**
     * Removes each given chart the OB holds, saving after every removal. It then hands all the
     * given charts, including any the OB did not hold, to deleteOrphanFindingCharts.
     */
    @Override
    public void detachFindingCharts(ObsBlock ob, FindingChart[] fcCharts) throws ServiceException {
        
        Set<FindingChart> obFCharts = ob.getFindingCharts();
        
        for (FindingChart findingChart:fcCharts){
            if (obFCharts.contains(findingChart)){
                obFCharts.remove(findingChart);
                saveOrUpdate(ob);
            }
        }
        
        deleteOrphanFindingCharts(ob, fcCharts);
        
    }
    
    /**
     * Deletes each given chart that no other OB in the run still has attached. Each other OB is
     * loaded in full once per chart, so the work grows with the number of charts times the number
     * of OBs in the run.
     */
    @Override
    public void deleteOrphanFindingCharts(ObsBlock ob, FindingChart[] fcCharts) throws ServiceException {
        
       
        try {
            SchedRep schedRep = obsBlockDAO.findSchedRepByObId(ob.getObId());
            // The summaries, keyed by OB id, cover the whole run, which is found through the OB's
            // SchedRep.
            Map<Integer, SummaryObsBlock> summaries = findObsBlockSummaries(schedRep.getObsRun().getId());
            Collection<SummaryObsBlock> summariesObsBloc = summaries.values();
            
            List<FindingChart> orphanList = new ArrayList<FindingChart>();
            
            boolean isAttached;
            
            for (FindingChart fc:fcCharts){
                isAttached = false;
                
                for (SummaryObsBlock summary: summariesObsBloc){
                    if (summary.getObId().equals(ob.getObId())) {
                        //obsBlocks have already been cleared
                        continue;
                    }
                    // The full OB is loaded because the summary does not hold its finding charts.
                    ObsBlock obsBlock = findById(summary.getObId());
                    Collection<FindingChart> attachedFC = obsBlock.getFindingCharts();
                    if ((attachedFC != null) && attachedFC.contains(fc)){
                        isAttached = true;
                        break;
                    } 
                    
                }
                if (!isAttached){
                    orphanList.add(fc);
                }
            }
            
            if (!orphanList.isEmpty()){
                // All orphans are deleted in one DAO call; an empty list skips the call.
                obsBlockDAO.deleteFindingCharts(orphanList);
            }
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
     
    }


    /**
     * Updates the target package, then the constraint set, and saves neither. If the target step
     * throws, the constraint set is left untouched.
     */
    @Override
    public void updateFromParamfile(ObsBlock ob, Paramfile paramfile) throws ServiceException {
        updateTargetFromParamfile(ob.getTargetPackage(), paramfile);
        updateCSFromParamfile(ob.getConstraintSet(), paramfile);
        
    }
    
   

    /**
     * Reads each constraint from the Paramfile and sets it when the value is non-empty. A bad
     * number for Strehl ratio, airmass, FLI, moon, seeing or contrast is remembered while the
     * remaining keys are still applied, and only the last such error is thrown.
     */
    private void updateCSFromParamfile(ConstraintSet cs, Paramfile paramfile) throws ServiceException {
        ServiceException conversionException = null;
        
        String kval =   evalPropertyFromParamfile("CONSTRAINTSET.STREHLRATIO.PARAM", paramfile).trim();
        kval = kval.trim();
        if ( kval.length() > 0 ) {
            try {
                float sr = (new Float(kval)).floatValue();
                cs.setStrehlRatio(sr);                
            }
            catch (NumberFormatException e){
                // Only this message is kept; a later bad value in the same call overwrites it.
                conversionException = new ServiceException("Invalid Strehl Ratio value: " + kval);
            }
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.AIRMASS.PARAM", paramfile).trim(); 
        if (kval.length() > 0) {
            try{
                float fVal = (new Float(kval)).floatValue();
                cs.setAirmass(fVal);    
            } catch (NumberFormatException e){
                conversionException = new ServiceException("Invalid Air Mass value: " + kval);
            }
            
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.FLI.PARAM", paramfile).trim( ); 
        if (kval.length() > 0) {
            try {
                float fVal = (new Float(kval)).floatValue();
                cs.setFli(fVal);    
            }
            catch ( NumberFormatException e) {
                conversionException = new ServiceException("Invalid FLI value: " + kval);
            }
            
        }           
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.MOON.PARAM", paramfile).trim();     
        if (kval.length() > 0) {
            try {
                int iVal = (new Integer(kval)).intValue();
                cs.setMoonDistance(iVal);       
            }
            catch ( NumberFormatException e){
                conversionException = new ServiceException("Invalid Moon Distance value: " + kval);
            }
            
        }

        kval = evalPropertyFromParamfile("CONSTRAINTSET.SEEING.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            try {
                float fVal = (new Float(kval)).floatValue();
                cs.setSeeing(fVal);
            }
            catch (NumberFormatException e){
                conversionException = new ServiceException("Invalid Seeing value: " + kval);
            }
            
        }

        kval = evalPropertyFromParamfile("CONSTRAINTSET.SKY.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            // Sky transparency and ATM are stored exactly as read, without the conversions that
            // createConstraintSet applies.
            cs.setSkyTransparency(kval);
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.VAPOUR.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            // Vapour and twilight are parsed outside any try block, so a bad value throws
            // NumberFormatException at once, and baseline, ATM and contrast are not applied.
            float vVal = (new Float(kval)).floatValue();
            cs.setWatervapour(vVal);
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.TWILIGHT.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            int tVal = (new Integer(kval)).intValue();
            cs.setTwilight(tVal);
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.BASELINE.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            // An unknown baseline name is created and saved here, as it is for instrument
            // defaults.
            Baseline baseline = findBaselineByName(kval);
            if (baseline == null){
                baseline = new Baseline();
                baseline.setBaselineName(kval);
                saveBaseline(baseline);
                
            }
            cs.setBaseline(baseline);
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.ATM.PARAM",paramfile).trim(); 
        if (kval.length() > 0) {
            
            cs.setAtm(kval);
        }
        
        kval = evalPropertyFromParamfile("CONSTRAINTSET.CONTRAST.PARAM",paramfile).trim(); 
        kval = kval.trim();
        if ( kval.length() > 0 ) {
            try {
                float con = (new Float(kval)).floatValue();
                cs.setContrast(con);
            }
            catch (NumberFormatException e){
                conversionException = new ServiceException("Invalid Contrast value: " + kval);
            }
        }
              
        // For example, an unparseable airmass and an unparseable seeing both leave their fields
        // unchanged, and only the seeing message is thrown, after every other field has been set.
        if (conversionException != null){
            throw (conversionException);
        }
        
    }

    /**
     * Maps a configuration key to a Paramfile key name and returns that key's value, or "" when
     * nothing is found. If the main key yields nothing, key.1 and then key.2 are tried; the search
     * stops at the first non-empty value or at the first empty key name.
     */
    private String evalPropertyFromParamfile(String key,Paramfile pf){
        String keyName ="";
        String rc = "";
        
        try {
            // A missing or bad configuration entry leaves keyName empty instead of failing.
            keyName = Configuration.getStringParam(key, "").getValue();
        }
        catch (IllegalStateException e){
            ;//key does not exist or has wrong value
        }
        catch (IllegalArgumentException e){
            ;//key does not exist or has wrong value
        }
                
        //able to read the correct key's name?
        if ( keyName.length() > 0 ){
            rc = pf.getValue(keyName);
        }
        
        //if doesn't succeed try reading at least the first two hierarchical keys
        if ( rc.length() == 0 ){
            // Trace: with i = 1, key.1 is read and finally raises i to 2. If the value is still
            // empty, key.2 is read and i becomes 3, which ends the loop.
            int i = 1;
            do {
                try {
                    keyName = Configuration.getStringParam(key + "." + i, "").getValue();
                }
                catch (IllegalStateException e){
                    ;//key does not exist or has wrong value
                }
                catch (IllegalArgumentException e){
                    ;//key does not exist or has wrong value
                }
                finally{
                    // The increment and lookup sit in finally, so they still run when the
                    // configuration read throws.
                    i++;
                    if (keyName.length() > 0 ){
                        rc = pf.getValue(keyName);
                    }
                }
                        
            } while (rc.length() == 0 && keyName.length() > 0 && i <= 2);
        }
               
        return rc;
    }

    /**
     * Sets target fields from the Paramfile, each only when its value is non-empty. RA and Dec
     * conversion errors are collected and the last one is thrown after the other fields are set;
     * other parse errors, such as a bad epoch, throw at once.
     */
    private void updateTargetFromParamfile(TargetPackage tp, Paramfile paramfile) {
        IllegalArgumentException conversionException = null;
        
        String kval = evalPropertyFromParamfile("TARGET.RA.PARAM",paramfile).trim();       
        if ( kval.length() > 0 ) {
            boolean conversionError = false;
            int ra_total = 0;
            try {
                ra_total = Convert.HHMMSSToMilliarcsec(kval);
            }
            catch (IllegalArgumentException e) {
                conversionError = true;
                conversionException = e;
            }
            // The RA keeps its old value when conversion fails; Dec below follows the same rule.
            if (!conversionError){
                tp.setRa(ra_total);
            }
           
        }
        
        kval = evalPropertyFromParamfile("TARGET.DEC.PARAM",paramfile).trim();   
        if ( kval.length() > 0 ) {
            boolean conversionError = false;
            int dec_total = 0;
            try{
                dec_total = Convert.DDMMSSToMilliarcsec(kval);
            }
            catch (IllegalArgumentException e){
                conversionError = true;
                conversionException = e;
            }
            if (!conversionError){
                tp.setDec(dec_total);
            }
            
        }
        
        kval = evalPropertyFromParamfile("TARGET.EPOCH.PARAM",paramfile).trim();   
        if ( kval.length() > 0 ) {
            int maxEpochLenght = 6;
            
            // A longer value keeps its first maxEpochLenght - 1 characters before parsing, so
            // "2000.000" becomes "2000." and parses as 2000.0.
            if (kval.length() > maxEpochLenght){
                kval = kval.substring(0,maxEpochLenght-1);
            }
            
            Float t = new Float(kval);
            float epoch = t.floatValue();
            tp.setEpoch(new Double(epoch));
            
        }
        
        kval = evalPropertyFromParamfile("TARGET.EQUINOX.PARAM",paramfile).trim();   
        if ( kval.length() > 0 ) {
            int maxEquinoxLenght = 8;
            
            // An equinox longer than 8 characters keeps its first 7.
            if (kval.length() > maxEquinoxLenght){
                kval = kval.substring(0,maxEquinoxLenght-1);
            }
            
            tp.setEquinox(kval);
            
        } 
        
        kval = evalPropertyFromParamfile("TARGET.PROPRA.PARAM",paramfile).trim();  
        if ( kval.length() > 0 ) {
            Double t = new Double(kval);
            double pma = t.doubleValue();
            
            tp.setPropra(pma);
            
        }
        
        kval = evalPropertyFromParamfile("TARGET.PROPDEC.PARAM",paramfile).trim();  
        if ( kval.length() > 0 ) {
             Double t = new Double(kval);
             double pmd = t.doubleValue();
           
             tp.setPropdec(pmd);
        }
        
        kval = evalPropertyFromParamfile("TARGET.COLOR.PARAM",paramfile).trim();  
        if ( kval.length() > 0 ) {
            // Color and magnitude must be whole numbers; a decimal such as 12.5 makes new Long
            // throw NumberFormatException.
            Long color = new Long(kval);
            tp.setColor(color);
        }
        
        kval = evalPropertyFromParamfile("TARGET.MAG.PARAM",paramfile).trim();  
        if ( kval.length() > 0 ) {
            Long mag = new Long(kval);
            tp.setMag(mag);
        }      
        
        kval = evalPropertyFromParamfile("TARGET.NAME.PARAM",paramfile).trim();  
        if ( kval.length() > 0 ) {
            if (kval.length() > MAX_NAME_LENGTH){
                kval = kval.substring(0,MAX_NAME_LENGTH - 1);
            }
            
            tp.setItemName(kval);
        }
        
        // Thrown last, so that every field that converted cleanly is already applied.
        if (conversionException != null){
           throw conversionException;
            
        }        
    }




    @Override
    public void updateFromParamfile(TargetPackage tp, Paramfile paramfile) throws ServiceException {
        updateTargetFromParamfile(tp, paramfile);
        
    }

    /**
     * Converts the OB's templates to the new IP version and replaces them through
     * saveWithNewTemplates; its saves also store the version set on the description.
     */
    @Override
    public void updateIPVersion(ObsBlock ob, Float newVersion) throws ServiceException {
       
        List<TemplateSignature> updatedTemplates = convertTemplateSignature(ob,newVersion);   
        
        saveWithNewTemplates(ob,updatedTemplates.toArray(new TemplateSignature[updatedTemplates.size()]));
        
    }

    /**
     * Same conversion as updateIPVersion, but saved through the path that leaves the OB status
     * alone for OBs that already have an id.
     */
    @Override
    public void updateIPVersionWithoutStatus(ObsBlock ob, Float newVersion) throws ServiceException{
        List<TemplateSignature> updatedTemplates = convertTemplateSignature(ob,newVersion);   
        
        saveWithNewTemplatesWithoutStatus(ob,updatedTemplates.toArray(new TemplateSignature[updatedTemplates.size()]));
    
    }
    protected List<TemplateSignature> convertTemplateSignature(ObsBlock ob, Float newVersion)
    throws ServiceException {
        
        // Templates are converted with the OB's current version before the version changes. Null
        // entries are skipped, and a template that fails to convert is logged and its error is
        // thrown. The new version is only set in memory, and callers save it.
        List<Template> templates = ob.getObsDescription().getTemplateSignatures();
        List<TemplateSignature> newTemplates = new ArrayList<TemplateSignature>(templates.size());
        
        String instrName = ob.getObsDescription().getInstrument();
        Float version = ob.getObsDescription().getIpversion();
        
        TemplateSignature ts;
        for (int i = 0; i < templates.size(); i++) {
            try{
                if (templates.get(i) != null){
                    ts = instrumentService.convert(templates.get(i), instrName, version); 
                    newTemplates.add(ts);
                }
                
            }
            catch (ServiceException e){
                LOG.error(e,e);
                throw e;
            }
        }
        
        
        // InstrumentService maps the signatures, read at the old version, to the new version; the
        // list it returns is what callers save as templates.
        List<TemplateSignature> updatedTemplates = instrumentService.updateTemplateSignatureVersion(newVersion, newTemplates);
        ob.getObsDescription().setIpversion(newVersion);
        return updatedTemplates;
    }


     @Override
     public void updateFromParamfile(ConstraintSet cs, Paramfile paramfile) throws ServiceException{
        updateCSFromParamfile(cs, paramfile);
        
    }

    /**
     * Copies the node, points the copy at newOBid, marks it NEW and saves it. A
     * CloneNotSupportedException becomes a ServiceException.
     */
    @Override
    public SchedNode cloneAndSave(ObsBlockNode node, Integer newOBid) throws ServiceException {
        ObsBlockNode newOBNode;
        try {
            newOBNode = (ObsBlockNode)node.clone();
        } catch (CloneNotSupportedException e) {
            throw new ServiceException(e);
        }
        // clear the id, so the clone is stored as a new node (the copied OB keeps its own)
        newOBNode.setNodeId(null);
        newOBNode.setObId(newOBid);
        newOBNode.setStatus(SchedNode.SchedNodeStatus.NEW);  
        
        saveOrUpdate(newOBNode);
        
        return newOBNode;
    }
    /**
     *Creates a copy of the OB node with the nodeId specified, pointing to the given OB id.
     * The new node status is set to NEW.
     * 
     */
    @Override
    public SchedNode cloneAndSave(Integer nodeId,ObsBlockNode node, Integer obId) throws ServiceException {
        ObsBlockNode newOBNode;
        try {
            newOBNode = (ObsBlockNode)node.clone();
        } catch (CloneNotSupportedException e) {
            throw new ServiceException(e);
        }
        newOBNode.setNodeId(nodeId);
        newOBNode.setObId(obId);
        newOBNode.setStatus(SchedNode.SchedNodeStatus.NEW);
        
        // Inserted under the nodeId set above instead of a generated one.
        saveWithAssignedId(newOBNode);
                
        return newOBNode;
    }
    
    
    /**
     * 
     *Creates a copy of the OB. Clones time intervals, templates, finding charts
     * newOB.status is set to partially defined
     */
    @Override
    public ObsBlock cloneAndSave(ObsBlock oldOB) throws ServiceException{
        ObsBlock newOB = (ObsBlock)oldOB.clone();
        
       
        // clearIdsReferences nulls the clone's ids and empties its templates, time intervals and
        // charts, so the copies below are added fresh and the save inserts a new OB.
        clearIdsReferences(newOB); 
        newOB.setStatus(OBStatus.Status.PARTIALLY_DEFINED);
        
        Long nowInSeconds = System.currentTimeMillis()/1000;
        newOB.setCreationDate(nowInSeconds);
        
        //TODO check timeIntervals clean properly
        copyTimeIntervals(oldOB.getTimeIntervals(), newOB);
        // Templates are taken from oldOB, since the clone's list was cleared above.
        copyTemplates(oldOB.getObsDescription().getTemplateSignatures(), newOB);
        saveOrUpdate(newOB);
        // Charts are added only after the first save and then saved again. A chart whose checksum
        // already exists in the run takes that chart's id; any other chart gets a null id.
        copyFindingCharts(oldOB.getFindingCharts(), newOB);
        
        saveOrUpdate(newOB);
                
        return newOB;
    } 
    
    /**
    *Creates a copy of the OB with id specified. Clones time intervals, templates, finding charts
    * newOB.status is set to partially defined.
    * 
    */
    @Override
    public ObsBlock cloneAndSave(Integer obId, ObsBlock oldOB ) throws ServiceException{
        
        ObsBlock newOB = (ObsBlock)oldOB.clone();
        //TODO this delete should happen when object is cloned.
        
        clearIdsReferences(newOB);
        // The given id is set and the OB is inserted with saveWithAssigned before the status and
        // creation date change; the later saveOrUpdate calls store those changes.
        newOB.setObId(obId);
        
        saveWithAssigned(newOB);
        
        newOB.setStatus(OBStatus.Status.PARTIALLY_DEFINED);
        
        Long nowInSeconds = System.currentTimeMillis()/1000; 
        newOB.setCreationDate(nowInSeconds);
        
        //TODO check timeIntervals clean properly
        copyTimeIntervals(oldOB.getTimeIntervals(), newOB);
        copyTemplates(oldOB.getObsDescription().getTemplateSignatures(), newOB);
        saveOrUpdate(newOB);
        copyFindingCharts(oldOB.getFindingCharts(), newOB);
        
        saveOrUpdate(newOB);
        return newOB;
       
    
    }

    /**
     * Copies the OB under the given id, like the cloneAndSave with an id, but does not reset the
     * status or creation date carried by the clone.
     */
    @Override
    public ObsBlock saveWithNewId(Integer obId, ObsBlock ob) throws ServiceException {
        ObsBlock newOB = (ObsBlock)ob.clone();
        
        clearIdsReferences(newOB);
        newOB.setObId(obId);
        saveWithAssigned(newOB);
        
        copyTimeIntervals(ob.getTimeIntervals(), newOB);
        copyTemplates(ob.getObsDescription().getTemplateSignatures(), newOB);
        saveOrUpdate(newOB);
        copyFindingCharts(ob.getFindingCharts(), newOB);
        saveOrUpdate(newOB);
        return newOB;
        
    }
    
    /**
     * Copies the origin's acquisition template to each non-calibration OB and replaces each OB's
     * templates through saveWithNewTemplates.
     */
    @Override
    public void copyAquisitionTemplate(ObsBlock originOb, ObsBlock[] obsBlocks) throws ServiceException{
        // An origin without an acquisition template leaves every OB untouched.
        TemplateSignature aqTemplate = instrumentService.getAcqTemplate(originOb);
        
        if (aqTemplate == null){
            return;
        }
       
        
        for (ObsBlock obsBlock: obsBlocks){
            if (!obsBlock.getType().equals(ObsBlock.Type.CAL_BLK)){
                ObsDescription obsDescription = obsBlock.getObsDescription();              
                // The current templates are converted into a separate list before the
                // description's list is cleared below.
                List<TemplateSignature> templateSignatures = new CopyOnWriteArrayList<TemplateSignature>(getTemplateSignatures(obsBlock));
                TemplateSignature existingAcqTemplate = instrumentService.getAcqTemplate(obsBlock);
                obsDescription.getTemplateSignatures().clear();
               
                if (existingAcqTemplate == null){                    
                    // Position 0 is used as the acquisition slot: the template is inserted in
                    // front when the OB has none, otherwise the first entry is overwritten.
                    templateSignatures.add(0,aqTemplate);
                }
                else {               
                    templateSignatures.set(0,aqTemplate);
                }
               
                saveWithNewTemplates(obsBlock,templateSignatures.toArray(new TemplateSignature[templateSignatures.size()]));
            }
            
        }
        
    }
    
    /**
     * Sets the acquisition template parameters of each of the OBs, as for one OB.
     */
    @Override
    public void saveParamAquisitionTemplate(Map<String, String> acquisitionTemplateParams, List<ObsBlock> obsBlocks) throws ServiceException{
        for (ObsBlock obsBlock : obsBlocks) {
            saveParamAquisitionTemplate(acquisitionTemplateParams, obsBlock);
        }
    }

    /**
     * Sets each given parameter on the OB's first template signature and replaces the OB's
     * templates with the result. Calibration OBs and OBs without templates are returned unchanged.
     */
    @Override
    public void saveParamAquisitionTemplate(Map<String, String> acquisitionTemplateParams, ObsBlock obsBlock) throws ServiceException{
        if (obsBlock.getType().equals(ObsBlock.Type.CAL_BLK)){
            //ACQ template is only for science OBs.
            return;
        }
        ObsDescription obsDescription = obsBlock.getObsDescription();              
        List<TemplateSignature> templateSignatures = new CopyOnWriteArrayList<TemplateSignature>(getTemplateSignatures(obsBlock));
        if (templateSignatures.isEmpty()){
            return;
        }
        obsDescription.getTemplateSignatures().clear();
        // The first signature is treated as the acquisition template; its type is not checked
        // here.
        TemplateSignature acquisitonTemplate = templateSignatures.get(0);
        if (acquisitonTemplate == null){
            return;
        }
        
        String paramName;
        String paramValue;
        // Every map entry is applied by name onto that first signature.
        for (Iterator iterator = acquisitionTemplateParams.keySet().iterator(); iterator.hasNext();) {
            paramName =  (String)iterator.next();
            paramValue =  acquisitionTemplateParams.get(paramName);
            acquisitonTemplate.setParameterValue(paramName, paramValue);
        }
       
        saveWithNewTemplates(obsBlock,templateSignatures.toArray(new TemplateSignature[templateSignatures.size()]));
        
        
    }

    /**
     * Appends to newOB's list a copy of each old template. Each template and each of its
     * parameters is cloned, and their back-references are pointed at the new description and the
     * new template.
     */
    private void copyTemplates(List<Template> oldTemplates, ObsBlock newOB)  throws ServiceException{
        List<Template> newTemplates = newOB.getObsDescription().getTemplateSignatures();
        List<TemplateParameter> oldParameters;
        List<TemplateParameter> newParameters;
        
        for (Template temp:oldTemplates){
            Template copyTemplate = (Template)temp.clone();
            copyTemplate.setObsDescription(newOB.getObsDescription());
            // A fresh parameter list replaces the one the clone carried, so the copy holds only
            // the cloned parameters added below.
            copyTemplate.setParameters(new ArrayList<TemplateParameter>());
            
            oldParameters = temp.getParameters();
            newParameters = copyTemplate.getParameters();           
            
            for (TemplateParameter param:oldParameters){
                TemplateParameter copyParam = (TemplateParameter)param.clone();
                copyParam.setTemplate(copyTemplate);
                newParameters.add(copyParam);
            }
            
            copyTemplate.setParameters(newParameters);
            
            newTemplates.add(copyTemplate);
        }
        
    }

    /**
     * Replaces newOB's time intervals with clones of oldTis bound to newOB, skipping null entries;
     * each clone keeps the index it carried.
     */
    private void copyTimeIntervals(List<TimeInterval> oldTis, ObsBlock newOB) {
        ArrayList<TimeInterval> newTis = new ArrayList<TimeInterval>();    
        TimeInterval copy;
        for (TimeInterval ti: oldTis){
            if (ti != null){
                copy = (TimeInterval)ti.clone();
                copy.setObsBlock(newOB);
                newTis.add(copy);
            }
        }
        newOB.setTimeIntervals(newTis);
    }
    
    
    // the ones with the same checksum and in the same run will be added with the same fcid to the new ob
    private void copyFindingCharts(Set<FindingChart> oldFcharts, ObsBlock newOB) throws ServiceException{
        FindingChart exists;
        // The chart objects themselves are added, not copies. Their id is overwritten on those
        // same objects, so the source set sees the new id as well.
        for (FindingChart fc:oldFcharts){
            exists = getFindingChartSameChecksumSameRunOrNull(newOB, fc.getFcChecksum());
            if (exists != null){
               fc.setFcId(exists.getFcId());
            }
            else {
                fc.setFcId(null);
            }
            
            newOB.getFindingCharts().add(fc);
            
        }
        
    }

    /**
     * Filters charts that are to be copied onto several OBs and returns the union of those
     * accepted for any OB; rejections are reported per OB. The name and checksum tables restart
     * empty for each OB.
     */
    @Override
    public Set<FindingChart> getAllowedCopiedFindingChart(ObsBlock[] obArray, Set<FindingChart> findingChartSet, FindingChartAttachReport report) throws ServiceException {
        Set<FindingChart> allowedSet = new HashSet<FindingChart>();
        
        Hashtable<BigDecimal,FindingChart> fcCheckSumTable; //finding charts added in this action, to avoid having 2 fc with the same checksum
        Hashtable<String,FindingChart> fcNameTable; //finding charts added in this action, to avoid having 2 fc with the same name 
        FindingChart exists;
        
        for (ObsBlock ob:obArray){
            fcCheckSumTable = new Hashtable<BigDecimal,FindingChart> ();
            fcNameTable = new Hashtable<String,FindingChart> ();
            for (FindingChart fc : findingChartSet){
            
                if ((hasFindingChartName(ob,fc.getFcName())) || (fcNameTable.containsKey(fc.getFcName()))){
                    report.appendSameName("OB Name " + ob.getItemName() +" Finding Chart "+  fc.getFcName());
                    report.appendSameName("\n");
                }
                else {
                    if ((hasFindingChartChecksum(ob,fc.getFcChecksum())) || (fcCheckSumTable.containsKey(fc.getFcChecksum()))){
                        report.appendSameCheckSum("OB Name " + ob.getItemName() +" Finding Chart "+  fc.getFcName());
                        report.appendSameCheckSum("\n");
                    }
                    else {
                        // A chart with the same checksum already stored in this OB's run is used
                        // in place of the candidate.
                        exists = getFindingChartSameChecksumSameRunOrNull(ob,fc.getFcChecksum());
                        if (exists != null){
                            fc = exists;
                        }
                        
                        // The limit adds the size of the whole candidate set to the OB's current
                        // charts. With the default of 5, three candidates on an OB with three
                        // charts exceed it, so the OB is reported and its remaining candidates are
                        // skipped.
                        int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();
                        if ( (ob.getFindingCharts() != null) && (findingChartSet.size() + ob.getFindingCharts().size()) > maxFCharts){
                            report.appendMax(ob.getItemName());
                            report.appendMax("\n");
                            break;
                        }
                        
                        // allowedSet is a HashSet, so a chart accepted for several OBs appears in
                        // it once.
                        allowedSet.add(fc);
                        fcCheckSumTable.put(fc.getFcChecksum(), fc);               
                        fcNameTable.put(fc.getFcName(), fc); 
                    }
                }
              
            }
        
        }
               
        return allowedSet;
    }

    /**
     * Prepares a cloned OB to be inserted as a new one. It nulls the ids of the OB and its parts,
     * drops time intervals, templates and charts for the callers to copy back, and points the
     * constraint set at the stored baseline with the same name.
     */
    private void clearIdsReferences(ObsBlock ob) throws ServiceException {
        ob.setObId(null);
        
        if (ob.getConstraintSet() != null){
            ob.getConstraintSet().setObId(null);
        }
        if (ob.getTargetPackage()  != null){
            ob.getTargetPackage().setObId(null);
        }
        
        if (ob.getTimeIntervals() != null){
            ob.setTimeIntervals(null); //List of time intervals will be added afterwards
        }
        
        ob.getObsDescription().getTemplateSignatures().clear(); //List of templates will be added afterwards
        ob.getObsDescription().setObId(null);
        
        if (ob.getEphemerisFile() != null){
            ob.getEphemerisFile().setObId(null);
        }
        ob.getFindingCharts().clear();
        
        if ((ob.getConstraintSet() != null) && (ob.getConstraintSet().getBaseline() != null)){
            String baselineName = ob.getConstraintSet().getBaseline().getBaselineName();
            Baseline baseline = findBaselineByName(baselineName);
            // An unknown name gets a new Baseline that is not saved here, unlike in
            // createConstraintSet.
            if (baseline == null){
                baseline = new Baseline();
                baseline.setBaselineName(baselineName);
            }
            ob.getConstraintSet().setBaseline(baseline);
        }
        
        
    }
    
    /**
     * Sets the same user comment on each OB and saves each one; a failed save stops the loop, and
     * the OBs before it stay saved.
     */
    @Override
    public void copyComments(String comments, ObsBlock[] obsBlocks) throws ServiceException{
        
        for  (ObsBlock obsBlock:obsBlocks){
            obsBlock.setUserComments(comments);
            saveOrUpdate(obsBlock);
        }
        
    }

    /**
     * Each OB gets its own clone of the constraint set, bound to that OB and its id, so the OBs do
     * not share one object.
     */
    @Override
    public void copyConstraintSet(ConstraintSet constraintSet, ObsBlock[] obsBlocks) throws ServiceException{
        
        ConstraintSet cs;
        for  (ObsBlock obsBlock:obsBlocks){
            cs = (ConstraintSet)constraintSet.clone();
            cs.setObsBlock(obsBlock);
            cs.setObId(obsBlock.getObId());
            obsBlock.setConstraintSet(cs);
            saveOrUpdate(obsBlock);
        }
        
    }

    /**
     * Runs the chart copy for each OB and saves it. The same chart objects are added to every OB,
     * and their ids are reset by a checksum lookup in each OB's run in turn.
     */
    @Override
    public void copyFindingCharts(Set<FindingChart> findingCharts, ObsBlock[] obsBlocks) throws ServiceException {
       
        for  (ObsBlock obsBlock:obsBlocks){
            copyFindingCharts(findingCharts, obsBlock);
            saveOrUpdate(obsBlock);
        }
    }

    /**
     * Sets the same instrument comment on each OB and saves each one in turn.
     */
    @Override
    public void copyInstrumentComments(String comments, ObsBlock[] obsBlocks) throws ServiceException{
        
        for  (ObsBlock obsBlock:obsBlocks){
            obsBlock.setInstComments(comments);
            saveOrUpdate(obsBlock);
        }
        
    }

    /**
     * Gives each OB a clone of obsDescription plus the given comments. The old templates are
     * cleared and saved away first, then the cloned templates and parameters are pointed at the
     * new description before the save. Calibration OBs then have their acquisition templates
     * removed.
     */
    @Override
    public void copyObservationDescription(ObsDescription obsDescription, String userComments, String instComments, ObsBlock[] obsBlocks) throws ServiceException {
        ObsDescription newObsDescription;
        
        for (ObsBlock obsBlock:obsBlocks){
            
            obsBlock.getObsDescription().getTemplateSignatures().clear();
            saveOrUpdate(obsBlock);
            
            newObsDescription = (ObsDescription)obsDescription.clone();
            newObsDescription.setObsBlock(obsBlock);
            newObsDescription.setObId(obsBlock.getObId());
            obsBlock.setObsDescription(newObsDescription);
            
            for (Template template: newObsDescription.getTemplateSignatures()){
                template.setObsDescription(newObsDescription);
                for (TemplateParameter param: template.getParameters()){
                    param.setTemplate(template);
                    
                }
            }
            obsBlock.setUserComments(userComments);
            obsBlock.setInstComments(instComments);
            saveOrUpdate(obsBlock);
            if (obsBlock.getType().equals(ObsBlock.Type.CAL_BLK)){
                removeAcqTemplateForCalibration(obsBlock);
            }
        }
        
    }



    /**
     * Removes acquisition templates from an OB. Each template is converted to learn its type,
     * acquisition ones are dropped from a snapshot list, and the rest are converted again and
     * saved through saveWithNewTemplates.
     */
    protected void removeAcqTemplateForCalibration(ObsBlock obsBlock) throws ServiceException {
        List<TemplateSignature> allTempsList = new ArrayList<TemplateSignature>();
        
        // The CopyOnWriteArrayList snapshot lets templates be removed while the description's own
        // list is being iterated below.
        List<Template> calibTemplates = new CopyOnWriteArrayList<Template>(obsBlock.getObsDescription().getTemplateSignatures());
        
        TemplateSignature  templateSignature;
        Template.Type templateType;
        for  (Template template:obsBlock.getObsDescription().getTemplateSignatures()){
            templateSignature = instrumentService.convert(template,obsBlock.getObsDescription().getInstrument(),obsBlock.getObsDescription().getIpversion());
            templateType = Template.convertTemplateType(templateSignature.getTemplateType());
            if ((templateType.equals(Template.Type.ACQUISITION))){
                calibTemplates.remove(template);
            }
        }
        
        obsBlock.getObsDescription().getTemplateSignatures().clear();
        saveOrUpdate(obsBlock);
        
        for (Template template:calibTemplates){
            allTempsList.add(instrumentService.convert(template,obsBlock.getObsDescription().getInstrument(),obsBlock.getObsDescription().getIpversion()));
        }
        
        this.saveWithNewTemplates(obsBlock, allTempsList.toArray(new TemplateSignature[allTempsList.size()]));
        
    }

    /**
     * Each OB gets its own clone of the target package, bound to that OB and its id, and is saved.
     */
    @Override
    public void copyTarget(TargetPackage targetPackage, ObsBlock[] obsBlocks) throws ServiceException{
        TargetPackage tp;
       
        for  (ObsBlock obsBlock:obsBlocks){
            tp = (TargetPackage)targetPackage.clone();
            tp.setObsBlock(obsBlock);
            tp.setObId(obsBlock.getObId());
            obsBlock.setTargetPackage(tp);
            saveOrUpdate(obsBlock);
        }
        
    }

    /**
     * Builds a new TargetPackage from the given Target for each OB, so no two OBs share one, and
     * saves each OB.
     */
    @Override
    public void assignPhase1Target(Target target, ObsBlock[] obsBlocks) throws ServiceException {
        TargetPackage targetPackage;
        
        for  (ObsBlock obsBlock:obsBlocks){
            targetPackage = new TargetPackage(target);
            targetPackage.setObsBlock(obsBlock);
            targetPackage.setObId(obsBlock.getObId());
            obsBlock.setTargetPackage(targetPackage);
            saveOrUpdate(obsBlock);
        }
        
    }
    
    
    /**
     * The same interval objects are renumbered for each OB and then cloned into it, so the
     * caller's list ends up with the indices set for the last OB.
     */
    @Override
    public void copyTimeIntervals(List<TimeInterval> timeIntervals, ObsBlock[] obsBlocks) throws ServiceException{
        
         for  (ObsBlock obsBlock:obsBlocks){
             // get the list of sidereal time intervals from the OB. those have to be at the end of all the TIs.
             TimeInterval[] siderealTIArray = obsBlock.getSTTimeIntervals();
             // These become the standard intervals and replace the OB's current standard ones.
             TimeInterval[] standardTIArray = timeIntervals.toArray(new TimeInterval[timeIntervals.size()]);  
             
             // copy sequentially the standard and then the sidereal TIs
             updateTimeIntervalList(obsBlock, siderealTIArray,standardTIArray);
         }
         
    }
      
    @Override
    public void copySiderealTimeIntervals(List<TimeInterval> timeIntervals, ObsBlock[] obsBlocks) throws ServiceException{
         for  (ObsBlock obsBlock:obsBlocks){
                 // keep the standard time intervals of the OB, the given sidereal ones go at the end
                 TimeInterval[] stTIArray = obsBlock.getTimeIntervalsArray();
                 // The given intervals become the sidereal ones, placed after the OB's existing
                 // intervals.
                 TimeInterval[] siderealTIArray = timeIntervals.toArray(new TimeInterval[timeIntervals.size()]);  
                 
                 // copy sequentially the standard and then the sidereal TIs
                 updateTimeIntervalList(obsBlock, siderealTIArray,stTIArray);
         }
         
    }

    /**
     * Numbers the standard intervals from 0 and the sidereal ones after them; for example, 2
     * standard and 1 sidereal get indices 0, 1 and 2. The passed interval objects are renumbered
     * in place before they are cloned.
     */
    protected void updateTimeIntervalList(ObsBlock obsBlock, TimeInterval[] siderealTIArray,TimeInterval[] standardTIArray)
            throws ServiceException {
        List<TimeInterval> tiList = new ArrayList<TimeInterval>();
        int j = 0;
        for (TimeInterval ti:standardTIArray){
             ti.setTiIndex(j);
             tiList.add(ti);
             j++;
         }
        
        for (TimeInterval ti: siderealTIArray){
             ti.setTiIndex(j);
             tiList.add(ti);
             j++;
         }
         
         // The OB is saved once with no intervals, and then again after the renumbered clones are
         // added.
         obsBlock.getTimeIntervals().clear();
         saveOrUpdate(obsBlock);
         copyTimeIntervals(tiList,obsBlock);
         saveOrUpdate(obsBlock);
    }

    /**
     * Builds an XML difference of the two OBs and turns it into an HTML string with the XSL
     * transform; each checked exception is logged and wrapped.
     */
    @Override
    public String compare(ObsBlock ob1, ObsBlock ob2) throws ServiceException {
        String xml;
        try {
            xml = obDiffBuilder.compareObservationBlocksToXML(ob1, ob2);
            String html = xslTransform.simpleTransformToString(xml);
            return html;
            
        } catch (TransformerConfigurationException e) {
            LOG.error(e);
            throw new ServiceException(e);
        } catch (FileNotFoundException e) {
            LOG.error(e);
            throw new ServiceException(e);
        } catch (TransformerException e) {
            LOG.error(e);
            throw new ServiceException(e);
        } catch (IOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
       
    }

    
    /**
     * Returns the parent node of the OB's node; allBelongToSameContainer treats a null result as
     * an OB without a parent.
     */
    @Override
    public SchedNode findParent(Integer obId) throws ServiceException {
       SchedNode parentNode = null;
       try {
        parentNode = obsBlockNodeDAO.findParentNodeByObId(obId);
        return parentNode;
        
    } catch (DAOException e) {
        LOG.error(e);
        throw new ServiceException(e);
    }
   
  }

    /**
     * Passes the whole id array to the node DAO and returns the OB ids it finds.
     */
    @Override
    public List<Integer> findTimeLinkObs(Integer[] obIds) throws ServiceException {
        try {
            List<Integer> timeLinkObIds = obsBlockNodeDAO.findTimeLinkObs(obIds);
            return timeLinkObIds;
            
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }

    }

    @Override
    public List<ObsBlockLightContainer> findVerifyConcWithinTimeRange(Long startTime, Long endTime, String telescope) throws ServiceException {
        try {
            
            return obsBlockDAO.findConcatenationTimeAndTelescope(startTime, endTime, telescope);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }        
    }

    /**
     * Loads the summary and, when verify is true, also loads the full OB to run simpleVerify on
     * it.
     */
    @Override
    public SummaryObsBlock findSummaryObsBlock(Integer obId, boolean verify) throws ServiceException {
        
        try {
            
            SummaryObsBlock summary = obsBlockDAO.findSummary(obId);
            if (verify){
                ObsBlock ob = findById(obId);
                
                // The summary counts as verified exactly when the report is empty.
                String report  = verificationService.simpleVerify(ob);
                summary.setVerified(report.length() == 0);
                summary.setSimpleVerificationReport(report);
            }              
            else {
                // Without verification the summary is marked verified and given an empty report.
                summary.setVerified(true);
                summary.setSimpleVerificationReport("");
            }
            
           
            return summary;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Integer> findWithNoParentByRun(Integer schedRepId) throws ServiceException {
        try {
            return obsBlockDAO.findWithNoParentByRun(schedRepId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Collects the queue ids in array order and queries target and constraint info for all of them
     * in one DAO call.
     */
    @Override
    public List<ObsBlockTargetConstraintInfo> findObsBlockTargetConstraintInfo(QueueInfo[] queueInfoArray) throws ServiceException {
        ArrayList<Integer> queues;
        try {
            queues = new ArrayList<Integer>();
            for (QueueInfo queue:queueInfoArray){
                queues.add(queue.getQueueId());
            }
            
            List<ObsBlockTargetConstraintInfo> obList = obsBlockDAO.getObsBlockTargetConstraintInfo(queues);
            
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public List<Schedule> findQueuesByTelescope(String telescope) throws ServiceException {
        try {
            List<Schedule> queues =  obsBlockDAO.getSchedules(telescope);
            return queues;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public List<ObEvent> findObEventsByObId(Integer obId) throws ServiceException {
        try {
            return obsBlockDAO.findObEventsByObId(obId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public List<ObReport> findObReportsByObId(Integer obId) throws ServiceException {
        try {
            return obsBlockDAO.findObReportsByObId(obId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }
    @Override
    public List<ObEvent> findObEventsByObIdAndStatus(Integer obId,OBStatus.Status status) throws ServiceException{
        try {
            return obsBlockDAO.findObEventsByObIdAndStatus(obId,status); 
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * A null DAO result is raised as a ServiceException naming the id; that exception is not
     * caught by the DAOException handler.
     */
    @Override
    public ObsBlockTargetConstraintInfo findObsBlockTargetConstraintInfo(Integer obId) throws ServiceException {
        try {
            ObsBlockTargetConstraintInfo ob = obsBlockDAO.getObsBlockTargetConstraintInfo(obId);
            if (ob == null){
                throw new ServiceException("The OB id: " + obId + " cannot be found. The DB is inconsistent.");
            }
            return ob;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public List<ObsBlockLightContainer> findObsBlockTimeCriticalByTelescope(String telescope, OBStatus.Status[] statusList) throws ServiceException {
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.getObsBlockTimeCriticalByTelescope(telescope,statusList);
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockLightContainer> findObsBlockContainerByObIdList(List<Integer> obIdList) throws ServiceException {
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.findObsBlockContainerByObIdList(obIdList);
        return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    /**
     * The id set is turned into an array for the DAO; the DAO builds the map of container id to
     * its OBs.
     */
    @Override
    public Map<Integer,List<ObsBlock>> findObsBlocksLightByContainerIds(Set<Integer> containerList) throws ServiceException{
        
        try {
            Integer[] containerIdArray = containerList.toArray(new Integer[containerList.size()]);
            Map<Integer,List<ObsBlock>> containerMap = obsBlockDAO.findObsBlocksLightByContainerIds(containerIdArray);
            return containerMap;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public ObsBlockLightContainer findObsBlockContainerByObId(Integer obId) throws ServiceException {
        try {
            ObsBlockLightContainer obList = obsBlockDAO.getObsBlockLightContainerById(obId);
        return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    /**
     * Runs the same DAO query as findObsBlockTimeCriticalByTelescope.
     */
    @Override
    public List<ObsBlockLightContainer> findOBSumTIntByTelescope(String telescope, OBStatus.Status[] statusList) throws ServiceException{
        return findObsBlockTimeCriticalByTelescope(telescope, statusList);
    }

    @Override
    public List<ObsBlockLightContainer> findFailedObs(String telescope, long startTime, long endTime) throws ServiceException{
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.findFailedObsByTelescope(telescope, startTime, endTime);
        return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockLightContainer> findVerifyNightObs(String telescope, long startTime, long endTime) throws ServiceException{
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.findVerificationByTimeAndTelescope(startTime, endTime, telescope);
            return obList; 
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockNode> findObNodeList(List<Integer> obIdList, QueueInfo[] queueNames, OBStatus.Status[] statusList) throws ServiceException{
        try {
            List<ObsBlockNode> obNodeList  = obsBlockNodeDAO.findByObListId(obIdList,queueNames,statusList);
            return obNodeList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    @Override
    public ObsBlockNode findObNodeByObId(Integer obId) throws ServiceException{
        try {
            ObsBlockNode obNode  = obsBlockNodeDAO.findByObId(obId);
            return obNode;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    @Override
    public List<ObsBlockLightContainer> findPostObsByTimeAndTelescope(Long startTime,Long endTime,String telescope) throws ServiceException{
        try {
            
            return obsBlockDAO.findObsByTimeAndTelescope(startTime,endTime,telescope);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }
    
    @Override
    public List<TimeInterval> loadTimeIntervalsById(Integer obId) throws ServiceException{
        try {
            return obsBlockDAO.loadTimeIntervalsById(obId);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Counts OBs for a run; a DAO failure is wrapped without being logged.
     */
    @Override
    public int countObsBlocksForRun(Integer runId) throws ServiceException {
        try {
            return obsBlockDAO.countObsBlocksForRun(runId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public int countObsBlocksPerType(Integer schedRepId, ObsBlock.Type obType) throws ServiceException {
        try {
            return obsBlockDAO.countObsBlocksPerType(schedRepId,obType);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlock> findObsBlockLights(Integer[] obIds) throws ServiceException {
         
        try {
            List<ObsBlock> obList = obsBlockDAO.findObsBlocksLightList(obIds);
            
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public ObsBlock findObsBlockLight(Integer obId) throws ServiceException {
        try {
            ObsBlock ob = obsBlockDAO.findLightObsBlock(obId);
            
            return ob;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    @Override
    public ObsBlock findObsBlockWithoutFCData(Integer obId) throws ServiceException {
        try {
            ObsBlock ob = obsBlockDAO.findObsBlockWithoutFCData(obId);
            
            return ob;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    @Override
    public ObsBlock findObsBlockWithoutStatus(Integer obId) throws ServiceException {
        try {
            ObsBlock ob = obsBlockDAO.findObsBlockWithoutStatus(obId);
            
            return ob;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Stamps the last-modification date and writes through the DAO's partial update.
     */
    @Override
    public void updateOBLight(ObsBlock obsBlock) throws ServiceException {
        try {
            Long nowInSeconds = System.currentTimeMillis()/1000;
            obsBlock.setLastModDate(nowInSeconds); 
            
            obsBlockDAO.updateLightObsBlock(obsBlock);
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
        
    }
    
    /**
     * Stamps the last-modification date and writes only the status through the DAO.
     */
    @Override
    public void updateOBStatus(ObsBlock obsBlock) throws ServiceException {
        try {
            
            Long nowInSeconds = System.currentTimeMillis()/1000;
            obsBlock.setLastModDate(nowInSeconds); 
            
            obsBlockDAO.updateOnlyStatus(obsBlock);
        }
        catch (DAOException e) {
            throw new ServiceException(e);
        }
        
    }


    @Override
    public Map<Integer, SummaryObsBlock> findObsBlockSummaries(Integer runId) throws ServiceException {
        try {
            return obsBlockDAO.findSummaries(runId);
        } 
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    
    }
    
    /**
     * Prefers the summary cached in the map and falls back to the DAO. With verify false, the
     * summary's verification fields are left unchanged, unlike the other overload.
     */
    @Override
    public SummaryObsBlock findSummaryObsBlock(Integer obId, Map<Integer, SummaryObsBlock> summaries, boolean verify) throws ServiceException {
        try {
            SummaryObsBlock ob = null;
            
            ob  = summaries.get(obId);
            if (ob == null){
                ob = obsBlockDAO.findSummary(obId);
            }
            // A summary that is not found stays null and is returned without verification.
            if ((ob != null) && (verify)){
                ObsBlock obsBlock = findById(obId);
                String report = verificationService.simpleVerify(obsBlock);
                ob.setSimpleVerificationReport(report);
                ob.setVerified(report.length() == 0);
            }
            return ob;
        } 
        catch (DAOException e) {
            throw new ServiceException(e);
        }
    
    }

    @Override
    public List<Integer> findInQueues(Integer nodeId) throws ServiceException {
        try {
            List<Integer> ids = obsBlockDAO.findInQueues(nodeId);
            return ids;
            
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Integer> findInQueuesOBsValidToCheckOut(Integer nodeId) throws ServiceException {
        try {
            List<Integer> ids = obsBlockDAO.findInQueuesOBsValidToCheckOut(nodeId);
            return ids;
            
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }
    /**
     * Injection point for the service used to convert templates and read instrument constraints.
     */
    public void setInstrumentService(InstrumentService instrumentService) {
        this.instrumentService = instrumentService;
    }

    public void setObsBlockDAO(ObsBlockDAO obsBlockDAO) {
        this.obsBlockDAO = obsBlockDAO;
    }

    public void setObsBlockNodeDAO(ObsBlockNodeDAO obsBlockNodeDAO) {
        this.obsBlockNodeDAO = obsBlockNodeDAO;
    }
    
    public void setObDiffBuilder(OBDifferenceBuilder obDiffBuilder) {
        this.obDiffBuilder = obDiffBuilder;
    }
    
    public void setXslTransform(OBDifferenceXSLTransform xslTransform) {
        this.xslTransform = xslTransform;
    }
    
    public void setVerificationService(VerificationService verificationService) {
        this.verificationService = verificationService;
    }

    /**
     * Loads the OB's usage file through the DAO; failures are wrapped without logging.
     */
    @Override
    public UsgFile getUsgFile(Integer obId) throws ServiceException {
        
        try {
            UsgFile usgFile = obsBlockDAO.loadUsgFileById(obId);
            return usgFile;
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void updateUsgFile(UsgFile usgFile) throws ServiceException {
        try {
            obsBlockDAO.updateUsgFile(usgFile);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
        
    }
    // update OB without touching Status of OB
    @Override
    public void updateWithoutState(ObsBlock obsBlock) throws ServiceException {
        if (LOG.isDebugEnabled()){
            LOG.debug("-> saveOrUpdate");
        }
        try {
            // Same stamping as saveOrUpdate, but the DAO call leaves the stored OB status alone.
            Long nowInSeconds = System.currentTimeMillis()/1000;
            obsBlock.setLastModDate(nowInSeconds); 
            obsBlockDAO.updateWithoutState(obsBlock);
        } catch (DAOException e) {
             LOG.error(e); 
             throw new ServiceException(e);
         }
         
         if (LOG.isDebugEnabled()){
             LOG.debug("<- saveOrUpdate");
         }
        
    }

    /**
     * Converts the description's templates to signatures, in list order, using the description's
     * instrument and IP version; iterating a snapshot keeps later clears of the description's list
     * from affecting the conversion.
     */
    protected List<TemplateSignature> getTemplateSignatures(ObsBlock ob) throws ServiceException {
        
        List<Template> templates = new CopyOnWriteArrayList<Template>(ob.getObsDescription().getTemplateSignatures());
        List<TemplateSignature> templateSignatures = new ArrayList<TemplateSignature>(templates.size());
        
        String instrName = ob.getObsDescription().getInstrument();
        Float version = ob.getObsDescription().getIpversion();
        
        for  (Template template:templates){
            templateSignatures.add(instrumentService.convert(template, instrName, version));           
        }      
        return templateSignatures;
    }
    
    @Override
    public List<ObsBlock> findObsBlockForStatusChange(Integer[] obIds) throws ServiceException {
        try {                    
            List<ObsBlock> obList = obsBlockDAO.findObsBlockForStatusChange(obIds);
            
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
           
    }

    @Override
    public List<ObsBlockParentInfo> findObsBlockParentInfo(Integer[] obIds) throws ServiceException {
        try {                    
            List<ObsBlockParentInfo> obList = obsBlockDAO.findObsBlockParentInfoByOBIds(obIds);
            
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Asks the node DAO whether the ids cover every OB of the containers they belong to.
     */
    @Override
    public boolean isAllContainerOBsIncluded(Integer[] obIds) throws ServiceException {
        try {                    
            return obsBlockNodeDAO.isAllContainerOBsIncluded(obIds);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public Map<SchedNode, Set<Integer>> containerOBsIncluded(Integer[] obIds) throws ServiceException {
        try {                    
            return obsBlockNodeDAO.containerOBsIncluded(obIds);
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Delegates mask creation and saving for the OB to the injected MaskService.
     */
    @Override
    public void createAndSaveMasks(ObsBlock obsBlock) throws ServiceException {
  
        maskService.createAndSaveMasks(obsBlock);
    
    }

    public MaskService getMaskService() {
        return maskService;
    }

    public void setMaskService(MaskService maskService) {
        this.maskService = maskService;
    }

    /**
     * Enriches each instrument's OB list in place, in this order: laser flags when the telescope
     * uses lasers, mask info for VIMOS or FORS2, then optional components, baselines, time
     * intervals, SchedRep, template parameter values and template values.
     */
    @Override
    public void addInfoObsBlockTargetConstraintInfo(Map<String,List<ObsBlockTargetConstraintInfo>>  obInstrumentMapList,
                                                    InstrumentConfigurationList instrumentConfigList,
                                                    List<String> optComponentParNames,
                                                    boolean isLaserTelescope) throws ServiceException {
        try {
            List<ObsBlockTargetConstraintInfo> obInstrumentList;
            Set<String> instrumentSet = obInstrumentMapList.keySet();
            for (Iterator iter = instrumentSet.iterator(); iter.hasNext(); ) {
                String instrument = (String) iter.next();
                obInstrumentList = obInstrumentMapList.get(instrument);
                
                // Laser flags are derived from each OB's templates and set before the DAO loaders
                // below run.
                if (isLaserTelescope) {
                    loadLaserInfo(instrument,obInstrumentList);
                }
                if  (instrument.equals(ObsBlockServiceImpl.VIMOS)){
                    obsBlockDAO.loadVimosMaskInfo(obInstrumentList);
                }
                else if  (instrument.equals(ObsBlockServiceImpl.FORS2)){
                    obsBlockDAO.loadFors2MaskInfo(obInstrumentList);
                }
                obsBlockDAO.loadOptComponents(obInstrumentList,optComponentParNames);
                obsBlockDAO.loadBaselineInfo(obInstrumentList);
                obsBlockDAO.loadTimeIntervals(obInstrumentList);
                obsBlockDAO.loadSchedRep(obInstrumentList);
                //add template parameter values
                Map<String, List<String>> templateParamMap = instrumentConfigList.getTemplateParamMap(instrument);
                obsBlockDAO.loadParamValues(obInstrumentList, templateParamMap);
                //add template values
                Set<String> tplDefaultValueList = instrumentConfigList.getTplDefaultValueList(instrument);
                obsBlockDAO.loadTplValues(obInstrumentList, tplDefaultValueList);
            }
        }
        catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Appends in memory only and does not save. A null list is first replaced by a new one, and
     * the index is stored as given rather than taken from the list position.
     */
    @Override
    public void addTimeInterval(ObsBlock obsBlock, Integer index, TimeInterval timeInt) throws ServiceException {
        List<TimeInterval> timeInts = obsBlock.getTimeIntervals();
        if (timeInts == null) {
            timeInts = new ArrayList<TimeInterval>();
            obsBlock.setTimeIntervals(timeInts);
        }
        
        timeInts.add(timeInt);
        timeInt.setObsBlock(obsBlock);
        timeInt.setTiIndex(index);
 
    }

    /**
     * True only when every OB has a parent and all parents share one node id. An empty array gives
     * false, and the first OB without a parent ends the check with false.
     */
    @Override
    public boolean allBelongToSameContainer(Integer[] obIdsArray) throws ServiceException{
        Set<Integer> parentIds = new HashSet<Integer>();
        for (Integer obId:obIdsArray){
            SchedNode parentNode = findParent(obId);
            if (parentNode == null){
                return false;
            }
            
            parentIds.add(parentNode.getNodeId());
            
        }
        if ((parentIds.isEmpty()) || (parentIds.size() != 1)){
            return false;
        }
        else {
            return true;
        }
        
    }

    @Override
    public List<ObsBlock> findObsBlockWithoutFCData(Integer[] obIds)
            throws ServiceException {
        try {                    
            List<ObsBlock> obList = obsBlockDAO.findObsBlockWithoutFCData(obIds);
            
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public void includeMovingTargetObInfo(ObListContainer obListContainer)
            throws ServiceException {
           try {  
               obsBlockDAO.addMovingTargetsInfoObsBlockTargetConstraintInfo(obListContainer);
           }catch (DAOException e) {
               LOG.error(e);
               throw new ServiceException(e);
           }

       }
    @Override
    public void addMovingTargetsObsBlockTargetConstraintInfo(ObsBlockTargetConstraintInfo ob, Date startDate) throws ServiceException{
        try {
            obsBlockDAO.addMovingTargetsEphemeris(ob, startDate);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public AccountProposal getPI(Integer obId) throws ServiceException {
        try {
            AccountProposal pi = obsBlockDAO.getPI(obId);
            return pi;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }


    @Override
    public List<String> getAllInstrumentsForParanal() throws ServiceException {
        try {
            List<String> instruments = obsBlockDAO.getAllInstrumentsForParanal();
            return instruments;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        
    }

    @Override
    public List<ObsBlockLightContainer> findObsBlockTimeCriticalByInstrument(List<String> instrumentList, OBStatus.Status[] statusObservableList) throws ServiceException {
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.getObsBlockTimeCriticalByInstrument(instrumentList,statusObservableList);
            return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockLightContainer> findFailedObs(List<String> instruments, long startTime, long endTime)
            throws ServiceException {
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.findFailedObsByInstrument(instruments, startTime, endTime);
        return obList;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockLightContainer> findVerifyConcWithinTimeRange(long startTime, long endTime, List<String> instruments) throws ServiceException {
        try {
            
            return obsBlockDAO.findConcatenationTimeAndInstrument(startTime, endTime, instruments);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }        
    }


    @Override
    public List<ObsBlockLightContainer> findPostObsByTimeAndInstrument(Long startTime, Long endTime, List<String> instruments)
            throws ServiceException {
        try {
            
            return obsBlockDAO.findObsByTimeAndInstrument(startTime,endTime,instruments);
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ObsBlockLightContainer> findVerifyNightObs(List<String> instruments, long startTime, long endTime) throws ServiceException {
        try {
            List<ObsBlockLightContainer> obList = obsBlockDAO.findVerificationByTimeAndInstrument(startTime, endTime, instruments);
            return obList;
            
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    @Override
    public EphemerisFile findEphemerisFile(Integer obId) throws ServiceException {
        try {
            EphemerisFile ephFile = obsBlockDAO.findEphemerisFile(obId);
            return ephFile;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }   
    }

    /**
     * Groups templates by their description's OB id, keeping the DAO's order within each list. OB
     * ids with no templates get no entry, so a lookup for them returns null.
     */
    @Override
    public Map<Integer,List<Template>> findTemplatesByObIdList(List<Integer> obIds) throws ServiceException {
        Map<Integer,List<Template>> templateMap = new HashMap<Integer, List<Template>>();
        try {                    
            List<Template> templates = obsBlockDAO.findTemplatesByObIdList(obIds);
            int obId;
            for (Template template:templates){
                obId = template.getObsDescription().getObId();
                if (!templateMap.containsKey(obId)){
                    templateMap.put(obId, new ArrayList<Template>());
                }
                templateMap.get(obId).add(template);
            }
            
            return templateMap;
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }
    
    /**
     * For NACO, templates at index 0 decide: the result is true when their SEQ.AO.MODE value
     * equals LGS, ignoring case. For other instruments, any template whose name contains LGS is
     * enough. A null instrument or template list gives false.
     */
    @Override
    public boolean isUsingLaser(String instrument, List<Template> templates) {
        boolean usesLaser = false;        
        if ((instrument != null) && (templates != null)) {
            if (instrument.equalsIgnoreCase(ObsBlockServiceImpl.NACO)) {
                for (Template template: templates) {
                    if (template.getTsIndex() == 0) {
                        for (TemplateParameter param: template.getParameters()) {
                            if (param.getItemName().equalsIgnoreCase("SEQ.AO.MODE")) {
                                // Only the first SEQ.AO.MODE parameter of a template counts, and
                                // if several templates have index 0 the last one checked sets the
                                // result.
                                usesLaser = param.getValue().equalsIgnoreCase("LGS");
                                break;
                            }                                
                        }
                    }
                }                     
            }
            else {   
                for (Template template: templates) {
                    if (template.getItemName().contains("LGS")) {
                        usesLaser = true;
                        break;
                    }
                }
            }
        }
        
        return usesLaser;
    }

    /**
     * Decides from the instrument configuration whether the OB is sensitive to laser use.
     * ALL_SENSITIVE and NONE_SENSITIVE answer directly; otherwise the OB's laser-relevant
     * parameters are matched against per-setup sensitivities.
     */
    @Override
    public boolean isLaserSensitive(String instrument, List<Template> templates) {
        boolean isSensitive = true;
        // A null instrument counts as sensitive.
        if (instrument == null) {
            return isSensitive;
        }
               
        boolean defaultSensitivity = InstrumentConfigurationList.getDefaultSensitivity(instrument);
        InstrumentConfigurationList.InstrumentSensitivity instrumentSens = InstrumentConfigurationList.getSensitivity(instrument);
        
        // With no templates the instrument's default sensitivity is returned, and it is checked
        // before the ALL and NONE cases.
        if (templates == null) {
            return defaultSensitivity;
        }
        else if (instrumentSens.equals(InstrumentConfigurationList.InstrumentSensitivity.ALL_SENSITIVE)) {
            return true;
        }
        else if (instrumentSens.equals(InstrumentConfigurationList.InstrumentSensitivity.NONE_SENSITIVE)) {
            return false;
        }
        
        List<String> insLaserParams = InstrumentConfigurationList.getLaserParams(instrument);
        Map<String, Boolean> insSetupSensitivity = InstrumentConfigurationList.getSetupSensitivity(instrument);
               
        //Get the actual OB parameters that are laser relevant
        List<TemplateParameter> obLaserParams = new ArrayList<TemplateParameter>();
        for (Template template: templates) {
            List<TemplateParameter> parameters = template.getParameters();
            for (TemplateParameter parameter:parameters) {
                // Keeps only parameters that the instrument lists as laser parameters and whose
                // value is not "none", ignoring case.
                if (insLaserParams.contains(parameter.getItemName())) {
                    if (!parameter.getValue().equalsIgnoreCase("none")) {
                        obLaserParams.add(parameter);
                    }
                }
            }
        }
        
        // With no such parameters the loop does not run and the result stays true. Otherwise it
        // stops at the first sensitive parameter, or returns the result for the last one.
        for (TemplateParameter parameter:obLaserParams) {
            
            //start from the instrument default until you find some other information 
            isSensitive = defaultSensitivity;
            // An ANY_PARAM_VALUE entry overrides any per-value match for every parameter.
            if (insSetupSensitivity.containsKey(InstrumentConfigurationList.ANY_PARAM_VALUE)) {
                isSensitive = insSetupSensitivity.get(InstrumentConfigurationList.ANY_PARAM_VALUE).booleanValue();
            }
            else {
                TemplateParameter.Type paramType = TemplateParameter.Type.fromCode(parameter.getType());
                // PARAMFILE parameters match a setup when their value contains the setup name, and
                // the first match found in the map wins; other parameters need an exact value key.
                if (paramType.equals(TemplateParameter.Type.PARAMFILE)) {
                    //Check which setup it is and try to find the same setup in the instrument sensitivity list
                    for (String insSetup:insSetupSensitivity.keySet()) {
                        if (parameter.getValue().contains(insSetup)) {
                            isSensitive = insSetupSensitivity.get(insSetup).booleanValue();
                            break;
                        }
                    }                    
                }
                else {
                    //Check the value of the parameter.
                    if (insSetupSensitivity.containsKey(parameter.getValue())) {
                        isSensitive = insSetupSensitivity.get(parameter.getValue()).booleanValue();
                    }
                } 
            }
            //return once you found one laser sensitive param.
            if (isSensitive) {
                break;
            }
        }       
        
        return isSensitive;
    }
    
    /**
     * Fetches the templates of all listed OBs in one query and flags each OB as needing the laser
     * according to isUsingLaser; an OB with no templates gets a null list and so false.
     */
    private void loadLaserInfo(String instrument, List<ObsBlockTargetConstraintInfo> obInstrumentList) throws ServiceException {
        List<Integer> obIds = new ArrayList<Integer>();
        for (ObsBlockTargetConstraintInfo ob:obInstrumentList) {
            obIds.add(ob.getObId());
        }
        
        Map<Integer,List<Template>> templateMap = findTemplatesByObIdList(obIds);
        boolean usesLaser;
        for (ObsBlockTargetConstraintInfo ob:obInstrumentList) {
            List<Template> templates = templateMap.get(ob.getObId());
            usesLaser = isUsingLaser(instrument, templates);
            ob.setLaserRequired(usesLaser);
        }  
    }

}
