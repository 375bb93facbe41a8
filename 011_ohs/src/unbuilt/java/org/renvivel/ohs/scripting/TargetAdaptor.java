/*
 * Presents a Target to scripts as strings. Name and equinox pass through with null mapped to "",
 * and right ascension and declination are formatted from the target's integer values by the
 * document-view adaptors. The id is mapped to a table id through Config.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.docview.DecAdaptor;
import org.renvivel.ohs.gui.docview.RaAdaptor;
import org.renvivel.ohs.persistence.Config;

public class TargetAdaptor implements TargetAPI {

    private Target target_;

    /** Handle to Target is acquired in constructor signature. */
    public TargetAdaptor(Target target) {
	target_ = target;
    }

    public String getName() {
	return ScriptingUtilities.nullToEmptyString(target_.getName());
    }

    public String getId() {
	String returnVal;

	// A nonzero database id takes precedence; otherwise the target's own id is used, and either
	// one is mapped by uniqueToTableId before being turned into text.
	if (target_.getDbaseId() != 0L) {
	    returnVal = String.valueOf(Config.getCfg().
				       uniqueToTableId(target_.getDbaseId()));
	} else {
	    returnVal = String.valueOf(Config.getCfg().
				       uniqueToTableId(target_.getId()));
	}

	return returnVal;
    }

    public String getRightAscension() {
	RaAdaptor raAdaptor = new RaAdaptor();
	// The integer RA is boxed because the adaptor's conversion takes an object.
	String returnVal = raAdaptor.
	    fromMetaLevelObject(new Integer(target_.getRA()));
	return returnVal;
    }

    public String getDeclination() {
	DecAdaptor decAdaptor = new DecAdaptor();
	String returnVal = decAdaptor.
	    fromMetaLevelObject(new Integer(target_.getDeclination()));
	return returnVal;
    }

    public String getEquinox() {
	return ScriptingUtilities.nullToEmptyString(target_.getEquinox());
    }

    public String getEpoch() {
	// String.valueOf turns the epoch into text, so this never returns null.
	return String.valueOf(target_.getEpoch());
    }
}
