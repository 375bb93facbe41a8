/*
 * Stand-in for the Sybase jConnect TDS token base (com.sybase.jdbc2.tds.Token), which no registry
 * serves; part of the plain TDS 5.0 test-server stand-in of this package. A token is written into
 * a reply with its TDS token code first.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public abstract class Token
{
    public static final int LANGUAGE = 0x21;
    public static final int PARAMFMT2 = 0x20;
    public static final int ROWFMT2 = 0x61;
    public static final int LOGOUT = 0x71;
    public static final int RETURNSTATUS = 0x79;
    public static final int EVENTNOTICE = 0xA2;
    public static final int LOGINACK = 0xAD;
    public static final int ROW = 0xD1;
    public static final int PARAMS = 0xD7;
    public static final int CAPABILITY = 0xE2;
    public static final int EED = 0xE5;
    public static final int DBRPC = 0xE6;
    public static final int PARAMFMT = 0xEC;
    public static final int ROWFMT = 0xEE;
    public static final int DONE = 0xFD;
    public static final int DONEPROC = 0xFE;

    /** Writes the token, code first, into a reply. */
    public abstract void send(TdsOutputStream out) throws IOException;

    /** Hands on a failure met while reading a token from the client. */
    public static void readSQE(IOException e) throws IOException
    {
        IOException ioe = new IOException("error reading a TDS token: " + e.getMessage());
        ioe.initCause(e);
        throw ioe;
    }

    /** Writes the body collected in body with a length field of lenSize bytes in front. */
    static void sendWithLength(TdsOutputStream out, int code, TdsOutputStream body, int lenSize)
    {
        out.writeByte(code);
        if (lenSize == 2)
        {
            out.writeShort(body.size());
        }
        else
        {
            out.writeInt(body.size());
        }
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
    }
}
