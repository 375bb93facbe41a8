/*
 * Presents a Target to scripts as strings. Name and equinox turn null into empty, RA and Dec are
 * formatted through the RA and Dec adaptors, and the id is mapped through the configuration.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.persistence.Config;

/**
 * A class allowing the wrapping of a Target as a TargetAPI.
 */
public class TargetAdaptor implements TargetAPI {
    private Target target_;
    
    public TargetAdaptor(Target targ) {
        target_ = targ;
    }
    
    public String getName() {
        return ScriptingUtilities.nullToEmptyString(target_.getName());
    }
    
    public String getId() {
        String rc;
        // A non-zero database id is used first; only when it is 0 does the target's own id serve
        // instead, and either one goes through uniqueToTableId.
        if(target_.getDbaseId() != 0)
            rc = "" + Config.getCfg().uniqueToTableId(target_.getDbaseId());
        else
            rc = "" + Config.getCfg().uniqueToTableId(target_.getId());
        return rc;
    }
    
    public String getRightAscension() {
        RaAdaptor raAdap = new RaAdaptor();
        // The RA is boxed as an Integer because the adaptor turns a meta-level object into its
        // display string.
        return raAdap.fromMetaLevelObject(new Integer(target_.getRA()));
    }
    
    public String getDeclination() {
        DecAdaptor decAdap = new DecAdaptor();
        return decAdap.fromMetaLevelObject(new Integer(target_.getDeclination()));
    }
    
    public String getEquinox() {
        return ScriptingUtilities.nullToEmptyString(target_.getEquinox());
    }
    
    public String getEpoch() {
        // Concatenation with "" turns the epoch into its default string form.
        return "" + target_.getEpoch();
    }
    
    
}
