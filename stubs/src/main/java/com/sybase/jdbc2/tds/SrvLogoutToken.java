/*
 * Stand-in for the Sybase jConnect logout token (com.sybase.jdbc2.tds.SrvLogoutToken), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvLogoutToken
{
    private final int _options;

    /** Reads the token body (after its code). */
    public SrvLogoutToken(TdsInputStream in) throws IOException
    {
        _options = in.readUnsignedByte();
    }

    public int getOptions()
    {
        return _options;
    }
}
