/*
 * Declares operations on masks and on their links to observation blocks (ObsblkMask). These cover
 * creating masks for an OB, saving, updating and deleting them, looking them up by id, naid or OB
 * id, and asking whether an OB has masks. Every operation declares ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;
import java.util.Map;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsblkMask;

public interface MaskService {
	
	public void createMasks(ObsBlock ob) throws ServiceException;
	public void saveOrUpdate(Mask mask) throws ServiceException;
	public void saveOrUpdate(ObsblkMask obsblkMask) throws ServiceException;
	public Mask findById(Integer obid) throws ServiceException;
	public void delete(Mask mask) throws ServiceException;
	public void delete(ObsblkMask obsblkMask) throws ServiceException;
	public Mask findByNaid(String naid) throws ServiceException;
	public void save(ObsblkMask obsblkMask) throws ServiceException;
	public void save(Mask mask) throws ServiceException; 
	/**
	 * Sets the status of the mask identified by mkId to the given string.
	 */
	public void updateMaskStatus(Integer mkId, String newStatus) throws ServiceException;
	public Map<Integer, Mask> findByObId(Integer obId) throws ServiceException;
	public void createAndSaveMasks(ObsBlock ob) throws ServiceException;
	public boolean isVimosMosOb(ObsBlock ob) throws ServiceException;
	public boolean hasMasks(ObsBlock ob) throws ServiceException;
	/**
	 * Reverse lookup that returns the observation blocks linked to the mask with this id.
	 */
	public List<ObsBlock> findObsBlocksListByMaskId(Integer mkId) throws ServiceException;
	
}
