package org.renvivel.calselectordisk.dal;

import java.sql.Timestamp;
import java.util.List;

import org.renvivel.util.dal.DAOException;

/**
 * Storage of association blocks and of the calibration files linked to each science file.
 */
public abstract interface AssociationBlockDAO 
{
	/**
	 * Loads all the Association Blocks associated with a date range.
	 * @param start the starting date of the range
	 * @param end the ending date of the range
	 * @return a list of {@link ExtendedAssociationBlock} retrieved from the data source
	 * @throws DAOException if something went wrong while retrieving data
	 */
	abstract public List<ExtendedAssociationBlock> getAssociationBlocksByDate(Timestamp start, Timestamp end) throws DAOException;
	
	/**
	 * Loads all the Association Blocks associated with a science file name.
	 * @param scienceFiles the science file name
	 * @return a list of {@link ExtendedAssociationBlock} retrieved from the data source
	 * @throws DAOException if something went wrong while retrieving data
	 */
	abstract public List<ExtendedAssociationBlock> getAssociationBlocksByName(String scienceFiles) throws DAOException;
	
	/**
	 * Persists a {@link ExtendedAssociationBlock}.
	 * @param ab the association block
	 * @throws DAOException if something went wrong while storing data
	 */
	abstract public void insertAssociationBlock(ExtendedAssociationBlock ab) throws DAOException;
	
	/**
	 * Removes all the association blocks from the data source
	 * @throws DAOException if something went wrong while deleting data
	 */
	abstract public void removeAllAssociationBlocks() throws DAOException;
	
	/**
	 * Removes an association block from the data source whose science file has a specified name
	 * @param scienceFileName the science file name
	 * @throws DAOException if something went wrong while deleting data
	 */
	abstract public void removeAssociationBlock(String scienceFileName) throws DAOException;
}
