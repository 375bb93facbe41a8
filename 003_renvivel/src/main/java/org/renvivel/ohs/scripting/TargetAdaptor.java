package org.renvivel.ohs.scripting;

import org.renvivel.ohs.core.docview.datatrans.DoubleAdaptor;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.persistence.Config;

/**
 * This class wraps the {@link Target} class, exposing the
 * target information to scripts.
 *
 */
public class TargetAdaptor implements TargetAPI {

    /**
     * The target is stored unchecked; every getter assumes it is non-null.
     */
    private Target target_;

    public TargetAdaptor(Target targ) {
        target_ = targ;
    }

    /**
     * Return the Target's name;
     * @return name
     */
    public String getName() {
        return ScriptingUtilities.nullToEmptyString(target_.getName());
    }


    /**
     * Returns the unique database id associated with the target if available.
     * <p>If this id is not present, then the unique id associated with
     * the file is returned.
     * @return transient or database id
     */
    public String getId() {
        String rc;
        // Check for database id first
        if (target_.getDbaseId() != 0)
            rc = "" + Config.getCfg().uniqueToTableId(target_.getDbaseId());
        // If there is no registered database id then check for a unique id from a file
        else {
            rc = "" + Config.getCfg().uniqueToTableId(target_.getId());
        }
        return rc;
    }

    /**
     * Return RightAscension formatted by the RA adaptor
     * @return  RightAscension
     */
    public String getRightAscension() {
      RaAdaptor raAdap = new RaAdaptor();

      // The raw integer RA is boxed so the shared display adaptor formats it as it appears in the
      // user interface.
      return raAdap.fromMetaLevelObject(new Integer(target_.getRA()));
    }

    /**
     * Return Declination formatted by the declination adaptor
     * @return Declination
     */
    public String getDeclination() {
        DecAdaptor decAdap = new DecAdaptor();

      // Declination is formatted the same way through the declination adaptor.
      return decAdap.fromMetaLevelObject(new Integer(target_.getDeclination()));

    }

    /**
     * Return the equinox
     * @return equinox
     */
    public String getEquinox() {
        return ScriptingUtilities.nullToEmptyString(target_.getEquinox());
    }

    /**
     * Return the epoch
     * @return epoch
     */
    public String getEpoch() {
        // The epoch is converted to text by concatenation, so it is never null.
        return "" + target_.getEpoch();
    }

    /**
     * Return the PropDec
     * @return propDec
     */
    public String getPropDec() {
        DoubleAdaptor dAdap = new DoubleAdaptor();
        // Proper motion values go through the same double formatter as the user interface for
        // consistent text.
        return dAdap.fromMetaLevelObject(new Double(target_.getProperDeclinationDouble()));
    }

    /**
     * Return the PropRa
     * @return propRa
     */
    public String getPropRA() {
        DoubleAdaptor dAdap = new DoubleAdaptor();
        return dAdap.fromMetaLevelObject(new Double(target_.getPropRADouble()));

    }

    /**
     * Return the DiffDec
     * @return DiffDec
     */
    public String getDiffDec() {
        DoubleAdaptor dAdap = new DoubleAdaptor();
        return dAdap.fromMetaLevelObject(new Double(target_.getDiffDecDouble()));

    }

    /**
     * Return the DiffRa
     * @return DiffRa
     */
    public String getDiffRA() {
        DoubleAdaptor dAdap = new DoubleAdaptor();
        return dAdap.fromMetaLevelObject(new Double(target_.getDiffRADouble()));
    }
}
