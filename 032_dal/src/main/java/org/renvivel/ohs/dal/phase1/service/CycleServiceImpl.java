/*
 * Implements the cycle service on top of seven DAOs. Most methods pass one call to a DAO and
 * rewrap its DAOException as ServiceException. The main logic is duplicate, which builds a new
 * cycle from a source cycle. It takes the period from the new label and picks an id with
 * createCycleId, then saves the cycle. It then clones the source configuration (adding a
 * validMonths property chosen by period parity), offered instruments, panels and referees, and
 * finally adds a cycle key. The DAOs are injected through setters and must be set before use; the
 * only other shared state is the static month formatter.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.CycleConfigurationDAO;
import org.renvivel.ohs.dal.phase1.dao.CycleDAO;
import org.renvivel.ohs.dal.phase1.dao.InstrumentDAO;
import org.renvivel.ohs.dal.phase1.dao.OfferedDAO;
import org.renvivel.ohs.dal.phase1.dao.OpcPanelDAO;
import org.renvivel.ohs.dal.phase1.dao.ProposalCountryDAO;
import org.renvivel.ohs.dal.phase1.dao.RefereeDAO;
import org.renvivel.ohs.domain.phase1.Attributes;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.CycleConfiguration;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.renvivel.ohs.domain.phase1.Offered;
import org.renvivel.ohs.domain.phase1.OpcInstruments;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Properties;
import org.renvivel.ohs.domain.phase1.ProposalCountry;
import org.renvivel.ohs.domain.phase1.Referee;
import org.renvivel.ohs.domain.phase1.Steps;

public class CycleServiceImpl implements CycleService
{
    private static final Logger LOG = Logger.getLogger(CycleServiceImpl.class);
    /**
     * Produces the short month name used as the key for "validMonths" attributes. It uses the
     * English locale, like the calendar in createNewMonthsProperty.
     */
    private static final SimpleDateFormat monthKeyFormatter = new SimpleDateFormat("MMM", Locale.ENGLISH);

    /**
     * These DAO references are filled only by the setters at the end of the class; each stays null
     * until its setter runs, so any method reaching an unset DAO fails.
     */
    private CycleDAO cycleDAO;
    private OpcPanelDAO opcPanelDAO;
    private OfferedDAO offeredDAO;
    private CycleConfigurationDAO cycleConfigurationDAO;
    private ProposalCountryDAO proposalCountryDAO;
    private InstrumentDAO instrumentDAO;
    private RefereeDAO refereeDAO;

    /**
     * Like the other lookups here, this forwards to the DAO and rewraps a DAOException as
     * ServiceException, so callers deal with one exception type.
     */
    @Override
    public List<Cycle> findAllCycles() throws ServiceException
    {
        try
        {
            return cycleDAO.findAll();
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }
    
    @Override
    public List<Cycle> findAllCyclesWithPackages() throws ServiceException
    {
        try
        {
            return cycleDAO.findAllWithPackages();
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Cycle> findOpenVisibleCycles() throws ServiceException
    {
        try
        {
            return cycleDAO.findOpenVisibleCycles();
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public Cycle findCycle(Integer cycleId) throws ServiceException
    {
        try
        {
            return cycleDAO.findCycleById(cycleId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<OpcPanel> findPanelsByCycleId(Integer cycleId) throws ServiceException
    {
        try
        {
            return opcPanelDAO.findPanelsByCycleId(cycleId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public Cycle findCycleByLabel(String cycleLabel) throws ServiceException
    {
        try
        {
            return cycleDAO.find(cycleLabel);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    /**
     * This overload uses saveOrUpdate, while update and merge call their namesake DAO methods;
     * duplicate instead calls cycleDAO.save for a brand new cycle.
     */
    @Override
    public void save(Cycle cycle) throws ServiceException
    {
        try
        {
            cycleDAO.saveOrUpdate(cycle);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }
    
    @Override
    public void save(Cycle cycle, CycleConfiguration cycleConfiguration, List<Offered> newOfferedInstruments) throws ServiceException
    {
        try
        {
            // The cycle is written first, then its configuration, then the offered list stored
            // under cycle.getId(); that id is read only after the cycle has been saved.
            cycleDAO.saveOrUpdate(cycle);
            cycleConfigurationDAO.saveOrUpdate(cycleConfiguration);
            if(newOfferedInstruments != null)
            {
                offeredDAO.saveOrUpdate(cycle.getId(), newOfferedInstruments);
                // For each offered instrument with a code, every OpcInstruments record found by
                // that code gets the offered minimum time and is updated, so those records carry
                // the value just saved; entries without an instrument code are skipped.
                for (Offered offered : newOfferedInstruments)
                {
                    String instrumentCode = offered.getId().getInstrumentCode();
                    List<OpcInstruments> opcInstrumentList =null;
                    if(instrumentCode!=null)
                    {
                        opcInstrumentList = instrumentDAO.findByInstrumentCode(instrumentCode);
                    }
                    if(opcInstrumentList!=null && opcInstrumentList.size()>0)
                    {
                        for (OpcInstruments opcInstruments : opcInstrumentList)
                        {
                            opcInstruments.setMinimumTime(offered.getMinimumTime());
                            instrumentDAO.update(opcInstruments);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Because the catch takes Exception rather than DAOException, runtime failures such as
            // an offered entry with a null id also come out as ServiceException.
            throw new ServiceException(e);
        }
    }

    @Override
    public Properties findPropertiesByCycleIdAndPropertyName(Integer cycleId, String propertyName) throws ServiceException
    {
        try
        {
            return cycleConfigurationDAO.findPropertiesByCycleIdAndPropertyName(cycleId, propertyName);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Attributes> findAttributesForCycle(Integer cycleId, String propertyName) throws ServiceException
    {
        try
        {
            return cycleConfigurationDAO.findAttributesForCycle(cycleId, propertyName);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }
    
    @Override
    public Set<Attributes> findAllPropertyAttributes(String propertyName) throws ServiceException
    {
        try
        {
            return cycleConfigurationDAO.findAllPropertyAttributes(propertyName);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Properties> findPropertiesByCycleId(Integer cycleId) throws ServiceException
    {
        try
        {
            return cycleConfigurationDAO.findPropertiesByCycleId(cycleId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public void update(Cycle cycle) throws ServiceException
    {
        try
        {
            cycleDAO.update(cycle);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public void merge(Cycle cycle) throws ServiceException
    {
        try
        {
            cycleDAO.merge(cycle);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public void duplicate(Cycle sourceCycle,
                          String newLabel,
                          String cycleDescription,
                          Date   deadline,
                          boolean isDdtCycle,
                          boolean isSpecialCycle) throws ServiceException
    {
        // These preconditions are checked only when assertions are enabled (-ea); without it, a
        // blank label or one equal to the source label is not stopped here.
        assert(newLabel != null && newLabel.length() > 0);
        assert( ! newLabel.trim().equalsIgnoreCase(sourceCycle.getLabel().trim()));
        assert(deadline != null);

        if(LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuilder("-> duplicate(")
                    .append(sourceCycle.getLabel()).append(", ")
                    .append(newLabel).append(", ")
                    .append(isDdtCycle).append(")").toString());
        }
        try
        {
            final Cycle duplicatedCycle = new Cycle();

            // The new cycle's Steps is built from fixed placeholder values rather than copied from
            // the source cycle.
            duplicatedCycle.setSteps(new Steps(10,
                                      "dummy value - will not be saved",
                                      "another dummy value"));
            // Special cycles keep period 0; any other cycle takes the period from its label, e.g.
            // a label whose first pattern group is "95" gives 95.
            Integer period = 0;
            if ( ! isSpecialCycle )
            {
                period = extractPeriod(newLabel);
            }

            duplicatedCycle.setPeriod(period.shortValue());
            // The id comes from the period and the DDT flag; for example, period 95 with no stored
            // cycles gives 9500 (see createCycleId).
            final Integer newId = createCycleId(period, isDdtCycle);
            duplicatedCycle.setId(newId);
            duplicatedCycle.setLabel(newLabel);
            duplicatedCycle.setDdt(isDdtCycle);

            if (isSpecialCycle)
            {
                // A special cycle gets the suffix appended to whatever description was passed,
                // even a blank one, and is marked hidden.
                cycleDescription += ": special cycle";
                duplicatedCycle.setSpecial(true);
                duplicatedCycle.setVisibility(false);
            }
            else if (cycleDescription == null || cycleDescription.trim().length() == 0)
            {
                // A blank description on an ordinary cycle is replaced, e.g. period 95 gives "P95
                // cycle".
                cycleDescription = new StringBuilder("P").append(period).append(" cycle").toString();
            }
            duplicatedCycle.setDescription(cycleDescription);
            duplicatedCycle.setDeadline(deadline);
            // The cycle row is written before every later step, all of which refer to newId or to
            // the saved cycle.
            cycleDAO.save(duplicatedCycle);

            // The configuration is cloned in memory under newId and then written with update
            // rather than save.
            CycleConfiguration clonedConfiguration = duplicateCycleConfiguration(sourceCycle.getId(), period, newId);
            cycleConfigurationDAO.update(clonedConfiguration);

            duplicateOfferedInstruments(newId, sourceCycle.getId());

            // Panels must be copied before referees: duplicateCycleReferees reads the new cycle's
            // panels by id and matches referees to them by label, so with the order reversed no
            // referee would be copied.
            duplicateCyclePanels(sourceCycle.getId(), duplicatedCycle);

            duplicateCycleReferees(sourceCycle.getId(), duplicatedCycle);

            // The cycle key is added last, only after all copies succeeded; a DAO failure earlier
            // skips it and is rewrapped, and this method does not roll back the steps already
            // done.
            cycleDAO.addCycleKey(duplicatedCycle);
        }
        catch (DAOException ex)
        {
            throw new ServiceException(ex);
        }

        if(LOG.isDebugEnabled())
        {
            LOG.debug("<- duplicate");
        }
    }

    @Override
    public void savePanel(OpcPanel panel) throws ServiceException, DuplicateEntityException
    {
        try
        {
            // duplicateCyclePanels saves its copies through opcPanelDAO directly rather than
            // through this method.
            opcPanelDAO.save(panel);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    private void duplicateCyclePanels(Integer originalCycleId, Cycle clonedCycle) throws ServiceException
    {
        try
        {
            // Each source panel becomes a new OpcPanel linked to the cloned cycle, carrying only
            // panel and subpanel; referees are copied separately.
            final List<OpcPanel> originalPanels = opcPanelDAO.findPanelsByCycleId(originalCycleId);

            for (OpcPanel nextPanel : originalPanels)
            {
                final OpcPanel copy = new OpcPanel();
                copy.setCycle(clonedCycle);
                copy.setPanel(nextPanel.getPanel());
                copy.setSubpanel(nextPanel.getSubpanel());
                opcPanelDAO.save(copy);
            }
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public void duplicateCycleReferees(Integer oldCycleId, Cycle newCycle) throws ServiceException 
    {
        try
        {
            // This calls the service's own findPanelsByCycleId, whose ServiceException passes
            // straight out because only DAOException is caught here; the new cycle's panels must
            // already be saved.
            final List<OpcPanel> opcPanels = findPanelsByCycleId(newCycle.getId());
            final List<Referee> originaRefereeList = refereeDAO.findRefereesByCycleId(oldCycleId);

            // Every new panel is compared with every old referee by panel label. A referee whose
            // old panel label equals a new panel's label is copied onto that new panel, and if
            // several new panels share the label the referee is copied to each.
            for (OpcPanel opcPanel : opcPanels)
            {
                for (Referee oldReferee : originaRefereeList)
                {
                    String refereePanelLabel = oldReferee.getPanel().getLabel();
                    String opcPanelLabel = opcPanel.getLabel();

                    if (refereePanelLabel.equals(opcPanelLabel))
                    {
                        // Only the account, acronym and role flags are carried over; the copy is
                        // attached to the new panel, not the old one.
                        final Referee copy = new Referee();
                        copy.setAccountId(oldReferee.getAccountId());
                        copy.setAcronym(oldReferee.getAcronym());
                        copy.setChair(oldReferee.isChair());
                        copy.setOpcChair(oldReferee.isOpcChair());
                        copy.setOpcMember(oldReferee.isOpcMember());
                        copy.setMemberAtLarge(oldReferee.isMemberAtLarge());
                        copy.setLargeEvaluation(oldReferee.isLargeEvaluation());
                        copy.setPanel(opcPanel);

                        refereeDAO.saveOrUpdate(copy);
                    }
                }
            }
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }
    
    @Override
    public CycleConfiguration duplicateCycleConfiguration(Integer originalCycleId,
                                                          Integer period,
                                                          Integer newId) throws ServiceException
    {
        CycleConfiguration clonedConfiguration = null;
        try
        {
            // If the source cycle has no configuration, the following call raises a
            // NullPointerException that the catch turns into ServiceException; the Esoform variant
            // returns null instead.
            final CycleConfiguration sourceConfiguration = cycleConfigurationDAO.findConfigurationForCycle(originalCycleId);

            // The countries property is dropped and the others get new Properties objects that
            // share the source's Attributes instances; a fresh validMonths property built from the
            // new period's parity is then added.
            final Set<Properties> clonedProperties = cloneProperties(sourceConfiguration.getProperties());
            clonedProperties.add(createNewMonthsProperty(period));// set it to odd/even by default

            // The collections are new HashSets holding the same elements as the source, so adding
            // or removing entries leaves the source configuration's sets untouched while the
            // elements themselves are shared.
            clonedConfiguration = new CycleConfiguration();
            clonedConfiguration.setId(newId);
            clonedConfiguration.setProperties(clonedProperties);
            clonedConfiguration.setInterfInstruments(new HashSet<>(sourceConfiguration.getInterfInstruments()));
            clonedConfiguration.setBaselines(new HashSet<>(sourceConfiguration.getBaselines()));
            clonedConfiguration.setLambdaCouples(new HashSet<>(sourceConfiguration.getLambdaCouples()));
            clonedConfiguration.setCycleCountries(new HashSet<>(sourceConfiguration.getCycleCountries()));
            clonedConfiguration.setVerifiers(new HashSet<>(sourceConfiguration.getVerifiers()));
        }
        catch (Exception e)
        {
            throw new ServiceException(e);
        }
        
        // The clone is not persisted here; duplicate writes it with cycleConfigurationDAO.update.
        return clonedConfiguration;
    }
    
    @Override
    public CycleConfiguration duplicateCycleConfigurationAndEsoform(Integer originalCycleId,
            Integer period,
            Integer newId) throws ServiceException
    {
        CycleConfiguration clonedConfiguration = null;
        try
        {
            final CycleConfiguration sourceConfiguration = cycleConfigurationDAO.findConfigurationForCycle(originalCycleId);
            // A missing source configuration yields null, so callers of this variant must check
            // the result.
            if (sourceConfiguration == null) return null;
            // Unlike duplicateCycleConfiguration, attributes are copied into new instances and no
            // validMonths property is added, so the valid months are those of the source cycle.
            final Set<Properties> clonedProperties = clonePropertiesAndAttributes(sourceConfiguration.getProperties());

            clonedConfiguration = new CycleConfiguration();
            clonedConfiguration.setId(newId);
            clonedConfiguration.setProperties(clonedProperties);
            // The Esoform package is carried over as the same reference.
            clonedConfiguration.setEsoformPackage(sourceConfiguration.getEsoformPackage());
            clonedConfiguration.setInterfInstruments(new HashSet<>(sourceConfiguration.getInterfInstruments()));
            clonedConfiguration.setBaselines(new HashSet<>(sourceConfiguration.getBaselines()));
            clonedConfiguration.setLambdaCouples(new HashSet<>(sourceConfiguration.getLambdaCouples()));
            clonedConfiguration.setCycleCountries(new HashSet<>(sourceConfiguration.getCycleCountries()));
            clonedConfiguration.setVerifiers(new HashSet<>(sourceConfiguration.getVerifiers()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServiceException(e);
        }

        return clonedConfiguration;
    }
    
    private Integer extractPeriod(String newLabel) throws ServiceException
    {

        if(LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuilder("-> extractPeriod(").append(newLabel).append(")").toString());
        }

        Integer period = null;
        try
        {
            // find() looks for the first match; when there is none, group(1) throws
            // IllegalStateException, which announces the error through ErrorMessages and is
            // rethrown as ServiceException.
            final Matcher matcher = Cycle.CYCLE_LABEL_PATTERN.matcher(newLabel);
            matcher.find();
            String periodString = matcher.group(1);
            // A matched group that is not a valid integer raises NumberFormatException, which the
            // catch below does not handle.
            period = Integer.parseInt(periodString);
        }
        catch (IllegalStateException ex)
        {
            ErrorMessages.announceError(null,
                new StringBuilder("Couldn't extract the period from label (NNX) NN is the period, X is the char. \"")
                .append(newLabel).append("\".").toString());
            throw new ServiceException(ex);
        }
        
        return period;
    }

    /**
     * When the new cycle label has to be created, the ID is generated applying the following rules: 
     * <ul> 
     * <li> for all cycles existing in the system for the given period, just increment the
     * largest existing id by one, <i>except</i> for the following cases: </li>
     * <li> if the cycle is a DDT cycle, choose "NN02" as new ID, if it is not already in
     * use, where NN is the period. If not, continue as in the standard case </li>
     * <li> if it is a normal cycle, and if incrementing would result in producing an ID
     * ending with "02", add one to the ID, so avoid conflicts. </li>
     * <li> if no cycle is present in the system for the given period, just create <i>NN00</i>, where <i>NN</i> is 
     * the period </li> </ul>
     * 
     * @param period
     * @param isDdtCycle
     * @return
     * @throws ServiceException
     */
    @Override
    public Integer createCycleId(Integer period, boolean isDdtCycle)throws ServiceException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuilder("-> createCycleId(")
            .append(period).append(", ").append(isDdtCycle).append(")").toString());
        }
        
        Integer nextId = null;
        try
        {
            // Only element 0 is read as the current maximum, so for the rule above to hold,
            // getCycleIds must list the largest id first.
            final List<Integer> usedIds = cycleDAO.getCycleIds(period);
                        
            if (period > 0) // special cycles have period = 0
            {
                // the DDT cycle can be always added to one particular cycle, provided it is still free.
                Integer ddtId = Integer.parseInt(new StringBuilder(period.toString()).append("02").toString());
                // The DDT id is the period with "02" appended as text, e.g. period 95 gives 9502
                // and period 1 gives 102. With no ids stored for the period the result is NN00,
                // e.g. 9500, whatever the DDT flag.
                if (usedIds.isEmpty()) // no cycles present in the db for this period.
                {
                    nextId = Integer.parseInt(new StringBuilder(period.toString()).append("00").toString());
                }
                else if (isDdtCycle && ! usedIds.contains(ddtId))
                {
                    // A DDT cycle takes NN02 whenever it is free, e.g. 9502 even when only 9500
                    // exists.
                    nextId = ddtId;
                }
                else
                {
                    // the ids are sorted. 
                    nextId = usedIds.size() > 0 ? 
                            usedIds.get(0) + 1 : 0;
                    // Example: with largest id 9501 the next id is 9502, which a normal cycle
                    // skips to 9503; a DDT cycle whose 9502 is taken simply gets largest + 1. The
                    // test is on the decimal text, so any next id ending in 02 is skipped for
                    // normal cycles.
                    if ( ! isDdtCycle && String.valueOf(nextId).endsWith("02"))
                    {
                        // avoid NNx02 IDs for non-DDT cycles
                        nextId += 1;
                    }
                }
            }
            else // special cycles
            {
                // Special cycles use the same largest-plus-one rule without the 02 handling; with
                // none stored, the first special id is 0.
                nextId = (usedIds.size() > 0 && usedIds.get(0) != null) ? 
                            usedIds.get(0) + 1 : 0;
            }
        }
        catch (DAOException ex)
        {
            throw new ServiceException(ex);
        }
        
        if (LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuilder("<- createCycleId: ").append(nextId).toString());
        }

        return nextId;
    }

    @Override
    public void duplicateOfferedInstruments(Integer newId, Integer originalCycleId) throws ServiceException
    {
        // Each source offered instrument is copied under newId and saved one at a time; a DAO
        // failure stops the loop, and the copies already saved stay saved.
        final List<Offered> originalOffered = findOffered(originalCycleId); 

        for (Offered nextOffered : originalOffered)
        {
            final Offered offeredCopy = duplicateOffered(newId, nextOffered);
            try
            {
                offeredDAO.saveOrUpdate(offeredCopy);
            }
            catch (DAOException e)
            {
                throw new ServiceException(e);
            }
        }
    }

    @Override
    public Offered duplicateOffered(Integer newId, Offered nextOffered)
    {
        final Offered offeredCopy = new Offered();

        // The copy's composite id pairs newId with the source instrument code, which places it in
        // the new cycle.
        offeredCopy.setId(new Offered.Id(newId, nextOffered.getId().getInstrumentCode()));
        offeredCopy.setAllowedInLarge(nextOffered.isAllowedInLarge());
        offeredCopy.setAllowedInNormal(nextOffered.isAllowedInNormal());
        offeredCopy.setAllowedInService(nextOffered.isAllowedInService());
        offeredCopy.setAllowedInVisitor(nextOffered.isAllowedInVisitor());
        
        offeredCopy.setInstrumentCode(nextOffered.getInstrumentCode());
        offeredCopy.setTelescope(nextOffered.getTelescope());
        offeredCopy.setTelescopeCode(nextOffered.getTelescopeCode());
            
        offeredCopy.setMinimumTime(nextOffered.getMinimumTime());
        offeredCopy.setCombinedRun(nextOffered.isCombinedRun());
            
        // Each InstrumentConfig is recreated with its back-reference set to offeredCopy, so the
        // copied configs belong to the copy and not the source; nothing is persisted by this
        // method.
        final Set<InstrumentConfig> instrumentConfigs = nextOffered.getInstrumentConfigs();
        final Set<InstrumentConfig> clonedConfigs = new HashSet<InstrumentConfig>(instrumentConfigs.size());
            
        for (InstrumentConfig nextOriginalConfig : instrumentConfigs)
        {
            final InstrumentConfig copy = new InstrumentConfig();
            
            copy.setGtoObservations(nextOriginalConfig.getGtoObservations());
            copy.setIgnoredFlag(nextOriginalConfig.getIgnoredFlag());
            copy.setInstrumentField(nextOriginalConfig.getInstrumentField());
            copy.setMode(nextOriginalConfig.getMode());
            copy.setOffered(offeredCopy);
                
            clonedConfigs.add(copy);
        }
            
        offeredCopy.setInstrumentConfigs(clonedConfigs) ;
        return offeredCopy;
    }

    @Override
    public List<Offered> findOffered(Integer originalCycleId) throws ServiceException
    {
        try
        {
            final List<Offered> originalOffered = offeredDAO.findOfferedByCycleId(originalCycleId);
            return originalOffered;
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    private Set<Properties> cloneProperties(Set<Properties> oldProperties)
    {
        if (LOG.isDebugEnabled()) { LOG.debug("-> cloneProperties"); }

        final Set<Properties> copyOfProperties = new HashSet<Properties>(oldProperties.size());

        for (Properties nextProperty : oldProperties)
        {
            if(LOG.isDebugEnabled()) { LOG.debug(new StringBuilder("next source property: ").append(nextProperty.getName()).toString()); }
            
            // Properties named countries are skipped, so the cloned set never contains one.
            if ("countries".equals(nextProperty.getName()))
            {
                continue;
            }
            
            LOG.debug(new StringBuilder("cloning property: ").append(nextProperty.getName()).toString());
            
            final Properties propertyClone = new Properties();
            
            propertyClone.setDescription(nextProperty.getDescription());
            propertyClone.setName(nextProperty.getName());
            
            // The attributes go into a new set but are the same objects, so the cloned property
            // refers to the existing Attributes rather than new ones.
            final Set<Attributes> existingAttributes = nextProperty.getAttributes();
            final Set<Attributes> copyOfAttributes = new HashSet<Attributes>(existingAttributes.size());
            
            for(Attributes nextAttribute : existingAttributes)
            {
                copyOfAttributes.add(nextAttribute);
            }
        
            propertyClone.setAttributes(copyOfAttributes);
            
            copyOfProperties.add(propertyClone);
        }
        
        if (LOG.isDebugEnabled()) { LOG.debug("<- cloneProperties"); }
        
        return copyOfProperties;
    }
    
    /*
     * Like cloneProperties, but the attributes are copied into new instances instead of being shared.
     */
    private Set<Properties> clonePropertiesAndAttributes(Set<Properties> oldProperties)
    {
        if (LOG.isDebugEnabled()) { LOG.debug("-> cloneProperties"); }

        final Set<Properties> copyOfProperties = new HashSet<Properties>(oldProperties.size());

        for(Properties nextProperty : oldProperties)
        {
            if(LOG.isDebugEnabled()) { LOG.debug(new StringBuilder("next source property: ").append(nextProperty.getName()).toString()); }
            
            // Skips countries the same way as cloneProperties.
            if ("countries".equals(nextProperty.getName()))
            {
                continue;
            }
            
            LOG.debug(new StringBuilder("cloning property: ").append(nextProperty.getName()).toString());
            
            final Properties propertyClone = new Properties();
            
            propertyClone.setDescription(nextProperty.getDescription());
            propertyClone.setName(nextProperty.getName());

            final Set<Attributes> existingAttributes = nextProperty.getAttributes();
            final Set<Attributes> copyOfAttributes = new HashSet<Attributes>(existingAttributes.size());
            
            for(Attributes nextAttribute : existingAttributes)
            {
                // Only description and value are copied into the new Attributes.
                final Attributes attributeClone = new Attributes();
                attributeClone.setDescription(nextAttribute.getDescription());
                attributeClone.setValue(nextAttribute.getValue());
                copyOfAttributes.add(attributeClone);
            }
            
            propertyClone.setAttributes(copyOfAttributes);
            
            copyOfProperties.add(propertyClone);
        }
        
        if (LOG.isDebugEnabled()) { LOG.debug("<- cloneProperties"); }
        
        return copyOfProperties;
    }
    
    private Properties createNewMonthsProperty(Integer period) throws DAOException
    {
        // All stored validMonths attributes are loaded so that a month already in the database is
        // reused instead of being created again.
        Set<Attributes> allMonths = cycleConfigurationDAO.findAllPropertyAttributes("validMonths");
        Properties property = new Properties();
        property.setDescription("valid months");
        property.setName("validMonths");
        
        // Calendar months count from 0, so an even period selects 3..8 (April to September) and an
        // odd one 9..11 and 0..2 (October to March).
        boolean isEvenPeriod = period % 2 == 0;
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The walk starts at the first selected month and steps 12 times, visiting each month
        // once; e.g. period 95 starts at October and selects oct, nov, dec, jan, feb and mar.
        int startMonth = isEvenPeriod ? 3 : 9;
        calendar.set(Calendar.MONTH, startMonth);
        for (int i = 0; i < 12; i++)
        {
            int month = calendar.get(Calendar.MONTH);
            boolean isSelected = (isEvenPeriod && month >= 3 && month <= 8) || (! isEvenPeriod && (month >= 9 || month <= 2));
            // The key is read before the calendar advances and is lowercased before lookup, e.g.
            // "Apr" becomes "apr".
            final String monthNameKey = monthKeyFormatter.format(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            if(isSelected)
            {
                Attributes attribute = findAttributeOrCreateNew(monthNameKey.toLowerCase(), allMonths);
                property.getAttributes().add(attribute);
            }
        }
        
        return property;
    }

    private Attributes findAttributeOrCreateNew(String monthNameKey, Set<Attributes> allMonths)
    {
        Attributes attribute = null;
        
        // The stored value is compared after trimming surrounding spaces, and the first equal
        // attribute is reused.
        for (Attributes nextMonthAttribute : allMonths)
        {
            if (monthNameKey.equals(nextMonthAttribute.getValue().trim()))
            {
                attribute = nextMonthAttribute;
                break;
            }
        }
        if(attribute == null)
        {
            // no stored attribute for this month yet, create a new one
            attribute = new Attributes();
            attribute.setValue(monthNameKey.toLowerCase());
            attribute.setDescription("Valid month");
        }
        return attribute;
    }

    /**
     * @param offeredDAO the offeredDAO to set
     */
    public void setOfferedDAO(OfferedDAO offeredDAO)
    {
        // offeredDAO is used by the three-argument save, duplicateOfferedInstruments and
        // findOffered.
        this.offeredDAO = offeredDAO;
    }

    @Override
    public boolean alreadyExists(String cycleLabel) throws ServiceException
    {
        try
        {
            return cycleDAO.exists(cycleLabel);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Cycle> findAllOrdinaryCycles() throws ServiceException
    {
        try
        {
            return cycleDAO.findAllOrdinaryCycles();
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    /**
     * @param cycleConfigurationDAO the cycleConfigurationDAO to set
     */
    public void setCycleConfigurationDAO(CycleConfigurationDAO cycleConfigurationDAO)
    {
        // cycleConfigurationDAO serves the property and attribute lookups and every path that
        // reads or writes a cycle configuration, including createNewMonthsProperty.
        this.cycleConfigurationDAO = cycleConfigurationDAO;
    }

    @Override
    public CycleConfiguration findConfigurationForCycle(Integer cycleId) throws ServiceException
    {
        try
        {
            return cycleConfigurationDAO.findConfigurationForCycle(cycleId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<ProposalCountry> findAllProposalCountries() throws ServiceException
    {
        try
        {
            return proposalCountryDAO.findAll();
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Referee> findRefereesByCycleId(Integer cycleId) throws ServiceException
    {
        try
        {
            return refereeDAO.findRefereesByCycleId(cycleId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<OpcInstruments> findByInstrumentCode(String instrumentCode) throws ServiceException
    {
        try
        {
            return instrumentDAO.findByInstrumentCode(instrumentCode);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    /**
     * @param cycleDAO the cycleDAO to set
     */
    public void setCycleDAO(CycleDAO cycleDAO)
    {
        // cycleDAO backs the cycle lookups, all cycle writes, addCycleKey and the id allocation in
        // createCycleId.
        this.cycleDAO = cycleDAO;
    }
    /**
     * @param opcPanelDAO the opcPanelDAO to set
     */
    public void setOpcPanelDAO(OpcPanelDAO opcPanelDAO)
    {
        // opcPanelDAO is also reached by duplicateCycleReferees through findPanelsByCycleId, not
        // only by the panel methods.
        this.opcPanelDAO = opcPanelDAO;
    }
    
    /**
     * @param proposalCountryDAO the proposalCountryDAO to set
     */
    public void setProposalCountryDAO(ProposalCountryDAO proposalCountryDAO)
    {
        // proposalCountryDAO is used only by findAllProposalCountries.
        this.proposalCountryDAO = proposalCountryDAO;
    }
    
    /**
     * @param instrumentDAO the instrumentDAO to set
     */
    public void setInstrumentDAO(InstrumentDAO instrumentDAO)
    {
        // instrumentDAO is used by findByInstrumentCode and by the three-argument save to update
        // minimum times.
        this.instrumentDAO = instrumentDAO;
    }
    
    /**
     * @param refereeDAO the refereeDAO to set
     */
    public void setRefereeDAO(RefereeDAO refereeDAO)
    {
        // refereeDAO is used by findRefereesByCycleId and duplicateCycleReferees.
        this.refereeDAO = refereeDAO;
    }

    /**
     * The period is a primitive int here, so unlike the Integer-based lookups this one cannot
     * receive null.
     */
    @Override
    public List<Cycle> findCyclesByPeriod(int period) throws ServiceException
    {
        try
        {
            return cycleDAO.findCyclesByPeriod(period);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

    @Override
    public OpcPanel findPanelById(Integer panelId) throws ServiceException
    {
        try
        {
            return opcPanelDAO.findById(panelId);
        }
        catch (DAOException e)
        {
            throw new ServiceException(e);
        }
    }

}
