/*
 * Declares the run-keyed accessors of a timing record, so callers can treat implementing records
 * alike. These cover program, run description, date range, comments, index and type.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.core.utilities.ObjectIOException;

public interface RunTimingConstraints{

    public long getRunId() throws ObjectIOException;

    /**
     * Setter for property comments.
     * @param comments New value of property comments.
     */
    public void setComments(String comments);

    public String getComments();

    public String getType();

    public void setRunDesc(String runDesc);
 
    public String getRunDesc();

    public void setProgId(long progId);

    public long getProgId();

    public void setToDate(long toDate);

    public long getToDate();

    /**
     * The interface itself does not require fromDate to come before toDate.
     */
    public void setFromDate(long fromDate);

    public long getFromDate();

    public void setTcIndex(int tcIndex);

    public int getTcIndex();
}
