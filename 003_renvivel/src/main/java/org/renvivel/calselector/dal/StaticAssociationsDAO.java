package org.renvivel.calselector.dal;

import java.util.Map;
import java.util.Set;

import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.domain.AssociationResult;

/**
 * DAO to manage static associations in the DB.
 * 
 * 
 */

public interface StaticAssociationsDAO {

  // get the raw calibrations associated with the given raw science files
  public AssociationResult rawScience2RawCalib(Set<String> rawFiles) throws DAOException;

  // save associations in the DB
  public void save(Map<String, AssociationInformation> assoc) throws DAOException;

  // delete existing associations and save the given ones
  public void deleteAndSave(Map<String, AssociationInformation> assoc) throws DAOException;

}
