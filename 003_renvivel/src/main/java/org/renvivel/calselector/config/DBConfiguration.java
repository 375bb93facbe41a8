/*
 * Common base for configurations that need database access. A subclass calls configureDB once the
 * options are loaded. It reads the database URL, user and password options and builds a pooled
 * c3p0 data source, which it wraps in a Spring JdbcTemplate. Until configureDB has run, the
 * template and credential getters return null.
 */
package org.renvivel.calselector.config;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;

import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;
import org.springframework.jdbc.core.JdbcTemplate;

/** Class encapsulating common DB configuration */
public abstract class DBConfiguration extends Configuration {

	/* Logging related constants */
	static final Logger logger = Logger
			.getLogger(DBConfiguration.class);

	/** the URL of the database */
	private String dbUrl;

	/** The database connection username */
	private String dbUser;

	/** The database connection password */
	private String dbPassword;

	private JdbcTemplate jdbcTemplate;
	
	
	protected DBConfiguration(String metaConfigurationFilePath)
			throws NullPointerException, MetaConfigurationError {
		super(metaConfigurationFilePath);
	}

	protected boolean configureDB() {
		boolean retStatus = true;

		// configure the database parameters
		dbUrl = getString("database.url");
		dbUser = getString("database.username");
		dbPassword = getString("database.password");

		// Configure database connection
		ComboPooledDataSource ds = new ComboPooledDataSource();
		try {
			// If c3p0 rejects the jTDS driver class, configureDB returns false and no template is
			// built.
			ds.setDriverClass("net.sourceforge.jtds.jdbc.Driver");
		} catch (PropertyVetoException e) {
			return false;
		}
		// The database.url option supplies only the part that follows the jTDS URL prefix.
		ds.setJdbcUrl("jdbc:jtds:sybase://" + dbUrl);
		ds.setUser(dbUser);
		ds.setPassword(dbPassword);
		// The pool opens one connection, may shrink to zero and never exceeds ten. Idle
		// connections close after 110*60 = 6600 s, and any connection is retired after 11*60*60 =
		// 39600 s. A checkout waits up to 5000 ms.
		ds.setInitialPoolSize(1);
		ds.setMinPoolSize(0);
		ds.setMaxPoolSize(10);
		ds.setMaxIdleTime(110*60);
		ds.setMaxConnectionAge(11*60*60);
		ds.setCheckoutTimeout(5000);
				
		jdbcTemplate = new JdbcTemplate(ds);
		// Each statement run through the template is limited to 5 seconds.
		jdbcTemplate.setQueryTimeout(5);

		return retStatus;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public String getDbUrl() {
		return this.dbUrl;
	}

	public String getDbUsername() {
		return this.dbUser;
	}

	public String getDbPassword() {
		return this.dbPassword;
	}
	
}
