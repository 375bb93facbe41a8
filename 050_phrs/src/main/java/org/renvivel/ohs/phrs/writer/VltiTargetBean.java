package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Holds one target's values, nearly all as strings. Every string field starts as "" rather than
 * null, so getters return empty text until a setter runs. Setters store whatever they are given,
 * including null, without checking or trimming.
 */
public class VltiTargetBean extends BusinessObject {

    /**
     * Stored as long while targetId_ is an int; both read 0 until their setters run.
     */
    private long progId_ = 0;

    /**
     * Kept as a plain int with no unit conversion or range check; negative values are stored as
     * given.
     */
    private int timeOnTarget_ = 0;

    private int targetId_ = 0;

    private String runDesc = "";

    /**
     * Fields without "private" can also be read and written directly by other classes in
     * org.renvivel.ohs.phrs.writer, bypassing the setters, so the getters may not reflect a setter call
     * alone.
     */
    String name_ = "";

    /**
     * Coordinates are kept as text exactly as supplied; nothing here parses or checks their
     * format.
     */
    private String ra = "";

    private String dec = "";

    /**
     * Only string field with a non-empty default: "2000" is returned by getEquinox until
     * setEquinox replaces it.
     */
    private String equinox = "2000";

    String vmag_ = "";

    /**
     * mag, vmag_ and magc_ are separate fields with separate accessors; setting one never changes
     * the others.
     */
    private String mag = "";

    String deltalambda_ = "";

    String maglambda_ = "";

    private String diam = "";

    private String refsource = "";

    private String comment = "";

    String lambdaobs_ = "";

    String size_ = "";

    String baseline_ = "";

    String vis_ = "";

    String magc_ = "";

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

    public void setBaseline(final String s) {
        this.baseline_ = s;
    }

    public void setDeltalambda(final String s) {
        deltalambda_ = s;
    }

    public void setLambdaobs(final String s) {
        this.lambdaobs_ = s;
    }

    public void setMagc(final String s) {
        this.magc_ = s;
    }

    public void setMaglambda(final String s) {
        maglambda_ = s;
    }

    public void setName(final String s) {
        this.name_ = s;
    }

    public void setSize(final String s) {
        this.size_ = s;
    }

    public void setVis(final String s) {
        vis_ = s;
    }

    public void setVmag(final String s) {
        this.vmag_ = s;
    }

    public Object accept(final BusinessVisitor visitor, final Object argument) {
        return null;
    }

    /**
     * Any long is accepted, including 0 and negatives, so 0 cannot tell "never set" apart from an
     * explicit 0.
     */
    public void setProgId(final long i) {
        progId_ = i;
    }

    public long getProgId() {
        return progId_;
    }

    /**
     * Any int is accepted; 0 is both the default and a value a caller may store.
     */
    public void setTargetId(final int i) {
        targetId_ = i;
    }

    public int getTargetId() {
        return targetId_;
    }

    /**
     * Returns the comment.
     * 
     * @return String
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns the dec.
     * 
     * @return String
     */
    public String getDec() {
        return dec;
    }

    /**
     * Returns the diam.
     * 
     * @return String
     */
    public String getDiam() {
        return diam;
    }

    /**
     * Returns the equinox.
     * 
     * @return String
     */
    public String getEquinox() {
        return equinox;
    }

    /**
     * Returns the mag.
     * 
     * @return String
     */
    public String getMag() {
        return mag;
    }

    /**
     * Returns the ra.
     * 
     * @return String
     */
    public String getRa() {
        return ra;
    }

    /**
     * Returns the refsource.
     * 
     * @return String
     */
    public String getRefsource() {
        return refsource;
    }

    /**
     * Returns the runDesc.
     * 
     * @return String
     */
    public String getRunDesc() {
        return runDesc;
    }

    /**
     * Sets the comment.
     * 
     * @param comment
     *            The comment to set
     */
    public void setComment(final String comment) {
        this.comment = comment;
    }

    /**
     * Sets the dec.
     * 
     * @param dec
     *            The dec to set
     */
    public void setDec(final String dec) {
        this.dec = dec;
    }

    /**
     * Sets the diam.
     * 
     * @param diam
     *            The diam to set
     */
    public void setDiam(final String diam) {
        this.diam = diam;
    }

    /**
     * Sets the equinox.
     * 
     * @param equinox
     *            The equinox to set
     */
    public void setEquinox(final String equinox) {
        this.equinox = equinox;
    }

    /**
     * Sets the mag.
     * 
     * @param mag
     *            The mag to set
     */
    public void setMag(final String mag) {
        this.mag = mag;
    }

    /**
     * Sets the ra.
     * 
     * @param ra
     *            The ra to set
     */
    public void setRa(final String ra) {
        this.ra = ra;
    }

    /**
     * Sets the refsource.
     * 
     * @param refsource
     *            The refsource to set
     */
    public void setRefsource(final String refsource) {
        this.refsource = refsource;
    }

    /**
     * Sets the runDesc.
     * 
     * @param runDesc
     *            The runDesc to set
     */
    public void setRunDesc(final String runDesc) {
        this.runDesc = runDesc;
    }

    /**
     * Sets the timeOnTarget.
     * 
     * @param timeOnTarget
     *            The timeOnTarget to set
     */
    public void setTimeOnTarget(final int timeOnTarget) {
        this.timeOnTarget_ = timeOnTarget;
    }

    /**
     * Returns the timeOnTarget.
     * 
     * @return int
     */
    public int getTimeOnTarget() {
        return timeOnTarget_;
    }

}
