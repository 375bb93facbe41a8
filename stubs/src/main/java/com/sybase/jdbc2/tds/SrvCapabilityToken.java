/*
 * Stand-in for the Sybase jConnect capability token (com.sybase.jdbc2.tds.SrvCapabilityToken),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. The
 * request and response capability bit sets a client sends at login; bit n is bit n%8 of the
 * n/8-th byte counted from the end.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;
import java.util.BitSet;

public class SrvCapabilityToken extends Token
{
    public BitSet _reqCaps = new BitSet();
    public BitSet _respCaps = new BitSet();
    private int _reqLen = 14;
    private int _respLen = 14;

    public SrvCapabilityToken()
    {
    }

    /** Reads the token body (after its code). */
    public SrvCapabilityToken(TdsInputStream in) throws IOException
    {
        int len = in.readUnsignedShort();
        while (len > 0)
        {
            int type = in.readUnsignedByte();
            int n = in.readUnsignedByte();
            byte[] b = new byte[n];
            in.readFully(b);
            len -= 2 + n;
            if (type == 1)
            {
                _reqCaps = toBits(b);
                _reqLen = n;
            }
            else if (type == 2)
            {
                _respCaps = toBits(b);
                _respLen = n;
            }
        }
    }

    public SrvCapabilityToken copy()
    {
        SrvCapabilityToken c = new SrvCapabilityToken();
        c._reqCaps = (BitSet) _reqCaps.clone();
        c._respCaps = (BitSet) _respCaps.clone();
        c._reqLen = _reqLen;
        c._respLen = _respLen;
        return c;
    }

    private static BitSet toBits(byte[] b)
    {
        BitSet bits = new BitSet();
        for (int i = 0; i < b.length * 8; i++)
        {
            if ((b[b.length - 1 - i / 8] & (1 << (i % 8))) != 0)
                bits.set(i);
        }
        return bits;
    }

    private static byte[] toBytes(BitSet bits, int len)
    {
        byte[] b = new byte[Math.max(len, (bits.length() + 7) / 8)];
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
        {
            b[b.length - 1 - i / 8] |= (byte) (1 << (i % 8));
        }
        return b;
    }

    public void send(TdsOutputStream out) throws IOException
    {
        byte[] req = toBytes(_reqCaps, _reqLen);
        byte[] resp = toBytes(_respCaps, _respLen);
        out.writeByte(CAPABILITY);
        out.writeShort(4 + req.length + resp.length);
        out.writeByte(1);
        out.writeByte(req.length);
        out.write(req, 0, req.length);
        out.writeByte(2);
        out.writeByte(resp.length);
        out.write(resp, 0, resp.length);
    }

    public String toString()
    {
        return "Request capabilities: " + _reqCaps + "\nResponse capabilities: " + _respCaps;
    }
}
