package org.renvivel.ohs.dal;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.KeyValue;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Table;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Subclass of the Spring hibernate class LocalSessionFactoryBean.
 * The standard dal LocalSessionFactoryBean modifies the persists mapping files to 
 * put the table names in the correct shema etc (and id generator).
 */
public class DynamicLocalSessionFactoryBean extends LocalSessionFactoryBean {
	
	private static final String HIBERNATE_DIALECT_PROP = "hibernate.dialect";
	
	private static Logger stdlog_ = Logger.getLogger(DynamicLocalSessionFactoryBean.class);
	private TableSchemaConf tableSchemas;

	@Override
	protected SessionFactory newSessionFactory(Configuration conf) throws HibernateException {
		// Changes any hibernate mapping of table names to 
		// fully qualified names.
		
		// Get each table object
		Table table;
		// Every mapped table has its schema replaced, including with null when no
		// TABLE_NAME.SCHEMA entry exists, so an unlisted table loses any schema set in its
		// mapping.
		Iterator<?> iterator = conf.getTableMappings();
		String tableName;
		String tableSchema;
		while(iterator.hasNext()){
			table = (Table) iterator.next();
			tableName = table.getName();
			// Schemas must be set before the generator loop below, which reads the same
			// configuration per table name.
			tableSchema = getTableSchema(tableName);
			table.setSchema(tableSchema);
		}
		
		// Get the hibernate dialect type - error if not defined
		String dialectClassName = getHibernateProperties().getProperty(HIBERNATE_DIALECT_PROP);
		// Checked before any generator is overridden, so a missing dialect fails startup rather
		// than producing a half-configured factory.
		if(dialectClassName == null){
			throw new IllegalStateException("No dialect defined for hibernate: " + HIBERNATE_DIALECT_PROP);
		}
		
		// Overides the default id generator settings with the ones defined in properties file.
		try {
			SimpleValue simpleValueKey;
			PersistentClass cls;
			KeyValue key;
			RootClass rootClass;
			String generatorClassName, generatorColumnName, generatorKeyName;
			String catalogName;
			// Only root classes with a simple key are touched; subclasses share their root's
			// identifier, and composite keys have no single generator to replace.
			iterator = conf.getClassMappings();
			
			// For each class mapping
			while (iterator.hasNext()) {
				cls = (PersistentClass) iterator.next();
				if (cls instanceof RootClass) {
					rootClass = (RootClass) cls;
					key = rootClass.getKey();
					if (key instanceof SimpleValue) {
						simpleValueKey = (SimpleValue) key;
						tableName = rootClass.getTable().getName();
						catalogName = getTableSchema(tableName);
						
						generatorClassName= getTableKeyGeneratorClassName(tableName);
						generatorColumnName= getTableKeyGeneratorColumnName(tableName);
						generatorKeyName= getTableKeyGeneratorKeyName(tableName);
						
						// The override applies only when both a GENERATOR and a SCHEMA entry exist
						// for the table and the key already carries generator properties;
						// otherwise the mapping's own generator stays. A mapping that saves under
						// the id its caller gives (assigned) keeps it.
						if ( generatorClassName != null && catalogName != null && simpleValueKey.getIdentifierGeneratorProperties() != null
								&& !"assigned".equals(simpleValueKey.getIdentifierGeneratorStrategy()) ) {
							simpleValueKey.setIdentifierGeneratorStrategy(generatorClassName);
							if(tableName != null){
								simpleValueKey.getIdentifierGeneratorProperties().setProperty("table", tableName);
							}
							if( generatorColumnName != null){
								simpleValueKey.getIdentifierGeneratorProperties().setProperty("column", generatorColumnName);
							}
							// The schema name is passed as the generator's "catalog" property, so
							// a table with SCHEMA=X gets catalog=X.
							simpleValueKey.getIdentifierGeneratorProperties().setProperty("catalog", catalogName);
							if(generatorKeyName != null){
								simpleValueKey.getIdentifierGeneratorProperties().setProperty("keyName", generatorKeyName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			stdlog_.error(e);
			throw new HibernateException(e);
		}
		// Mappings are changed in place on the Configuration before the superclass builds the
		// factory from it.
		return super.newSessionFactory(conf);
	}
	

	/**
	 * Returns the TABLE_NAME.keyName entry, or null; null only logs at debug level.
	 */
	private String getTableKeyGeneratorKeyName(
			String tablename) {
		String column = tableSchemas.getGeneratorKeyName(tablename);
		if(column == null){
			stdlog_.debug("No key column defined to be generated for table: " + tablename);
		}
		return column;
	}


	private String getTableKeyGeneratorColumnName(
			String tablename) {
		String column = tableSchemas.getGeneratorColumnName(tablename);
		if(column == null){
			stdlog_.debug("No id column defined to be generated for table: " + tablename);
		}
		return column;
	}


	/**
	 * Null means no schema entry; callers treat that as "leave generator untouched".
	 */
	private String getTableSchema(String tablename){
		String tableSchema = tableSchemas.getTableSchema(tablename);
		if(tableSchema == null){
			stdlog_.debug("No schema defined for table: " + tablename);
		}
		return tableSchema;
	}

	private String getTableKeyGeneratorClassName(String tableName) {
		
		String generator = tableSchemas.getGeneratorClassName(tableName);
		if(generator == null){
			stdlog_.debug("No generator defined for table: " + tableName);
		}
		return generator;
		
	}


	public TableSchemaConf getTableSchemas() {
		return tableSchemas;
	}


	public void setTableSchemas(TableSchemaConf tableSchemas) {
		this.tableSchemas = tableSchemas;
	}
}
