/*
 * Stand-in for the Sybase jConnect row-format token (com.sybase.jdbc2.tds.SrvRowFormatToken), which
 * no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. A ROWFMT
 * token: the formats of the columns of the rows that follow.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SrvRowFormatToken extends Token
{
    protected final List _formats = new ArrayList();

    public void addFormat(SrvDataFormat format)
    {
        _formats.add(format);
    }

    public int getColumnCount()
    {
        return _formats.size();
    }

    public SrvDataFormat getFormat(int i)
    {
        return (SrvDataFormat) _formats.get(i);
    }

    public void send(TdsOutputStream out) throws IOException
    {
        TdsOutputStream body = new TdsOutputStream(out);
        body.writeShort(_formats.size());
        for (int i = 0; i < _formats.size(); i++)
        {
            getFormat(i).sendFormat(body, true);
        }
        sendWithLength(out, ROWFMT, body, 2);
    }

    /** Writes one ROW token with the values of row in these formats. */
    public void sendRow(TdsOutputStream out, Object[] row) throws IOException
    {
        out.writeByte(ROW);
        for (int i = 0; i < _formats.size(); i++)
        {
            getFormat(i).sendValue(out, row[i]);
        }
    }
}
