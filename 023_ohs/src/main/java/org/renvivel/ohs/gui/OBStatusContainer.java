package org.renvivel.ohs.gui;

import org.renvivel.ohs.core.utilities.OBStatus;

/**
 * A table of OBs that tells the id and the status of the OB in a row.
 */
public interface OBStatusContainer {

	int getObId(Integer selectedRow);

	OBStatus.Status getObStatus(Integer selectedRow);
}
