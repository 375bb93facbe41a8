package org.renvivel.ohs.phase2.apps.ot.wizard;

/**
 * Enum types for the constraints, each with its description.
 *
 */
public enum ConstraintType {

    /**
     * Service mode constraint type.
     */
    SERVICE("Service Mode"),

    /**
     * Technical time constraint type.
     */
    TECHNICAL("Technical Time"),

    /**
     * Changeover time between two periods.
     */
    CHANGEOVER("Period changeover"),

    /**
     * Visitor time constraint type.
     */
    VISITOR("Visitor");

    /**
     * Prog ID for new OBs to be fixed for now.
     */
    public static String PROG_ID_ALLOCATION = "00.0-0000";
    private String dbDesc;

    private ConstraintType(String desc) {
        this.dbDesc = desc;
    }

    public String getDesc() {
        return this.dbDesc;
    }

    /**
     * Maps a display description back to its constant, for example "Period changeover" gives
     * CHANGEOVER; null when nothing matches.
     */
    public static ConstraintType type(String desc) {
        ConstraintType[] values = ConstraintType.values();
        for (ConstraintType type : values) {
            if (type.getDesc().equals(desc)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the constant's name for a description, for example "Visitor" gives "VISITOR", or
     * null when nothing matches.
     */
    public static String typeName(String desc) {
        ConstraintType[] values = ConstraintType.values();
        String result = null;
        for (ConstraintType type : values) {
            if (type.getDesc().equals(desc)) {
                result = type.name();
                break;
            }
        }

        return result;

    }
}
