/*
 * Presents a Target to scripts through TargetAPI as strings: text fields pass through
 * nullToEmptyString so scripts never receive null, identifiers are mapped with Config's
 * uniqueToTableId, and coordinates are formatted by the RA and Dec adaptors.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.docview.datatrans.DecAdaptor;
import org.renvivel.ohs.docview.datatrans.RaAdaptor;
import org.renvivel.ohs.persistence.Config;

public class TargetAdaptor implements TargetAPI {
  private Target target_;

  public String getName() {
    return ScriptingUtilities.nullToEmptyString(target_.getName());
  }

  public String getId() {
    String id;
    // Prefer the database ID when it is set, otherwise fall back to the
    // target's own ID.
    if (target_.getDbaseId() != 0) {
      id = Config.getCfg().uniqueToTableId(target_.getDbaseId()) +  "";
    } //end if
    else {
      id = Config.getCfg().uniqueToTableId(target_.getId()) + "";
    } //end else
    return id;
  } //end getId

  public String getRightAscension() {
    RaAdaptor raAdaptor = new RaAdaptor();
    // The int RA is boxed because fromMetaLevelObject takes an object; RaAdaptor supplies the
    // string form.
    return raAdaptor.fromMetaLevelObject(new Integer(target_.getRA()));
  }

  public String getDeclination() {
    DecAdaptor decAdaptor = new DecAdaptor();
    return decAdaptor.fromMetaLevelObject(new Integer(target_.getDeclination()));
  }

  public String getEquinox() {
    return ScriptingUtilities.nullToEmptyString(target_.getEquinox());
  }

  public String getEpoch() {
    // Appending "" turns the epoch value into its string form.
    return target_.getEpoch() + "";
  }

  public TargetAdaptor(Target target) {
    target_ = target;
  }
}
