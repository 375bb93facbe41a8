package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;

public abstract class AbstractDbbDataType implements DbbDataType {
    private static final long serialVersionUID = 1L;


    /**
     * Static, so every subclass logs through this one logger, named after AbstractDbbDataType.
     */
    protected static Logger stdlog_ = Logger.getLogger(AbstractDbbDataType.class);
    /*
     * Placeholder whose length is used as the display length of the data type.
     */
    static final String DEFAULT_ = "   ";

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        // Always 3, the length of DEFAULT_; a subclass needing a wider column overrides this.
        return DEFAULT_.length();
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
     */
    public Class<? extends Object> getDataType() {
        // Boolean by default; a subclass whose display values are of another type must override
        // this.
        return Boolean.class;
    }

    public abstract Class<? extends Object> getDatabaseType();

    public abstract String fromDatabaseData(Object obj);

    public abstract Object toDatabaseData(String obj);

}
