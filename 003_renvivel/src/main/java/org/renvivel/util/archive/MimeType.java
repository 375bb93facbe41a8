/*
 * Enum of the mime types used for archive uploads; toString returns the stored type string rather
 * than the constant name.
 */
package org.renvivel.util.archive;

/**
 * The mime types under which files are sent to the archive.
 */
public enum MimeType
{
	/** Let the archive server find the type out from the file. */
	AUTO("ngas/archive-request"),
	/** A plain stream of bytes. */
	OCTET_STREAM("application/octet-stream");

	private final String type;

	MimeType(final String type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return type;
	}
}
