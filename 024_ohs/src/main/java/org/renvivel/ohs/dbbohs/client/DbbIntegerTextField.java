/*
 * Subclasses the core DbbIntegerTextField without adding behaviour, passing the label text and SQL
 * chunk straight to its constructor.
 */
package org.renvivel.ohs.dbbohs.client;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * The integer text field of the core browser widgets, under the name the OHS browsers
 * (CycleTool, MaskTracker, ViewPro) import.
 */
public class DbbIntegerTextField extends org.renvivel.ohs.core.dbb.client.DbbIntegerTextField {

    public DbbIntegerTextField(String labeltext, DbbSqlChunk chunk) {
        super(labeltext, chunk);
    }
}
