/*
 * Maps each JDBC result row to a ColumnMetadata, reading column, keyword, table, type, length,
 * scale and precision from fixed column names.
 */
package org.renvivel.calselector.domain;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * JdbcTemplate mapper for Column metadata builder.
 * 
 */
public class ColumnMetadataMapper implements RowMapper {

    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	ColumnMetadata cmd = new ColumnMetadata();
	cmd.setColumn(rs.getString("column_name"));
	cmd.setKeyword(rs.getString("kw_name"));
	// getInt returns 0 for SQL NULL, so absent sizes read as zero.
	cmd.setLength(rs.getInt("column_length"));
	cmd.setScale(rs.getInt("column_scale"));
	cmd.setPrecision(rs.getInt("column_prec"));
	cmd.setTable(rs.getString("table_name"));
	cmd.setType(rs.getString("column_type"));
	return cmd;
    }

}
