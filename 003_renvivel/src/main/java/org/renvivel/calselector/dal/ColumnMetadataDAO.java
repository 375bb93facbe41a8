package org.renvivel.calselector.dal;

import java.util.List;

import org.renvivel.calselector.domain.ColumnMetadata;

/**
 * Table names come back schema-qualified and ready to put into SQL; an instrument with no match
 * raises DAOException rather than returning null.
 */
public interface ColumnMetadataDAO {

  /**
   * @param instr
   * @return the name of the raw IS Table matching the given instrument keyword
   * @throws DAOException
   */
  public abstract String getISTRawName(String instr) throws DAOException;

  /**
   * @param instr
   * @return the name of the product IS Table matching the given instrument keyword
   * @throws DAOException
   */
  public abstract String getISTProductName(String instr) throws DAOException;

  /**
   * @param instr
   * @return the name of the public raw IS Table matching the given instrument keyword
   * @throws DAOException
   */
  public abstract String getPublicISTRawName(String instr) throws DAOException;

  /**
   * @param instr
   * @return the name of the public product IS Table matching the given instrument keyword
   * @throws DAOException
   */
  public abstract String getPublicISTProductName(String instr) throws DAOException;

  /**
   * @param instr
   * @return the metadata for the given instrument (raw)
   * @throws DAOException
   */
  public abstract List<ColumnMetadata> getISTRawColumnMetadata(String instr) throws DAOException;

  /**
   * @param instr
   * @return the metadata for the given instrument (product)
   * @throws DAOException
   */
  public abstract List<ColumnMetadata> getISTProductColumnMetadata(String instr) throws DAOException;

}
