/*
 * A plain data holder extending BusinessObject, keyed by a long progId_ and an int targetId_.
 * Every other value is a String, set and read through a matching setter and getter that store and
 * return it as given, with no parsing or checks. Any numeric conversion is left to the code that
 * reads these values.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public class VltiTargetBean extends BusinessObject {
    /**
     * Both ids default to 0 until their setters are called, and every String field defaults to
     * null, so a getter returns those defaults for anything never set.
     */
    private long progId_;
    private int targetId_;

    /**
     * These nine fields have package access, unlike the private ones, so other classes in this
     * package can read or write them directly, without going through the setters.
     */
    String name_;
    String vmag_;
    String deltalambda_;
    String maglambda_;
    String lambdaobs_;
    String size_;
    String baseline_;
    String vis_;
    String magc_;

    /**
     * The fields from here down use plain names without the trailing underscore, and their setters
     * and getters follow the same store-as-given pattern.
     */
    private String runDesc;

    private String ra;

    private String dec;

    private String equinox;

    private String mag;

    private String diam;

    private String refsource;

    private String comment;

    public String getBaseline() {
        return baseline_;
    }

    public void postProecess() {
    }

    public String getDeltalambda() {
        return deltalambda_;
    }

    public String getLambdaobs() {
        return lambdaobs_;
    }

    public String getMagc() {
        return magc_;
    }

    public String getMaglambda() {
        return maglambda_;
    }

    public String getName() {
        return name_;
    }

    public String getSize() {
        return size_;
    }

    public String getVis() {
        return vis_;
    }

    public String getVmag() {
        return vmag_;
    }

    public void setBaseline(String baseline_) {
        this.baseline_ = baseline_;
    }

    public void setDeltalambda(String deltalambda_) {
        this.deltalambda_ = deltalambda_;
    }

    public void setLambdaobs(String lambdaobs_) {
        this.lambdaobs_ = lambdaobs_;
    }

    public void setMagc(String magc_) {
        this.magc_ = magc_;
    }

    public void setMaglambda(String maglambda_) {
        this.maglambda_ = maglambda_;
    }

    public void setName(String name_) {
        this.name_ = name_;
    }

    public void setSize(String size_) {
        this.size_ = size_;
    }

    public void setVis(String vis_) {
        this.vis_ = vis_;
    }

    public void setVmag(String vmag_) {
        this.vmag_ = vmag_;
    }

    public Object accept(BusinessVisitor bockt, Object object) {
        return null;
    }

    public void setProgId(long progId_) {
        this.progId_ = progId_;
    }

    public long getProgId() {
        return progId_;
    }

    public void setTargetId(int targetId_) {
        this.targetId_ = targetId_;
    }

    public int getTargetId() {
        return targetId_;
    }

    public String getComment() {
        return comment;
    }

    public String getDec() {
        return dec;
    }

    public String getDiam() {
        return diam;
    }

    public String getEquinox() {
        return equinox;
    }

    public String getMag() {
        return mag;
    }

    public String getRa() {
        return ra;
    }

    public String getRefsource() {
        return refsource;
    }

    public String getRunDesc() {
        return runDesc;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public void setDiam(String diam) {
        this.diam = diam;
    }

    public void setEquinox(String equinox) {
        this.equinox = equinox;
    }

    public void setMag(String mag) {
        this.mag = mag;
    }

    public void setRa(String ra) {
        this.ra = ra;
    }

    public void setRefsource(String refsource) {
        this.refsource = refsource;
    }

    public void setRunDesc(String runDesc) {
        this.runDesc = runDesc;
    }
}
