/*
 * Looks up, for an instrument, which IS table holds its raw or product metadata and which columns
 * and keywords that table carries, through the JdbcTemplate given at construction. Name lookups
 * read one table name from the schema's safiq_tables and put the schema and ".." in front of it;
 * the public variants also add the "_public" suffix. Column lookups map each calselector_columns
 * row with ColumnMetadataMapper and then append a fixed dp_id column. Every DataAccessException is
 * rethrown as a DAOException.
 */
package org.renvivel.calselector.dal;

import java.util.List;

import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.calselector.domain.ColumnMetadataMapper;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class ColumnMetadataDAOImpl implements ColumnMetadataDAO {

  /* DB related definitions */
  public static final String PUBLIC_TABLE_PREFIX = "";

  public static final String PUBLIC_TABLE_SUFFIX = "_public";

  /* Raw files database definitions */
  public static final String RAW_TABLES_SCHEMA = "obs_metadata";
  public static final String PRODUCTS_TABLES_SCHEMA = "phase3_metadata";

  /* Tag the table fields in full to avoid any ambiguities */
  public static final String RAW_TABLES_TABLE = RAW_TABLES_SCHEMA + "..safiq_tables";
  public static final String PRODUCTS_TABLES_TABLE = PRODUCTS_TABLES_SCHEMA + "..safiq_tables";

  public static final String TABLE_FIELD = "table_name";
  public static final String DP_PREFIX_FIELD = "dp_prefix";
  public static final String PRODUCTS_PREFIX = "M.";

  public static final String RAW_COLUMNS_TABLE = RAW_TABLES_SCHEMA + "..calselector_columns";
  public static final String PRODUCTS_COLUMNS_TABLE = PRODUCTS_TABLES_SCHEMA + "..calselector_columns";

  public static final String PREFIX_INSTRU_TABLE = "observations..olas_ins";

  public static final String KW_NAME_FIELD = "kw_name";

  /* Queries */
  private static final String getISTRawNameQuery = "SELECT " + TABLE_FIELD + " FROM " + RAW_TABLES_TABLE + " WHERE "
      + DP_PREFIX_FIELD + " = ?";

  /**
   * The SQL '+' joins 'M.' to ins_name, so the row matched is the one whose dp_prefix is 'M.'
   * followed by the ins_name of the given olas_id.
   */
  private static final String getISTProductNameQuery = "SELECT " + TABLE_FIELD + " FROM " + PRODUCTS_TABLES_TABLE
      + " JOIN " + PREFIX_INSTRU_TABLE + " ON " + DP_PREFIX_FIELD + " = " + "'" + PRODUCTS_PREFIX + "' + "
      + "ins_name WHERE olas_id = ?";
  private static final String getISTRawColumnMetadataQuery = "SELECT * FROM " + RAW_COLUMNS_TABLE + " WHERE "
      + DP_PREFIX_FIELD + "= ? AND " + KW_NAME_FIELD + " != " + " null";
  private static final String getISTProductColumnMetadataQuery = "SELECT * FROM " + PRODUCTS_COLUMNS_TABLE
      + " WHERE " + DP_PREFIX_FIELD + "= ? AND " + KW_NAME_FIELD + " != " + " null";

  /**
   * One shared instance is appended to every list returned by the two column-metadata methods, so
   * changing it through one list changes it for all callers.
   */
  private static final ColumnMetadata dpIdMetadata = new ColumnMetadata();
  static {
    dpIdMetadata.setColumn("dp_id");
    dpIdMetadata.setKeyword("ARCFILE");
    dpIdMetadata.setType("varchar");
  }

  private JdbcTemplate jdbcTemplate;

  /**
   * @param jdbcTemplate
   */
  public ColumnMetadataDAOImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  /**
   * Returns the raw IS table name for the given instrument
   */
  @Override
  public String getISTRawName(String instrument) throws DAOException {
    try {
      // queryForObject needs exactly one row: zero rows raise the empty-result exception below,
      // and two or more raise another DataAccessException that gets the generic wrap.
      return RAW_TABLES_SCHEMA + ".." + jdbcTemplate.queryForObject(getISTRawNameQuery, new Object[] { instrument },
          String.class);
    } catch (EmptyResultDataAccessException e) {
      // Caught before DataAccessException, its subclass, so that a missing table gets its own
      // message naming the instrument.
      throw new DAOException("Cannot find a suitable raw IST for instrument \"" + instrument + "\"");
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Returns the product IS table name for the given instrument
   */
  @Override
  public String getISTProductName(String instrument) throws DAOException {
    try {
      // The instrument argument is bound to olas_id here, not to dp_prefix as in the raw lookup.
      Object obj = jdbcTemplate.queryForObject(getISTProductNameQuery, new Object[] { instrument }, String.class);
      return PRODUCTS_TABLES_SCHEMA + ".." + obj;
    } catch (EmptyResultDataAccessException e) {
      throw new DAOException("Cannot find a suitable product IST for instrument \"" + instrument + "\"");
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Returns the public raw IS table name for the given instrument
   */
  @Override
  public String getPublicISTRawName(String instrument) throws DAOException {
    try {
      String table = (String) jdbcTemplate.queryForObject(getISTRawNameQuery, new Object[] { instrument }, String.class);
      // With the empty prefix, a returned table name T gives obs_metadata..T_public.
      return RAW_TABLES_SCHEMA + ".." + PUBLIC_TABLE_PREFIX + table + PUBLIC_TABLE_SUFFIX;
    } catch (EmptyResultDataAccessException e) {
      throw new DAOException("Cannot find a suitable public raw IST for instrument \"" + instrument + "\"");
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  /**
   * Returns the public product IS table name for the given instrument
   */
  @Override
  public String getPublicISTProductName(String instrument) throws DAOException {
    try {
      // Reuses the product query, so a returned table name T becomes phase3_metadata..T_public.
      String table = (String) jdbcTemplate.queryForObject(getISTProductNameQuery, new Object[] { instrument }, String.class);
      return PRODUCTS_TABLES_SCHEMA + ".." + PUBLIC_TABLE_PREFIX + table + PUBLIC_TABLE_SUFFIX;
    } catch (EmptyResultDataAccessException e) {
      throw new DAOException("Cannot find a suitable public product IST for instrument \"" + instrument + "\"");
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  @Override
  public List<ColumnMetadata> getISTRawColumnMetadata(String instrument) throws DAOException {
    try {
      // Raw column rows are selected with dp_prefix equal to the instrument exactly as given.
      List<ColumnMetadata> metadata = jdbcTemplate.query(getISTRawColumnMetadataQuery,
          new Object[] { instrument }, new ColumnMetadataMapper());

      // Always add a column for the Data Product ID
      metadata.add(dpIdMetadata);

      // The list therefore always has at least one entry, the dp_id column, even when no row
      // matches.
      return metadata;
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }

  @Override
  public List<ColumnMetadata> getISTProductColumnMetadata(String instrument) throws DAOException {
    try {
      // Product column rows use dp_prefix 'M.' plus the instrument, the same prefix form the
      // product name query builds; for example, instrument X is looked up as 'M.X'.
      List<ColumnMetadata> metadata = jdbcTemplate.query(getISTProductColumnMetadataQuery,
          new Object[] { PRODUCTS_PREFIX + instrument }, new ColumnMetadataMapper());

      // Always add a column for the Data Product ID
      metadata.add(dpIdMetadata);

      return metadata;
    } catch (DataAccessException e) {
      throw new DAOException(e);
    }
  }
}
