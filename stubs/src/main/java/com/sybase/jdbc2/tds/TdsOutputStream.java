/*
 * Stand-in for the Sybase jConnect TDS output stream (com.sybase.jdbc2.tds.TdsOutputStream), which
 * no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Collects the
 * tokens of a reply in the byte order the client chose at login.
 */
package com.sybase.jdbc2.tds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TdsOutputStream extends OutputStream
{
    private final ByteArrayOutputStream _out = new ByteArrayOutputStream();
    private final boolean _bigEndian;
    private final String _charset;

    public TdsOutputStream(boolean bigEndian, String charset)
    {
        _bigEndian = bigEndian;
        _charset = charset;
    }

    /** An empty stream in the byte order and character set of other. */
    public TdsOutputStream(TdsOutputStream other)
    {
        this(other._bigEndian, other._charset);
    }

    public void write(int b)
    {
        _out.write(b);
    }

    public void write(byte[] b, int off, int len)
    {
        _out.write(b, off, len);
    }

    public void writeByte(int b)
    {
        _out.write(b);
    }

    private void writeBytes(long v, int n)
    {
        for (int i = 0; i < n; i++)
        {
            int shift = _bigEndian ? 8 * (n - 1 - i) : 8 * i;
            _out.write((int) (v >>> shift) & 0xff);
        }
    }

    public void writeShort(int v)
    {
        writeBytes(v, 2);
    }

    public void writeInt(int v)
    {
        writeBytes(v, 4);
    }

    public void writeLong(long v)
    {
        writeBytes(v, 8);
    }

    public byte[] getBytes(String s) throws IOException
    {
        return s == null ? new byte[0] : s.getBytes(_charset);
    }

    /** Writes s with its length in front, in a field of lenSize bytes. */
    public void writeString(String s, int lenSize) throws IOException
    {
        byte[] b = getBytes(s);
        writeBytes(b.length, lenSize);
        write(b, 0, b.length);
    }

    public int size()
    {
        return _out.size();
    }

    public byte[] toByteArray()
    {
        return _out.toByteArray();
    }

    public void reset()
    {
        _out.reset();
    }
}
