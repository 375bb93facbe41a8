/*
 * Stand-in for the Sybase jConnect data-format base (com.sybase.jdbc2.tds.DataFormat), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Holds the TDS
 * datatype codes this stand-in reads and writes, their names and the size of their length field.
 */
package com.sybase.jdbc2.tds;

public abstract class DataFormat
{
    public static final int IMAGE = 0x22;
    public static final int TEXT = 0x23;
    public static final int VARBINARY = 0x25;
    public static final int INTN = 0x26;
    public static final int VARCHAR = 0x27;
    public static final int BINARY = 0x2D;
    public static final int CHAR = 0x2F;
    public static final int INT1 = 0x30;
    public static final int BIT = 0x32;
    public static final int INT2 = 0x34;
    public static final int INT4 = 0x38;
    public static final int REAL = 0x3B;
    public static final int DATETIME = 0x3D;
    public static final int FLT8 = 0x3E;
    public static final int BITN = 0x68;
    public static final int DECN = 0x6A;
    public static final int NUMN = 0x6C;
    public static final int FLTN = 0x6D;
    public static final int DATETIMN = 0x6F;
    public static final int LONGCHAR = 0xAF;
    public static final int LONGBINARY = 0xE1;

    public static String getDataTypeString(int datatype)
    {
        switch (datatype)
        {
            case IMAGE: return "IMAGE";
            case TEXT: return "TEXT";
            case VARBINARY: return "VARBINARY";
            case INTN: return "INTN";
            case VARCHAR: return "VARCHAR";
            case BINARY: return "BINARY";
            case CHAR: return "CHAR";
            case INT1: return "INT1";
            case BIT: return "BIT";
            case INT2: return "INT2";
            case INT4: return "INT4";
            case REAL: return "REAL";
            case DATETIME: return "DATETIME";
            case FLT8: return "FLT8";
            case BITN: return "BITN";
            case DECN: return "DECN";
            case NUMN: return "NUMN";
            case FLTN: return "FLTN";
            case DATETIMN: return "DATETIMN";
            case LONGCHAR: return "LONGCHAR";
            case LONGBINARY: return "LONGBINARY";
            default: return "unknown datatype 0x" + Integer.toHexString(datatype);
        }
    }

    /** Size in bytes of the length field that a format and a value of this datatype carry. */
    public static int lengthSize(int datatype)
    {
        switch (datatype)
        {
            case INT1: case BIT: case INT2: case INT4: case REAL: case DATETIME: case FLT8:
                return 0;
            case IMAGE: case TEXT: case LONGCHAR: case LONGBINARY:
                return 4;
            default:
                return 1;
        }
    }
}
