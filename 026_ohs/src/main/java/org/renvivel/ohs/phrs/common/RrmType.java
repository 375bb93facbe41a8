package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The rapid response mode (RRM) flag of a proposal. The flags of a programme are one string
 * (obs_programmes.flags) of '0' characters, where position 2 holds
 * RRM_FLAG when the proposal is one. Shown as "Y" or "".
 */
public class RrmType implements DbbDataType {

    public static final char RRM_FLAG = '1';

    /** Position of the flag in the flags string. */
    public static final int POSITION = 2;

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
        return flags != null && flags.length() > POSITION && flags.charAt(POSITION) == RRM_FLAG
            ? "Y" : "";
    }

    public Object toDatabaseData(String display) {
        return display;
    }
}
