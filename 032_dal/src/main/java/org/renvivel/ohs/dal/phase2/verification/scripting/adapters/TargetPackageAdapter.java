/*
 * Presents a phase 2 TargetPackage to scripts through TargetAPI, with each field returned as a
 * String. Right ascension and declination are formatted by the RA and Dec adaptors that each
 * instance creates. Those two are the only getters that check for a null package; the rest read
 * the package directly and convert its values with String.valueOf.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.domain.phase2.TargetPackage;

/**
 * Makes a TargetPackage readable for a script.
 * 
 */
public class TargetPackageAdapter implements TargetAPI {

    private TargetPackage targetPackage;

    private RaAdaptor raAdap = new RaAdaptor();

    private DecAdaptor decAdap = new DecAdaptor();

    public TargetPackageAdapter(TargetPackage targetPackage) {
        this.targetPackage = targetPackage;
    }

    public String getDeclination() {
        String decl = "";

        // With no package the declination is an empty string; getRightAscension follows the same
        // rule.
        if (targetPackage != null) {
            decl = decAdap.fromMetaLevelObject(targetPackage.getDec());
        }
        return decl;
    }

    public String getDiffDec() {
        // Proper motion and difference values are only turned into text, with no unit conversion.
        return String.valueOf(targetPackage.getDiffdec());
    }

    public String getDiffRA() {
        return String.valueOf(targetPackage.getDiffra());
    }

    public String getEpoch() {
        return String.valueOf(targetPackage.getEpoch());
    }

    public String getEquinox() {
        return String.valueOf(targetPackage.getEquinox());
    }

    public String getId() {
        // The id that scripts see is the package's OB id.
        return String.valueOf(targetPackage.getObId());
    }

    public String getName() {
        return targetPackage.getItemName();
    }

    public String getPropDec() {
        return String.valueOf(targetPackage.getPropdec());
    }

    public String getPropRA() {
        return String.valueOf(targetPackage.getPropra());
    }

    public String getRightAscension() {
        String ra = "";

        if (targetPackage != null) {
            ra = raAdap.fromMetaLevelObject(targetPackage.getRa());
        }
        return ra;
    }
}
