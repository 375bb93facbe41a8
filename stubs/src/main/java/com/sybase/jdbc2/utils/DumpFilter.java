/*
 * Stand-in for the Sybase jConnect dump filter (com.sybase.jdbc2.utils.DumpFilter), which no
 * registry serves. Written from its callers: it says which detail levels a dump shows and hands
 * out the DumpInfo the dump is written into.
 */
package com.sybase.jdbc2.utils;

import java.util.BitSet;

public class DumpFilter
{
    private final BitSet _details = new BitSet();

    /** A filter showing the given detail levels. */
    public DumpFilter(int[] details)
    {
        for (int i = 0; i < details.length; i++)
        {
            _details.set(details[i]);
        }
    }

    public boolean includesDetail(int detail)
    {
        return _details.get(detail);
    }

    public DumpInfo getDumpInfo()
    {
        return new DumpInfo();
    }
}
