/*
 * Declares the calibration-association service: look up associations for raw science ids one at a
 * time or in batch, fetch night logs, and store associations.
 */
package org.renvivel.calselector.service;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.renvivel.calselector.domain.AssociationInformation;

public interface CalSelectorService {
	/**
	 * Chooses between stored static associations, rule evaluation, or stored associations with
	 * rule evaluation for the ids left over.
	 */
	public enum AssociationMode {
		STATIC_ONLY,
		DYNAMIC_ONLY,
		STATIC_THEN_DYNAMIC
	}
	AssociationInformation rawScience2RawCalib(String dpId) throws ServiceException;
	Map<String, AssociationInformation> rawScience2RawCalib(SortedSet<String> dpIds) throws ServiceException;
	Map<String, String> getNightLogs(Set<String> dpIds) throws ServiceException;
	void storeAssociations(Map<String, AssociationInformation> infos) throws ServiceException;
}
