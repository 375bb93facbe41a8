/*
 * Stand-in for the Sybase jConnect wide row-format entry (com.sybase.jdbc2.tds.SrvRowDataFormat2),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. One
 * column of a ROWFMT2 token: label, catalog, schema, table and column names, 4-byte status.
 */
package com.sybase.jdbc2.tds;

public class SrvRowDataFormat2 extends SrvParamDataFormat2
{
    public SrvRowDataFormat2(String label, String catalog, String schema, String table, String column,
                             int datatype, int status, int length, int precision, int scale,
                             String locale)
    {
        setName(label);
        _catalog = catalog;
        _schema = schema;
        _table = table;
        _column = column;
        _datatype = datatype;
        _status = status;
        _length = length;
        _precision = precision;
        _scale = scale;
        _locale = locale;
        _localeLen = locale == null ? 0 : locale.length();
    }
}
