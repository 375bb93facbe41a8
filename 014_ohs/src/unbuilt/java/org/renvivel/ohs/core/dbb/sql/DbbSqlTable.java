/*
 * Holds a SQL table name with an optional database and owner, and renders it as a dotted name
 * through get(); equality, hash code and toString all use that rendered string. completeTable
 * fills any qualifier still missing from the defaults of a session.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbSession;

// ----------------------------------------------------------------------------
// C l a s s   D e f i n i t i o n
// ----------------------------------------------------------------------------
public class DbbSqlTable implements Serializable
{

	private static final long serialVersionUID = 1L;

	/** 
	 * member variables
	 */
	private static Logger stdlog_ = Logger.getLogger( DbbSqlTable.class );
	/**
	 * Both qualifiers stay null until a non-blank value is given, and get() tests them for null to
	 * pick which dotted form to build.
	 */
	private String database_                = null ;
	private String owner_                   = null ;
	private String table_                   = null ;

	public DbbSqlTable( String table_name )
	{
		this ( null, null, table_name ) ;
	}

	public DbbSqlTable( String db_name, String table_name )
	{
		this ( db_name, null, table_name ) ;
	}

	public DbbSqlTable( String db_name, String owner_name, String table_name )
	{
		// trim() makes a whitespace-only name such as "   " fail here too.
		if ( table_name == null || table_name.trim().equals( "" ) ) {
			throw
			new IllegalArgumentException ( "bad table name: " + table_name ) ;
		}

		table_ = table_name ;
		setDatabase ( db_name ) ;
		setOwner ( owner_name ) ;
	}

	public String getDatabase()
	{
		return database_ ;
	}

	public String getOwner()
	{
		return owner_ ;
	}

	public String getTable()
	{
		return table_ ;
	}


	public void setDatabase( String db_name )
	{
		// A null or blank argument leaves the current value as it is, so these setters can never
		// reset a qualifier to null.
		if ( db_name == null || db_name.trim().equals( "" ) )
			return ;

		database_       = db_name ;
	}

	public void setOwner( String owner_name )
	{
		if ( owner_name == null || owner_name.trim().equals( "" ) ) 
			return ;

		owner_          = owner_name ;
	}

	/**
	 * Only qualifiers that are still null are taken from the session. get() then includes them, so
	 * the equality and hash code of this table change after the call.
	 */
	public void completeTable( DbbSession db_session )
	{
		if ( database_ == null ) {
			database_ = db_session.getDefaultDatabase() ;
		}

		if ( owner_ == null ) {
			owner_ = db_session.getDefaultOwner() ;
		}
	}

	/**
	 * Compares rendered names, case-sensitively, so "eso_users" and "opc63.dbo.eso_users" are
	 * unequal even where both might resolve to the same table.
	 */
	public boolean equals( Object obj )
	{
		if ( !( obj instanceof DbbSqlTable ) )
			return false ;

		DbbSqlTable table_obj = ( DbbSqlTable ) obj ;

		String tbl_1 = get() ;
		String tbl_2 = table_obj.get() ;

		return tbl_1.equals( tbl_2 ) ;
	}

	public int hashCode()
	{
		String tbl = get() ;
		return tbl.hashCode() ;
	}

	/**
	 * Traces: ("opc63","dbo","eso_users") gives "opc63.dbo.eso_users"; ("opc63",null,"eso_users")
	 * gives "opc63..eso_users"; (null,"dbo","eso_users") gives "eso_users", because an owner
	 * without a database is dropped.
	 */
	public String get()
	{
		String ret = "" ;

		if ( database_ != null && owner_ != null ) {
			ret = database_ + "." ;
			ret = ret + owner_ + "." ;
			ret = ret + table_ ;
		} else if ( database_ != null ) {
			ret = database_ + ".." ;
			ret = ret + table_ ;
		} else {
			ret = table_ ;
		}
		return ret ;
	}

	public String toString()
	{
		return get() ;
	}


	/**
	 * Logs the rendered names of several pairs and their equality in both directions. By the rules
	 * of get(), t5 and t6 both render as "eso_users" and compare equal, and so do t2 and t6.
	 */
	public static void main ( String args[] ) 
	{
		try {
			DbbSqlTable t1 = new DbbSqlTable( "opc63", "dbo", "eso_users" ) ;
			DbbSqlTable t2 = new DbbSqlTable( "eso_users" ) ;

			stdlog_.debug( "Table t1: <" + t1.get() + ">" ) ;
			stdlog_.debug( "Table t2: <" + t2.get() + ">" ) ;
			stdlog_.debug( "t1 compared with t2: <" + t1.equals( t2 ) + ">" ) ;
			stdlog_.debug( "t2 compared with t1: <" + t2.equals( t1 ) + ">" ) ;

			DbbSqlTable t3 = new DbbSqlTable( "opc63", null, "eso_users" ) ;
			DbbSqlTable t4 = new DbbSqlTable( "opc63", null, "eso_users" ) ;

			stdlog_.debug( "Table t3: <" + t3.get() + ">" ) ;
			stdlog_.debug( "Table t4: <" + t4.get() + ">" ) ;
			stdlog_.debug( "t3 compared with t4: <" + t3.equals( t4 ) + ">" ) ;
			stdlog_.debug( "t4 compared with t3: <" + t4.equals( t3 ) + ">" ) ;

			DbbSqlTable t5 = new DbbSqlTable( null, "dbo", "eso_users" ) ;
			DbbSqlTable t6 = new DbbSqlTable( null, null, "eso_users" ) ;

			stdlog_.debug( "Table t5: <" + t5.get() + ">" ) ;
			stdlog_.debug( "Table t6: <" + t6.get() + ">" ) ;
			stdlog_.debug( "t5 compared with t6: <" + t5.equals( t6 ) + ">" ) ;
			stdlog_.debug( "t6 compared with t5: <" + t6.equals( t5 ) + ">" ) ;

			stdlog_.debug( "Table t2: <" + t2.get() + ">" ) ;
			stdlog_.debug( "Table t6: <" + t6.get() + ">" ) ;
			stdlog_.debug( "t2 compared with t6: <" + t2.equals( t6 ) + ">" ) ;
			stdlog_.debug( "t6 compared with t2: <" + t6.equals( t2 ) + ">" ) ;
		} catch ( Exception e ) {
			stdlog_.warn( "", e ) ;
		}
	}
}
