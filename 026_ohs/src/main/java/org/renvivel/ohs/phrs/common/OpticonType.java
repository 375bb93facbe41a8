package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The OPTICON flag of a proposal. The flags of a programme are one string
 * (obs_programmes.flags) of '0' characters, where position 1 holds
 * OPTICON_FLAG when the proposal is one. Shown as "Y" or "".
 */
public class OpticonType implements DbbDataType {

    public static final char OPTICON_FLAG = '1';

    /** Position of the flag in the flags string. */
    public static final int POSITION = 1;

    public int getDataTypeLength() {
        return 1;
    }

    public Class getDataType() {
        return String.class;
    }

    public Class getDatabaseType() {
        return String.class;
    }

    public String fromDatabaseData(Object data) {
        String flags = data == null ? null : data.toString();
        return flags != null && flags.length() > POSITION && flags.charAt(POSITION) == OPTICON_FLAG
            ? "Y" : "";
    }

    public Object toDatabaseData(String display) {
        return display;
    }
}
