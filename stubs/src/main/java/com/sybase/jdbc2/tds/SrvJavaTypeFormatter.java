/*
 * Stand-in for the Sybase jConnect Java-type formatter (com.sybase.jdbc2.tds.SrvJavaTypeFormatter),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Adds
 * to a row format the column format that fits a Java value.
 */
package com.sybase.jdbc2.tds;

public class SrvJavaTypeFormatter
{
    private final SrvRowFormatToken _format;
    private final SrvCapabilityToken _caps;

    public SrvJavaTypeFormatter(SrvRowFormatToken format, SrvCapabilityToken caps)
    {
        _format = format;
        _caps = caps;
    }

    public void addFormat(Object value, String label, String catalog, String schema, String table,
                          String column, int status, int usertype)
    {
        SrvDataFormat f = SrvDataFormat.forValue(label, value);
        f._catalog = catalog;
        f._schema = schema;
        f._table = table;
        f._column = column;
        f._status = status;
        f._usertype = usertype;
        _format.addFormat(f);
    }
}
