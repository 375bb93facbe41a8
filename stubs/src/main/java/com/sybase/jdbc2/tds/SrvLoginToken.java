/*
 * Stand-in for the Sybase jConnect login record (com.sybase.jdbc2.tds.SrvLoginToken), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Reads the fixed
 * TDS 5.0 login record: each name in a 30-byte field followed by its length byte.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvLoginToken
{
    /** Length of the fixed login record; a CAPABILITY token may follow it. */
    public static final int RECORD_LENGTH = 568;

    private final String _host;
    private final String _user;
    private final String _password;
    private final String _appname;
    private final String _charset;
    private final int _blocksize;
    private final boolean _bigEndian;

    public SrvLoginToken(byte[] rec) throws IOException
    {
        if (rec.length < RECORD_LENGTH)
        {
            throw new IOException("login record of " + rec.length + " bytes, " + RECORD_LENGTH + " expected");
        }
        _host = field(rec, 0, 30);
        _user = field(rec, 31, 30);
        _password = field(rec, 62, 30);
        // byte 124 tells the byte order of 2-byte integers: 2 is most significant byte first
        _bigEndian = rec[124] == 2;
        _appname = field(rec, 140, 30);
        String cs = field(rec, 525, 30);
        _charset = cs.length() == 0 ? "iso_1" : cs;
        String bs = field(rec, 557, 6).trim();
        _blocksize = bs.length() == 0 ? 512 : Integer.parseInt(bs);
    }

    private static String field(byte[] rec, int off, int size) throws IOException
    {
        int len = Math.min(rec[off + size] & 0xff, size);
        return new String(rec, off, len, "ISO-8859-1");
    }

    public String getHost() { return _host; }
    public String getUser() { return _user; }
    public String getPassword() { return _password; }
    public String getAppname() { return _appname; }
    public String getCharset() { return _charset; }
    public int getBlocksize() { return _blocksize; }
    public boolean isBigEndian() { return _bigEndian; }
}
