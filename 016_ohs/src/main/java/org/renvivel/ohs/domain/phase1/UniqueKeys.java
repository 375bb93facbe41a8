/*
 * Serializable bean whose only state is a table name, kept as given and returned unchanged.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * The last key handed out for a table.
 */
public class UniqueKeys implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
