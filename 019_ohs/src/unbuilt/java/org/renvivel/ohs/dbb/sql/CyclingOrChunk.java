/*
 * Builds an OR of the conditions of two member rows. Each active row with a non-empty value yields
 * "(column op value)". Unlike the max/min group, the value is not checked to be numeric. With only
 * one usable row, its condition is returned alone; with none, the result is an empty string.
 */
package org.renvivel.ohs.dbb.sql;

import org.apache.log4j.Category;

/**
 * CyclingOrChunk is a DbbSqlChunkGroup that combines two rows with OR
 *
 *     (first row) OR (second row)
 *     - otherwise use whichever is set, if any
 *
 *
 * @see DbbSqlChunkGroup 
 *
 */
public class CyclingOrChunk extends DbbSqlChunkGroup {

  private static Category stdlog_ = Category.getInstance(CyclingOrChunk.class);
  public String getExpressionClause() {
    // two rows; every active row holding a value yields a constraint,
    // and the constraints get OR'ed up

    DbbSqlChunk row[] = new DbbSqlChunk[2];
    String constraint[] = new String[2];
    // Expects at least two members, each a DbbSqlChunk, in the order the constructor added them.
    row[0] = (DbbSqlChunk)members_.elementAt(0);
    row[1] = (DbbSqlChunk)members_.elementAt(1);

    //Unpack rows
    for (int i = 0; i<row.length; i++) {
	boolean active = row[i].isActive();
	if (active) {
	    String labelValue = row[i].getValue();
	    // filter for non empty 
	    if (labelValue == null || labelValue.length() <=0)
		continue;
	    DbbSqlOperator op = row[i].getOperator();
	    // The value is inserted verbatim after the operator, with no quoting.
	    StringBuffer c = new StringBuffer("(");
	    c.append(row[i].getColumnSpec());
	    c.append(' ');
	    c.append(op.get());
	    c.append(' ');
	    c.append(labelValue);
	    c.append(')');
	    constraint[i] = c.toString();
	}
	else {
	    // ignore constraints that are not active but may hold a value;
	}
    }

    // Combine rows

    String c = "";
    // Example: "(A = 1)" and "(B = 2)" give "((A = 1) OR (B = 2))".
    if ((constraint[0] != null) && (constraint[1] != null )) {
	// OR
	c = "(" + constraint[0] + " OR " + constraint[1] + ')';
    }
    else if (constraint[0] != null) {
	c = constraint[0]; 
	// First row used
    }
    else if (constraint[1] != null) {
	c = constraint[1]; 
    }
    else { 
	// no rows used
	c = ""; 
    }

    return c;
  }


  public CyclingOrChunk(DbbSqlChunkGroupMember f, DbbSqlChunkGroupMember p) {
    addMember(f);
    addMember(p);
 }
}
