/*
 * Stand-in for the Sybase jConnect RPC token (com.sybase.jdbc2.tds.SrvDbrpcToken), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. A DBRPC token:
 * the procedure name, and whether its parameters came with a PARAMFMT2 (wide) format.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvDbrpcToken
{
    private final String _name;
    private final int _options;
    private boolean _widetableParams = false;

    /** Reads the token body (after its code). */
    public SrvDbrpcToken(TdsInputStream in) throws IOException
    {
        in.readUnsignedShort();
        _name = in.readString(in.readUnsignedByte());
        _options = in.readUnsignedShort();
    }

    public String getName()
    {
        return _name;
    }

    /** True when parameter formats and values follow the token. */
    public boolean hasParams()
    {
        return (_options & 0x02) != 0;
    }

    void setWidetableParams(boolean wide)
    {
        _widetableParams = wide;
    }

    public boolean includesWidetableParams()
    {
        return _widetableParams;
    }
}
