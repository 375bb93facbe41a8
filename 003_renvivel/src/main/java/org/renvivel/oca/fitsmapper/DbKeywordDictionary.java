package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;

import org.renvivel.oca.data.DidParameter;
import org.renvivel.oca.data.DidParametersDAO;
import org.renvivel.oca.data.JdbcConnectionException;

/**
 * provides access to the keywords dictionary in the database.
 *
 *
 */
public class DbKeywordDictionary
{
    private DidParametersDAO didParametersDAO;
    /**
     * Parallel to sqlTypes: the entry at each index maps to the SQL type at the same index, so
     * both arrays must stay the same length and order.
     */
    private static final String[] fitsTypes = new String[] {
                "double",  "integer",  "logical",  "string"
            };
    private static final String[] sqlTypes = new String[] {
                "real", "int", "char(1)", "varchar(50)"
            };
    public DbKeywordDictionary()
    {
    }
    /**
     * get the type of the fits keyword specified as parameter
     * @param keyword the fits keyword
     * @return the type of the fits keyword (double, integer, logical, string)
     * @throws DbKeywordDictionaryException
     */
    public String getFitsType( String keyword ) throws SQLException, JdbcConnectionException, DbKeywordDictionaryException
    {
        DidParametersDAO didParametersDAO = DidParametersDAO.getInstance();
        // get the paramerter name from the keyword name
        // strips out the divergent part of the name
        // @todo @bug the code is not correct because during the parameter field there can
        // be number and dots
        String parameter = getDidParameter( keyword );
        // get the DidParamters from the didParametersDAO with the parameter name
        // (single quotes are doubled so the value stays inside the SQL literal)
        DidParameter[] didParameters = didParametersDAO.loadByWhere( "where parameter like '" + parameter.replace( "'", "''" ) + "'");
        // if the parameter doesn't exist, so you can't match it with any DidParameters, throw the
        // DbKeywordDictionary exception
        if( didParameters.length == 0 )
        {
            throw new DbKeywordDictionaryException( "Can't find parameter " + keyword + " in DidRep");
        }
        // if the parameter does exist, get the first element of the array
        DidParameter didParameter = didParameters[0];
        // and return its type
        return didParameter.getType();
    }
    /**
     * get the type of the sql keyword specified as parameter
     * @param keyword the fits keyword
     * @return the type of the sql keyword (real, int, char(1), varchar(50))
     * @throws DbKeywordDictionaryException
     */
    public String getSQLType( String keyword ) throws SQLException, JdbcConnectionException, DbKeywordDictionaryException
    {
        String fitsType = getFitsType( keyword );
        for( int i = 0; i< fitsTypes.length; i++)
        {
            // The comparison is exact and case-sensitive; any other type from the dictionary
            // raises DbKeywordDictionaryException.
            if( fitsTypes[i].equals( fitsType ) )
            {
                return sqlTypes[i];
            }
        }
        throw new DbKeywordDictionaryException( "Unknown type " + fitsType );
    }
    private String getDidParameter( String keyword )
    {
        if (keyword== null)
            throw new IllegalArgumentException("null keyword");
        // Removes every digit, not only index digits, and turns each dot into the SQL % wildcard.
        return keyword.replaceAll( "[0-9]", "").replace('.','%');
    }
}
