/*
 * The getters return the live lists, not copies, so a caller builds each clause by adding to the
 * returned list. The lists start empty, are never null, and hold untyped Objects.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.ArrayList;

/**
 * The fragments of a query a Paginator pages through: the items of its
 * SELECT, FROM, WHERE and ORDER BY clauses, each clause a list of SQL
 * fragments.
 */
public class SqlElements {

    private ArrayList<Object> select = new ArrayList<Object>();
    private ArrayList<Object> from = new ArrayList<Object>();
    private ArrayList<Object> where = new ArrayList<Object>();
    private ArrayList<Object> orderBy = new ArrayList<Object>();

    public ArrayList<Object> getSelect() {
        return select;
    }

    public ArrayList<Object> getFrom() {
        return from;
    }

    public ArrayList<Object> getWhere() {
        return where;
    }

    public ArrayList<Object> getOrderBy() {
        return orderBy;
    }
}
