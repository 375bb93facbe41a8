/*
 * Declares the parent's hooks again on this package's business object type, and every handler in
 * this package implements that narrower form.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.sql.ResultSet;

/**
 * Base of the SQL handlers of ViewPro's distribution model: the database access of
 * dbase.phase1.PhrsBusinessObjectSql, with the statements written for this package's objects.
 */
public abstract class PhrsBusinessObjectSql extends org.renvivel.ohs.dbase.phase1.PhrsBusinessObjectSql {

    abstract protected String defineUpdateStatement(PhrsBusinessObject obj);

    abstract protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs);

    /**
     * The parent's hook, which takes the dfs type, is routed here to the narrower one. An object
     * from outside this package fails the cast.
     */
    protected String defineUpdateStatement(org.renvivel.ohs.dfs.PhrsBusinessObject obj) {
        return defineUpdateStatement((PhrsBusinessObject) obj);
    }
}
