package org.renvivel.ohs.p2pp;

import java.util.Vector;

import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.gui.docview.DocViewObject;
import org.renvivel.ohs.gui.docview.ObjAdaptor;

/**
 * Adapts a TimeInterval array to and from text of the form "start:end;start:end;", with each
 * interval ended by a semicolon.
 */
public class TimeIntervalsAdaptor extends ObjAdaptor
{
    /**
     * An empty array kept only so its runtime class can be handed to the superclass as the adapted
     * type.
     */
    private static final TimeInterval[] tiArray_ = {};

    public TimeIntervalsAdaptor() {
	super(tiArray_.getClass());
    }

    public TimeIntervalsAdaptor(DocViewObject srcObj, String fieldName) {
	super(tiArray_.getClass(), srcObj, fieldName);
    }

    // let user interface components request an object in 
    // terms of the underlying (serialized object) meta level
    // from the adaptor
    public Object toMetaLevelObject(String string) {
	return parseTimeIntervalArrayString(string);
    }

    /**
     * Text after the last ';' that is not blank is the last interval, so "1:2;3:4" yields two
     * intervals; a null string throws NullPointerException.
     */
    public static TimeInterval[] parseTimeIntervalArrayString(String string) {

	Vector l = new Vector();
	int stIx = 0;

	int ix = -1;
	
	while (true) {

	    ix = string.indexOf(';', stIx);
	    if (ix < 0) {
		break;
	    }
	    else {
		String tiString = string.substring(stIx, ix);
		l.addElement(parseTimeIntervalString(tiString));
		stIx = ix + 1;
	    }
	}
	if (string.substring(stIx).trim().length() > 0)
	    l.addElement(parseTimeIntervalString(string.substring(stIx)));
	    
	// An empty string gives an empty array, not null.
	TimeInterval[] tiArray = new TimeInterval[l.size()];
	l.copyInto(tiArray);

	// set the preference from the position in the list
	for (int i = 0; i < tiArray.length; i++) {

	    // preference is 1 based
            tiArray[i].preference = i + 1;
	}

	return tiArray;

    }

    /**
     * Splits at the first ':'; a missing ':' throws, and non-numeric halves throw
     * NumberFormatException from the Long constructor.
     */
    public static TimeInterval parseTimeIntervalString(String string) {

	int ix = string.indexOf(':');

	if (ix < 0) {
	    throw new IllegalArgumentException("bad TimeInterval value");
	}

	String sStart = string.substring(0, ix);
	String sEnd = string.substring(ix + 1);

	TimeInterval ti = new TimeInterval();
	ti.startTime = new Long(sStart);
	ti.endTime = new Long(sEnd);

	return ti;
    }

    // a <code>String</code> representation of the time intervals is returned
    public String fromMetaLevelObject(Object objValue) {
	if (objValue == null) {
	    return "";
	}
	// Output always ends in ';', which the parser needs to pick up the last interval; preference
	// is not written and is rebuilt from order.
	TimeInterval[] tiArray = (TimeInterval[])objValue;
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < tiArray.length; i++) {
	    TimeInterval ti = tiArray[i];
	    sb.append(ti.startTime);
	    sb.append(':');
	    sb.append(ti.endTime);
	    sb.append(';');
	}
	return sb.toString();
    }
}
