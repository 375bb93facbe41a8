/*
 * Turns two member rows, a lower and an upper bound, into one numeric SQL condition. Each active
 * row whose value parses as a double yields "(column op value)". When both rows yield a condition,
 * their parsed limits choose AND or OR. A row that is inactive, empty or non-numeric is left out.
 */
package org.renvivel.ohs.dbb.sql;

import org.apache.log4j.Category;

/**
 * CyclingMaxMinChunk is a DbbSqlChunkGroup that combines a minimum and a maximum row.
 *
 * If both rows hold a numeric value and the first is <em>less than or equal</em> to the
 * second, the two constraints are combined with AND (e.g. RA > 10 AND RA < 20),
 * else with OR (e.g. RA > 20 OR RA < 10).
 * If only one row is set, its constraint is used alone.
 *
 * @see DbbSqlChunkGroup
 *
 */
public class CyclingMaxMinChunk extends DbbSqlChunkGroup {

  private static Category stdlog_ = Category.getInstance(CyclingMaxMinChunk.class);
  public String getExpressionClause() {
    // two rows, the minimum and the maximum; every active row holding
    // a numeric value yields a constraint

    DbbSqlChunk row[] = new DbbSqlChunk[2];
    double limit[] = new double[2];
    String constraint[] = new String[2];
    // Needs at least two members, and both must be DbbSqlChunk; otherwise elementAt or the cast
    // throws.
    row[0] = (DbbSqlChunk)members_.elementAt(0);
    row[1] = (DbbSqlChunk)members_.elementAt(1);

    for (int i = 0; i<row.length; i++) {
	// An inactive row leaves its constraint null, so it drops out of the combination below.
	if (row[i].isActive()) { 
	    String labelValue = row[i].getValue();
	    // filter for non empty 
	    if (labelValue == null || labelValue.length() <=0)
		continue;
	    // trap numbers

	    try {
		// A value that is not a number drops the row; its limit is reset to 0 but never read,
		// because its constraint stays null.
		limit[i] = (new Double(labelValue)).doubleValue();
	    } catch (NumberFormatException e) {
		limit[i] = 0.0;
		continue;
	    }

	    DbbSqlOperator op = row[i].getOperator();
	    StringBuffer c = new StringBuffer("(");
	    c.append(row[i].getColumnSpec());
	    c.append(' ');
	    c.append(op.get());
	    c.append(' ');
	    // The value is written exactly as the user typed it, not in its parsed double form.
	    c.append(labelValue);
	    c.append(')');
	    constraint[i] = c.toString();
	}
    }
    
    String c = "";
    if ((constraint[0] != null) && (constraint[1] != null )) {
	// Limits 10 and 20 give AND, a band between them; 20 and 10 give OR, the two outer ranges;
	// equal limits count as AND.
	if((limit[0])<=(limit[1])) {
	    // Both rows used as AND
	    c = "(" + constraint[0] + " AND " + constraint[1] + ')';
	}
	else {
	    // Both rows used as OR
	    c = "(" + constraint[0] + " OR " + constraint[1] + ')';
	}
    }
    else if (constraint[0] != null) {
	// First row used
	c = constraint[0]; 
    }
    else if (constraint[1] != null) {
	// Second row used
	c = constraint[1]; 
    }
    else { 
	// no rows used
	c = ""; 
    }

    return c;
  }


  /**
   * The first argument becomes row 0, the lower limit, and the second becomes row 1; the implicit
   * super() has already created members_.
   */
  public CyclingMaxMinChunk(DbbSqlChunkGroupMember f, DbbSqlChunkGroupMember p) {
    addMember(f);
    addMember(p);
 }
}
