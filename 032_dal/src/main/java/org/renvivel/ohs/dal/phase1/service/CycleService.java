package org.renvivel.ohs.dal.phase1.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Attributes;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.CycleConfiguration;
import org.renvivel.ohs.domain.phase1.Offered;
import org.renvivel.ohs.domain.phase1.OpcInstruments;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Properties;
import org.renvivel.ohs.domain.phase1.ProposalCountry;
import org.renvivel.ohs.domain.phase1.Referee;

/**
 * This interface is used to interact with Phase 1 Cycle entities
 */
public interface CycleService {

	/**
	 * The spring service name
	 */
	public static final String CYCLE_SERVICE = "cycleService";

	/**
	 * This method finds all available Cycles.
	 * 
	 * @return Retrieved List of Cycles.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Cycle> findAllCycles() throws ServiceException;

	/**
	 * This method finds all available Cycles with packages.
	 * 
	 * @return Retrieved List of Cycles with packages.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Cycle> findAllCyclesWithPackages() throws ServiceException;

	/**
	 * This method finds the Cycle by CycleId.
	 * 
	 * @param cycleId The Cycle Id.
	 * @return Retrieved Cycle.
	 */
	Cycle findCycle(Integer cycleId) throws ServiceException;

	/**
	 * This method finds the Cycle by label.
	 * 
	 * @param label The Cycle label.
	 * @return Retrieved Cycle.
	 */
	Cycle findCycleByLabel(String label) throws ServiceException;

	/**
	 * This method saves given panel.
	 * 
	 * @param opcPanel Panel to be saved.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 * @throws DuplicateEntityException If the panel already exists.
	 */
	void savePanel(OpcPanel opcPanel) throws ServiceException, DuplicateEntityException;

	/**
	 * This method finds visible Cycles.
	 * @return Retrieved List of visible Cycles.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Cycle> findOpenVisibleCycles() throws ServiceException;

	/**
	 * This method finds all Panels for given Cycle.
	 * 
	 * @param cycleId CycleId of Panels to be retrieved.
	 * @return Retrieved List of Panels.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<OpcPanel> findPanelsByCycleId(Integer cycleId) throws ServiceException;

	/**
	 * This method finds Property for specific Cycle.
	 * 
	 * @param cycleId Cycle Id of properties to find
	 * @param propertyName Name of the property to find
	 * @return Retrieved Properties
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	Properties findPropertiesByCycleIdAndPropertyName(Integer cycleId, String propertyName) throws ServiceException;

	/**
	 * This method gets configured attributes for specific cycle and parameter
	 * name
	 * 
	 * @param cycleId Cycle Id of attributes to find
	 * @param parameterName Name of parameter to return
	 * @return List of attributes found
	 */
	List<Attributes> findAttributesForCycle(Integer cycleId, String parameterName) throws ServiceException;

	/**
	 * This method gets all configured properties for specific parameter name
	 * 
	 * @param propertyName name of property sub elememnt to find
	 * @return Set of Attributess with the properties with given name
	 */
	Set<Attributes> findAllPropertyAttributes(final String propertyName) throws ServiceException;

	/**
	 * This method finds all Properties for specific Cycle.
	 * 
	 * @param cycleId Cycle Id of properties to find
	 * @return Retrieved List of Properties
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Properties> findPropertiesByCycleId(Integer cycleId) throws ServiceException;

	/**
	 * This method updates exiting Cycle.
	 * 
	 * @param cycle Cycle to be updated.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void update(Cycle cycle) throws ServiceException;

	/**
	 * This method merges given Cycle.
	 * 
	 * @param cycle Cycle to be merged.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void merge(Cycle cycle) throws ServiceException;

	/**
	 * This method copies Cycle.
	 * 
	 * @param cycle Cycle to be duplicated.
	 * @param label Label of new Cycle.
	 * @param description Description of new Cycle.
	 * @param startDate Start date of new Cycle.
	 * @param duplicatePanel true/false duplicate panel
	 * @param duplicateMembers true/false duplicate members
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void duplicate(Cycle cycle, String label, String description, Date startDate, boolean duplicatePanel,
			boolean duplicateMembers) throws ServiceException;

	/**
	 * This method checks if a cycle with the same label already exists
	 * 
	 * @param label label to check
	 * @return True if the label already registered for a cycle
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	boolean alreadyExists(String label) throws ServiceException;

	/**
	 * This method finds all available ordinary Cycles.
	 * 
	 * @return Retrieved List of ordinary Cycles.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Cycle> findAllOrdinaryCycles() throws ServiceException;

	/**
	 * This method finds all available Cycles for a specific ESO Period.
	 * 
	 * @param period The ESO Period.
	 * @return Retrieved List of Cycles for the given Period.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Cycle> findCyclesByPeriod(int period) throws ServiceException;

	/**
	 * This method saves all changes to the Cycle, Offered Instruments and Cycle Configuration.
	 * 
	 * @param cycle Cycle to be editited
	 * @param cycleConfigurationToStore CycleConfiguration for this Cycle
	 * @param offeredInstruments List of Offered Instruments for this cycle
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void save(Cycle cycle, CycleConfiguration cycleConfigurationToStore, List<Offered> offeredInstruments)
			throws ServiceException;

	/**
	 * This method finds the Cycle Configuration for the Cycle
	 * 
	 * @param cycleId Id of Cycle
	 * @return The Cycle Configuration for the given Cycle
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	CycleConfiguration findConfigurationForCycle(Integer cycleId) throws ServiceException;

	/**
	 * This method persists given cycle object.
	 * 
	 * @param cycle Cycle to be saved.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void save(Cycle cycle) throws ServiceException;

	/**
	 * This method returns all available ProposalCountries.
	 * 
	 * @return List of ProposalCountries.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<ProposalCountry> findAllProposalCountries() throws ServiceException;

	/**
	 * This method returns all available OpcInstruments for given instrument code.
	 * 
	 * @param instrumentCode instrument code of OpcInstruments to be retrieved.
	 * @return Retrieved List of OpcInstruments.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<OpcInstruments> findByInstrumentCode(String instrumentCode) throws ServiceException;

	/**
	 * This method creates new Cycle entry to DB.
	 * 
	 * @param cycleId new Cycle to be created.
	 * @param forceCreate boolean whether if the cycle entry should be forcefully created in Cycle table.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	Integer createCycleId(Integer cycleId, boolean forceCreate) throws ServiceException;

	/**
	 * This method copies the Cycle Configuration of one cycle to another.
	 * 
	 * @param oldCycleId
	 * @param newCycleId
	 * @param esoformPackageId
	 * 
	 * @return CycleConfiguration in new Cycle.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	CycleConfiguration duplicateCycleConfiguration(Integer oldCycleId, Integer newCycleId,
			Integer esoformPackageId) throws ServiceException;

	/**
	 * This method updates new instrument in new cycle with the one from the old cycle
	 * 
	 * @param oldCycleId
	 * @param newCycleId
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void duplicateOfferedInstruments(Integer oldCycleId, Integer newCycleId) throws ServiceException;

	/**
	 * This method returns offered list for given cycleId.
	 * 
	 * @param cycleId
	 * @return List of Offered.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Offered> findOffered(Integer cycleId) throws ServiceException;

	/**
	 * This method creates a copy of given Offered for the given cycle.
	 * 
	 * @param cycleId
	 * @param offered
	 * @return Duplicated Offered.
	 */
	Offered duplicateOffered(Integer cycleId, Offered offered);

	/**
	 * This method duplicates the referees form a cycle to another
	 * 
	 * @param logonID
	 * @param cycle
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	void duplicateCycleReferees(Integer logonID, Cycle cycle) throws ServiceException;

	/**
	 * This method returns the referees for a given cycle
	 * 
	 * @param cycleId
	 * @return List of Referees
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	List<Referee> findRefereesByCycleId(final Integer cycleId) throws ServiceException;

	/**
	 * Copies the configuration of oldCycleId to newCycleId using esoformPackageId, and returns the
	 * configuration of the new cycle.
	 */
	CycleConfiguration duplicateCycleConfigurationAndEsoform(Integer oldCycleId, Integer newCycleId,
			Integer esoformPackageId) throws ServiceException;

	/**
	 * Returns the OpcPanel with the given id; DAO errors surface as ServiceException.
	 */
	OpcPanel findPanelById(Integer opcPanelId) throws ServiceException;
}
