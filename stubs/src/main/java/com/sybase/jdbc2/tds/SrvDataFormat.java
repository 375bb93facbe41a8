/*
 * Stand-in for the Sybase jConnect server-side column/parameter format
 * (com.sybase.jdbc2.tds.SrvDataFormat), which no registry serves; part of the plain TDS 5.0
 * test-server stand-in of this package. One entry of a ROWFMT, ROWFMT2, PARAMFMT or PARAMFMT2
 * token, and the reading and writing of values in that format.
 */
package com.sybase.jdbc2.tds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class SrvDataFormat extends DataFormat
{
    /** Days from 1900-01-01 (the TDS datetime origin) to 1970-01-01. */
    private static final long DAYS_1900_TO_1970 = 25567;
    private static final long MS_PER_DAY = 86400000L;

    protected int _nameLen;
    protected String _name;
    protected String _catalog;
    protected String _schema;
    protected String _table;
    protected String _column;
    protected int _status;
    protected int _usertype;
    protected int _datatype;
    protected int _length;
    protected int _precision;
    protected int _scale;
    protected int _localeLen;
    protected String _locale;
    protected Object _object;

    protected SrvDataFormat()
    {
    }

    /** Reads one PARAMFMT entry. */
    public SrvDataFormat(TdsInputStream in) throws IOException
    {
        newDataFormat(in, true);
    }

    public SrvDataFormat(String name_, int status_, int usertype_, int datatype_, int length_,
                         int precision_, Object object_)
    {
        setName(name_);
        _status = status_;
        _usertype = usertype_;
        _datatype = datatype_;
        _length = length_;
        _precision = precision_;
        _object = object_;
    }

    public SrvDataFormat(String name_, int status_, int usertype_, int datatype_, Object object_)
    {
        this(name_, status_, usertype_, datatype_, maxLength(datatype_, object_), 0, object_);
    }

    /** The format a value of this Java type is sent in. */
    public static SrvDataFormat forValue(String name, Object value)
    {
        int type = datatypeFor(value);
        return new SrvDataFormat(name, 0x20, 0, type, value);
    }

    protected void setName(String name)
    {
        _name = name;
        _nameLen = name == null ? 0 : name.length();
    }

    public String getName()
    {
        return _name;
    }

    public int getDatatype()
    {
        return _datatype;
    }

    /**
     * Reads a format entry. A parameter entry (param true) carries only a name; a ROWFMT2 entry
     * carries label, catalog, schema, table and column names.
     */
    protected void newDataFormat(TdsInputStream in, boolean param) throws IOException
    {
        _nameLen = in.readUnsignedByte();
        _name = in.readString(_nameLen);
        if (!param)
        {
            _catalog = in.readString(in.readUnsignedByte());
            _schema = in.readString(in.readUnsignedByte());
            _table = in.readString(in.readUnsignedByte());
            _column = in.readString(in.readUnsignedByte());
        }
        readStatus(in);
        _usertype = in.readInt();
        _datatype = in.readUnsignedByte();
        switch (lengthSize(_datatype))
        {
            case 1: _length = in.readUnsignedByte(); break;
            case 4: _length = in.readInt(); break;
            default: _length = fixedLength(_datatype);
        }
        if (_datatype == TEXT || _datatype == IMAGE)
        {
            _table = in.readString(in.readUnsignedShort());
        }
        if (_datatype == DECN || _datatype == NUMN)
        {
            _precision = in.readUnsignedByte();
            _scale = in.readUnsignedByte();
        }
        _localeLen = in.readUnsignedByte();
        _locale = in.readString(_localeLen);
    }

    protected void readStatus(TdsInputStream tdsInputStream_) throws IOException
    {
        _status = tdsInputStream_.readUnsignedByte();
    }

    protected void sendStatus(TdsOutputStream tdsOutputStream_) throws IOException
    {
        tdsOutputStream_.writeByte(_status);
    }

    /** Writes the format entry; param false writes the ROWFMT2 form with its four names. */
    public void sendFormat(TdsOutputStream out, boolean param) throws IOException
    {
        out.writeString(_name, 1);
        if (!param)
        {
            out.writeString(_catalog, 1);
            out.writeString(_schema, 1);
            out.writeString(_table, 1);
            out.writeString(_column, 1);
        }
        sendStatus(out);
        out.writeInt(_usertype);
        out.writeByte(_datatype);
        switch (lengthSize(_datatype))
        {
            case 1: out.writeByte(_length); break;
            case 4: out.writeInt(_length); break;
            default: break;
        }
        if (_datatype == TEXT || _datatype == IMAGE)
        {
            out.writeString(_table, 2);
        }
        if (_datatype == DECN || _datatype == NUMN)
        {
            out.writeByte(_precision);
            out.writeByte(_scale);
        }
        out.writeString(_locale, 1);
    }

    private static int fixedLength(int datatype)
    {
        switch (datatype)
        {
            case INT1: case BIT: return 1;
            case INT2: return 2;
            case INT4: case REAL: return 4;
            default: return 8;
        }
    }

    private static int maxLength(int datatype, Object value)
    {
        switch (datatype)
        {
            case INTN:
                if (value instanceof Byte) return 1;
                if (value instanceof Short) return 2;
                if (value instanceof Long) return 8;
                return 4;
            case FLTN:
                return value instanceof Float ? 4 : 8;
            case BITN:
                return 1;
            case DATETIMN:
                return 8;
            case VARCHAR: case CHAR: case VARBINARY: case BINARY:
                return 255;
            default:
                return lengthSize(datatype) == 4 ? Integer.MAX_VALUE : fixedLength(datatype);
        }
    }

    /** The nullable TDS datatype a Java value is sent as. */
    public static int datatypeFor(Object value)
    {
        if (value instanceof Byte || value instanceof Short || value instanceof Integer
            || value instanceof Long)
            return INTN;
        if (value instanceof Float || value instanceof Double)
            return FLTN;
        if (value instanceof Boolean)
            return BITN;
        if (value instanceof Date || value instanceof Calendar)
            return DATETIMN;
        if (value instanceof SrvTextImageData)
            return IMAGE;
        if (value instanceof Reader)
            return LONGCHAR;
        if (value instanceof String || value == null)
            return (value != null && ((String) value).length() > 255) ? LONGCHAR : VARCHAR;
        if (value instanceof byte[])
            return ((byte[]) value).length > 255 ? LONGBINARY : VARBINARY;
        return LONGBINARY;
    }

    /** Reads one value of this format. */
    public Object readValue(TdsInputStream in) throws IOException
    {
        int len;
        switch (lengthSize(_datatype))
        {
            case 1: len = in.readUnsignedByte(); break;
            case 4: len = in.readInt(); break;
            default: len = fixedLength(_datatype);
        }
        if (len == 0 && lengthSize(_datatype) > 0)
        {
            return null;
        }
        switch (_datatype)
        {
            case INT1: case INT2: case INT4: case INTN:
                if (len == 1) return new Integer(in.readUnsignedByte());
                if (len == 2) return new Integer(in.readShort());
                if (len == 8) return new Long(in.readLong());
                return new Integer(in.readInt());
            case BIT: case BITN:
                return Boolean.valueOf(in.readUnsignedByte() != 0);
            case REAL: case FLT8: case FLTN:
                if (len == 4) return new Float(Float.intBitsToFloat(in.readInt()));
                return new Double(Double.longBitsToDouble(in.readLong()));
            case DATETIME: case DATETIMN:
            {
                long days = in.readInt();
                long ticks = in.readInt() & 0xffffffffL;
                return new Timestamp((days - DAYS_1900_TO_1970) * MS_PER_DAY + ticks * 10 / 3);
            }
            case CHAR: case VARCHAR: case LONGCHAR: case TEXT:
                return in.readString(len);
            case DECN: case NUMN:
            {
                int sign = in.readUnsignedByte();
                byte[] mag = new byte[len - 1];
                in.readFully(mag);
                BigInteger bi = new BigInteger(1, mag);
                return new BigDecimal(sign == 0 ? bi : bi.negate(), _scale);
            }
            case BINARY: case VARBINARY: case LONGBINARY: case IMAGE:
            {
                byte[] b = new byte[len];
                in.readFully(b);
                return fromBytes(b);
            }
            default:
                throw new IOException("datatype not handled: " + getDataTypeString(_datatype));
        }
    }

    /** Java objects travel serialized; other bytes stay bytes. */
    private static Object fromBytes(byte[] b) throws IOException
    {
        if (b.length < 2 || (b[0] & 0xff) != 0xAC || (b[1] & 0xff) != 0xED)
        {
            return b;
        }
        try
        {
            return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        }
        catch (ClassNotFoundException e)
        {
            return b;
        }
    }

    /** Writes one value in this format. */
    public void sendValue(TdsOutputStream out, Object value) throws IOException
    {
        int lenSize = lengthSize(_datatype);
        if (value == null)
        {
            if (lenSize == 1) out.writeByte(0);
            else if (lenSize == 4) out.writeInt(0);
            else throw new IOException("null sent in a not-null datatype " + getDataTypeString(_datatype));
            return;
        }
        switch (_datatype)
        {
            case INTN: case INT1: case INT2: case INT4:
            {
                long v = ((Number) value).longValue();
                if (lenSize == 1) out.writeByte(_length);
                if (_length == 1) out.writeByte((int) v);
                else if (_length == 2) out.writeShort((int) v);
                else if (_length == 8) out.writeLong(v);
                else out.writeInt((int) v);
                return;
            }
            case BITN: case BIT:
                if (lenSize == 1) out.writeByte(1);
                out.writeByte(((Boolean) value).booleanValue() ? 1 : 0);
                return;
            case FLTN: case REAL: case FLT8:
                if (lenSize == 1) out.writeByte(_length);
                if (_length == 4) out.writeInt(Float.floatToIntBits(((Number) value).floatValue()));
                else out.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
                return;
            case DATETIMN: case DATETIME:
            {
                long ms = (value instanceof Calendar) ? ((Calendar) value).getTimeInMillis()
                                                      : ((Date) value).getTime();
                long days = Math.floorDiv(ms, MS_PER_DAY);
                long msOfDay = ms - days * MS_PER_DAY;
                if (lenSize == 1) out.writeByte(8);
                out.writeInt((int) (days + DAYS_1900_TO_1970));
                out.writeInt((int) (msOfDay * 3 / 10));
                return;
            }
            case IMAGE: case TEXT:
                ((SrvTextImageData) value).send(out);
                return;
            default:
                break;
        }
        byte[] b = toBytes(out, value);
        if (lenSize == 1)
        {
            if (b.length > 255)
            {
                throw new IOException("value of " + b.length + " bytes too long for " + getDataTypeString(_datatype));
            }
            out.writeByte(b.length);
        }
        else
        {
            out.writeInt(b.length);
        }
        out.write(b, 0, b.length);
    }

    private static byte[] toBytes(TdsOutputStream out, Object value) throws IOException
    {
        if (value instanceof byte[])
        {
            return (byte[]) value;
        }
        if (value instanceof Reader)
        {
            StringBuffer sb = new StringBuffer();
            char[] cb = new char[1024];
            int n;
            while ((n = ((Reader) value).read(cb)) != -1)
                sb.append(cb, 0, n);
            return out.getBytes(sb.toString());
        }
        if (value instanceof InputStream)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = ((InputStream) value).read(buf)) != -1)
                baos.write(buf, 0, n);
            return baos.toByteArray();
        }
        if (value instanceof String)
        {
            return out.getBytes((String) value);
        }
        if (value instanceof Serializable)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            oos.close();
            return baos.toByteArray();
        }
        return out.getBytes(value.toString());
    }
}
