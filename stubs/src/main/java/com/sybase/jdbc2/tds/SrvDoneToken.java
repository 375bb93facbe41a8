/*
 * Part of the plain TDS 5.0 test-server stand-in of this package (stand-in for Sybase jConnect's
 * server classes, which no registry serves): a DONE or DONEPROC token that ends a result or reply.
 */
package com.sybase.jdbc2.tds;

public class SrvDoneToken extends Token
{
    public static final int MORE = 0x01;
    public static final int ERROR = 0x02;
    public static final int COUNT = 0x10;
    public static final int ATTN = 0x20;

    private final int _status;
    private final int _count;
    private final boolean _inProc;

    public SrvDoneToken(int status, int count, boolean inProc)
    {
        _status = status;
        _count = count;
        _inProc = inProc;
    }

    /** True when no more tokens of this reply follow. */
    public boolean isFinal()
    {
        return (_status & MORE) == 0;
    }

    public void send(TdsOutputStream out)
    {
        out.writeByte(_inProc ? DONEPROC : DONE);
        out.writeShort(_status);
        out.writeShort(0);
        out.writeInt(_count < 0 ? 0 : _count);
    }
}
