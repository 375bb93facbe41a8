/*
 * Checked exception for an unknown SQL operator; processText in DbbSqlChunk catches it from the
 * DbbSqlOperator constructor, logs it and leaves operator_ null.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * This class is raised when an invalid SQL Operator is found when initialising a DbbSqlChunk object
 * (see processText method).
 * 
 */
public class DbbInvalidSqlOperatorType extends Exception {

    public DbbInvalidSqlOperatorType() {
        super();
    }

    public DbbInvalidSqlOperatorType(String msg) {
        super(msg);
    }
}
