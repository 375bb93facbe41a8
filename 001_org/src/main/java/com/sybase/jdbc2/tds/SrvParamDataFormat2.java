package com.sybase.jdbc2.tds;

import com.sybase.jdbc2.utils.DumpFilter;
import com.sybase.jdbc2.utils.DumpInfo;

import java.io.IOException;

/**
 * This class extends the SrvDataFormat class to implement
 * the ability to read the additional fields in a TDS 5.0 ParamFmt2
 * token. These fields are Status, UserType, DataType, Precision,
 * Scale and Locale. This class also implements the abilty to
 * write these fields when using TDS 5.0.
 */

public class SrvParamDataFormat2 extends SrvDataFormat {
    /**
     * Contructs an empty SrvParamDataFormat2 object.
     */
    protected SrvParamDataFormat2() {

    }

    /**
     * Constructs a SrvParamDataFormat2 object based upon a
     * paramfmt2 stream.
     *
     * @param tdsInputStream_ Connection to the server.
     * @exception IOException Communications failure.
     */

    public SrvParamDataFormat2(TdsInputStream tdsInputStream_)
            throws IOException {
        try {
            // The true flag is passed through to the shared parsing routine; the stream must be
            // positioned at the start of the format entry.
            this.newDataFormat(tdsInputStream_, true);
        } catch (IOException ioe) {
            // Read failures are handed over to Token.readSQE.
            Token.readSQE(ioe);
        }
    }

    /**
     * Constructs a SrvParamDataFormat2 object based upon a
     * parameter name, status, usertype, datatype, length, precision
     * and data.
     *
     * @param name_ Name of the column.
     * @param status_ Status of the column.
     * @param usertype_ Usertype of the column.
     * @param datatype_ TDS datatype of the parameter.
     * @param length_ Maximum length of the parameter.
     * @param precision_ Maximum precision of the parameter.
     * @param object_ Data contained within the parameter.
     */


    public SrvParamDataFormat2(String name_, int status_, int usertype_,
                               int datatype_, int length_, int precision_, Object object_) {
        super(name_, status_, usertype_, datatype_, length_, precision_, object_);
    }

    /**
     * Constructs a SrvParamDataFormat2 object based upon a
     * parameter name, status, usertype, datatype and data.
     *
     * @param name_ Name of the column.
     * @param status_ Status of the column.
     * @param usertype_ Usertype of the column.
     * @param datatype_ TDS datatype of the parameter.
     * @param object_ Data contained within the parameter.
     */

    public SrvParamDataFormat2(String name_, int status_, int usertype_, int datatype_,
                        Object object_) {
        super(name_, status_, usertype_, datatype_, object_);
    }

    /**
     * Builds the dump information for the contents of the
     * SrvParamDataFormat2 object.
     *
     * @param filter the filter to apply to the dump output.
     * @return the dump information.
     */

    public DumpInfo dump(DumpFilter filter) throws IOException {

        DumpInfo info = filter.getDumpInfo();

        // Nothing is added unless detail level 3 or 7 is enabled; otherwise the info comes back
        // empty.
        if ((filter.includesDetail(3))
                || (filter.includesDetail(7))) {

            if (filter.includesDetail(1)) {
                info.addInt("Name Length", 1, _nameLen);
            }

            // A zero-length name or locale adds no text entry.
            if (_nameLen > 0) {
                info.addText("Name", _nameLen, _name);
            }

            // Index 0 is the label for unrecognized bits; the remaining entries are the names
            // passed to addBitfield for the status bits.
            String[] statusStr = {
                    "<unrecognized>",
                    "ROW_HIDDEN",
                    "ROW_KEY",
                    "ROW_VERSION",
                    "ROW_NODATA",
                    "ROW_UPDATABLE",
                    "ROW_NULLALLOWED",
                    "ROW_IDENTITY ",
                    "ROW_PADCHAR"};

            info.addBitfield("Status", 4, _status, statusStr);
            info.addHex("User Type", 4, _usertype);
            info.addInfo("Data Type", 1, DataFormat.getDataTypeString(_datatype));

            if (filter.includesDetail(1)) {
                info.addInt("Length", DataFormat.lengthSize(_datatype),
                        _length);
            }

            // Only datatypes 106 and 108 carry precision and scale on the wire, so only they get
            // these entries in the dump.
            if ((_datatype == 106) || (_datatype == 108)) {
                info.addHex("Precision", 1, _precision);
                info.addHex("Scale", 1, _scale);
            }

            if (filter.includesDetail(1)) {
                info.addInt("Locale Length", 1, _localeLen);
            }

            if (_localeLen > 0) {
                info.addText("Locale", _localeLen, _locale);
            }
        }

        return info;
    }

    /**
     * TDS token type.
     *
     * @return TDS token type.
     */
    public int getTokenType() {
        // Returns -1 rather than a real token code; callers that switch on the token type will not
        // match this format.
        return -1;
    }

    //   <-----------       Inherited methods       ----------->
    /**
     * Method readStatus, overridden from SrvDataFormat. Reads the
     * Status field from the TDS stream.
     *
     * @param tdsInputStream_ Input stream from the server.
     * @exception IOException Communications failure.
     */
    protected void readStatus(TdsInputStream tdsInputStream_)
            throws IOException {

        // Status is read as a 4-byte int here rather than the width the superclass reads, so the
        // bitfield can carry the wider set of flags shown in dump.
        _status = tdsInputStream_.readInt();
    }

    /**
     * Method sendStatus, overridden from SrvDataFormat. Writes the
     * Status field to the net.
     *
     * @param tdsOutputStream_ Stream to send the information.
     *
     * @exception IOException Communications failure.
     */
    protected void sendStatus(TdsOutputStream tdsOutputStream_)
            throws IOException {
        // Must stay a 4-byte write to match readStatus; a narrower write would shift every
        // following field of the token for the reader.
        tdsOutputStream_.writeInt(_status);
    }
}
