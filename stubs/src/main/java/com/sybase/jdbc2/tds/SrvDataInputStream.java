/*
 * Stand-in for the Sybase jConnect bulk data stream (com.sybase.jdbc2.tds.SrvDataInputStream),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. The
 * data of one bulk (writetext) message, with the client's character set.
 */
package com.sybase.jdbc2.tds;

import java.io.ByteArrayInputStream;

public class SrvDataInputStream extends ByteArrayInputStream
{
    private final String _charset;

    public SrvDataInputStream(byte[] data, String charset)
    {
        super(data);
        _charset = charset;
    }

    public String getCharset()
    {
        return _charset;
    }
}
