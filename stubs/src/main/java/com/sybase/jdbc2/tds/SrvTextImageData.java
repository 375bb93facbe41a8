/*
 * Stand-in for the Sybase jConnect text/image value (com.sybase.jdbc2.tds.SrvTextImageData), which
 * no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. A text or
 * image column value as a select returns it: text pointer, timestamp, and the data (none here).
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvTextImageData
{
    private final byte[] _textPtr;
    private final byte[] _timestamp;
    private String _tableName;
    private byte[] _data = new byte[0];

    public SrvTextImageData(byte[] textPtr, long created, byte[] timestamp)
    {
        _textPtr = textPtr.clone();
        _timestamp = timestamp.clone();
    }

    public void setTableName(String tableName)
    {
        _tableName = tableName;
    }

    /** Writes the value: text pointer, 8-byte timestamp, data with a 4-byte length. */
    void send(TdsOutputStream out) throws IOException
    {
        out.writeByte(_textPtr.length);
        out.write(_textPtr, 0, _textPtr.length);
        byte[] ts = new byte[8];
        System.arraycopy(_timestamp, 0, ts, 0, Math.min(8, _timestamp.length));
        out.write(ts, 0, 8);
        out.writeInt(_data.length);
        out.write(_data, 0, _data.length);
    }
}
