/*
 * Stand-in for the Sybase jConnect dump record (com.sybase.jdbc2.utils.DumpInfo), which no
 * registry serves. Written from its callers: a list of "name (size bytes): value" lines.
 */
package com.sybase.jdbc2.utils;

public class DumpInfo
{
    private final StringBuffer _lines = new StringBuffer();

    private void add(String name, int size, String value)
    {
        _lines.append(name).append(" (").append(size).append("): ").append(value).append('\n');
    }

    public void addInt(String name, int size, int value)
    {
        add(name, size, String.valueOf(value));
    }

    public void addText(String name, int size, String value)
    {
        add(name, size, value);
    }

    public void addHex(String name, int size, int value)
    {
        add(name, size, "0x" + Integer.toHexString(value));
    }

    public void addInfo(String name, int size, String value)
    {
        add(name, size, value);
    }

    /**
     * Adds the names of the bits set in value: bitNames[i + 1] names bit i, bitNames[0] is
     * written for a set bit that has no name.
     */
    public void addBitfield(String name, int size, int value, String[] bitNames)
    {
        StringBuffer sb = new StringBuffer("0x" + Integer.toHexString(value));
        for (int i = 0; i < 32; i++)
        {
            if ((value & (1 << i)) != 0)
            {
                sb.append(' ').append(i + 1 < bitNames.length ? bitNames[i + 1] : bitNames[0]);
            }
        }
        add(name, size, sb.toString());
    }

    public String toString()
    {
        return _lines.toString();
    }
}
