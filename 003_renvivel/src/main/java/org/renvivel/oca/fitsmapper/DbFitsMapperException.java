/*
 * Checked exception that the DbFitsMapper lookups throw when an instrument has no tables, or none
 * of its tables has a column for the keyword.
 */
package org.renvivel.oca.fitsmapper;

public class DbFitsMapperException extends Exception
{

	public DbFitsMapperException()
    {
		super();
	}

	/**
	 * @param message
	 */
	public DbFitsMapperException( String message )
    {
		super( message );
	}

	/**
	 * @param cause
	 */
	public DbFitsMapperException( Throwable cause ) {
		super( cause );
	}

	/**
	 * @param message
	 * @param cause
	 */
	public DbFitsMapperException( String message, Throwable cause ) {
		super( message, cause );
	}

}
