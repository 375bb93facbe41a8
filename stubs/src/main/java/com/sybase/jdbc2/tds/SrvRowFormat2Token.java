/*
 * Stand-in for the Sybase jConnect wide row-format token (com.sybase.jdbc2.tds.SrvRowFormat2Token),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. A
 * ROWFMT2 token, whose columns also name their catalog, schema, table and column.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvRowFormat2Token extends SrvRowFormatToken
{
    public void send(TdsOutputStream out) throws IOException
    {
        TdsOutputStream body = new TdsOutputStream(out);
        body.writeShort(_formats.size());
        for (int i = 0; i < _formats.size(); i++)
        {
            getFormat(i).sendFormat(body, false);
        }
        sendWithLength(out, ROWFMT2, body, 4);
    }
}
