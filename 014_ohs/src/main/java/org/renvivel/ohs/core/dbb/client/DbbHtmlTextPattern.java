/*
 * Converts between a plain string cell and a lower-cased SQL LIKE pattern. Reading from the
 * database passes the String through unchanged, while writing wraps non-empty text in quotes and %
 * wildcards.
 */
package org.renvivel.ohs.core.dbb.client;

/**
 * Implements DbbDataType for string to String conversion.
 * The String contains text substituted from HTML format
 * to SQL text pattern including search wildcard characters.
 *
 */
public class DbbHtmlTextPattern implements DbbDataType
{
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_ANGLE_ = "-00:00:00.000";
    public static final String SQL_WILD_CARD = "%";

    public String fromDatabaseData(Object obj)
    {
        String result = (String)obj;
        return(result);
    }

    public Object toDatabaseData(String value)
    {
        String text = value;
        // Only non-empty text is wrapped, so an empty string stays empty instead of becoming '%%'.
        // For example, "Foo" becomes "'%foo%'" once it is lower-cased below.
        if (text != null && text.length() > 0)
        {
            text = new StringBuilder().append("'").append(SQL_WILD_CARD)
                                      .append(text).append(SQL_WILD_CARD)
                                      .append("'").toString();
        }
        // Lower-casing runs after the wrapping and skips null, which is returned as null.
        if (text != null)
        {
            text = text.toLowerCase();
        }
        return((Object)text);
    }

    public Class<String> getDataType()
    {
        return( String.class );
    }

    public Class<String> getDatabaseType()
    {
        return( String.class );
    }

    public int getDataTypeLength()
    {
      // The length comes from DEFAULT_ANGLE_, which is 13 characters.
      return(DEFAULT_ANGLE_.length());
    }
}
