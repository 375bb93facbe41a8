/*
 * Checked exception that DbKeywordDictionary throws when a keyword's parameter is absent from the
 * dictionary or its stored type has no SQL counterpart.
 */
package org.renvivel.oca.fitsmapper;

public class DbKeywordDictionaryException extends Exception
{
    public DbKeywordDictionaryException()
    {
        super();
    }
    public DbKeywordDictionaryException( String message )
    {
        super( message );
    }
    public DbKeywordDictionaryException( String message, Throwable cause)
    {
        super( message, cause);
    }
    public DbKeywordDictionaryException( Throwable cause )
    {
        super(cause);
    }
}
