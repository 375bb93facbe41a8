/*
 * Declares three receivers, one for each kind of report, each taking the whole report as a string.
 * Only the insertion receiver may also fail on reading objects or files, as its extra exceptions
 * show.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.SQLException;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Takes the reports an instrument sends about its masks (in PAF form) after they were
 * manufactured, inserted into or discarded from its cabinets, and records them in the database.
 */
public interface MaskReport {

  public void receiveManufacturingReport(String report) throws SQLException;

  public void receiveInsertionReport(String report) throws SQLException,
      ObjectIOException, ObjectNotFoundException, IOException;

  public void receiveDiscardingReport(String report) throws SQLException;
}
