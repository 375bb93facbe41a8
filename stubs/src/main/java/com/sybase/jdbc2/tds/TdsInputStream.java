/*
 * Stand-in for the Sybase jConnect TDS input stream (com.sybase.jdbc2.tds.TdsInputStream), which
 * no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Reads the
 * body of one TDS message in the byte order the client chose at login.
 */
package com.sybase.jdbc2.tds;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TdsInputStream extends InputStream
{
    private final ByteArrayInputStream _in;
    private final boolean _bigEndian;
    private final String _charset;

    public TdsInputStream(byte[] body, boolean bigEndian, String charset)
    {
        _in = new ByteArrayInputStream(body);
        _bigEndian = bigEndian;
        _charset = charset;
    }

    public int read()
    {
        return _in.read();
    }

    public int read(byte[] b, int off, int len)
    {
        return _in.read(b, off, len);
    }

    public int available()
    {
        return _in.available();
    }

    public String getCharset()
    {
        return _charset;
    }

    public int readUnsignedByte() throws IOException
    {
        int b = _in.read();
        if (b < 0)
        {
            throw new EOFException("TDS message ends too early");
        }
        return b;
    }

    public void readFully(byte[] b) throws IOException
    {
        if (_in.read(b, 0, b.length) < b.length && b.length > 0)
        {
            throw new EOFException("TDS message ends too early");
        }
    }

    private long readBytes(int n) throws IOException
    {
        long v = 0;
        for (int i = 0; i < n; i++)
        {
            long b = readUnsignedByte();
            v = _bigEndian ? (v << 8) | b : v | (b << (8 * i));
        }
        return v;
    }

    public int readUnsignedShort() throws IOException
    {
        return (int) readBytes(2);
    }

    public short readShort() throws IOException
    {
        return (short) readBytes(2);
    }

    public int readInt() throws IOException
    {
        return (int) readBytes(4);
    }

    public long readLong() throws IOException
    {
        return readBytes(8);
    }

    /** Reads len bytes as text in the client's character set. */
    public String readString(int len) throws IOException
    {
        byte[] b = new byte[len];
        readFully(b);
        return new String(b, _charset);
    }
}
