package org.renvivel.util.datatransfer;

/**
 * The row of an NGAS file that {@link NgasFileDAO} records: the row of the archive's DAL.
 */
public class NgasFile extends org.renvivel.util.dal.NgasFile
{
}
