/*
 * Holds one target record of an observation block: itemName, ra, dec, equinox, propra, propdec,
 * mag, color, diffra, diffdec, epoch, objClass and comments, plus the owning ObsBlock and its
 * obId. The Target constructor fills only name, ra, dec, comments and equinox from a phase-1
 * target, and every other field keeps its declared default. equals and hashCode cover the same
 * thirteen fields and leave out obsBlock and obId, so two packages with the same target data are
 * equal even when attached to different blocks. clone builds a fresh instance from the no-argument
 * constructor and copies field references across.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

import org.renvivel.ohs.domain.phase1.Target;

public class TargetPackage implements Cloneable, Serializable {
	
	private static final long serialVersionUID = 1L;

	/* The maximum length of target name to accomodate in PB*/
	private static final int MAX_NAME_LENGTH = 32;
	
	
	private ObsBlock obsBlock;

    private Integer obId;

    /**
     * These defaults are what a no-argument instance carries and what clone falls back to: when a
     * source field is null, the copy keeps the default instead, so a null itemName comes back as
     * "No name" and a null ra as 0.
     */
    private String itemName = new String("No name");

    private Integer ra = 0;

    private Integer dec = 0;

    /**
     * Stored and compared as text in equals, so this "2000" and the "2000.0" that the Target
     * constructor produces for the same value are not equal.
     */
    private String equinox = "2000";

    private Double propra = new Double(0);

    private Double propdec = new Double(0);

    /**
     * mag and color are primitives, so they default to 0, are compared with != in equals and are
     * copied unconditionally in clone.
     */
    private long mag;

    private String comments;

    private long color;

    private Double diffra = new Double(0);

    private Double diffdec = new Double(0);

    private Double epoch = new Double(2000);

    private String objClass = new String();

    /**
     * Leaves every field at its declared default; clone starts from this instance.
     */
    public TargetPackage() {
    }

    /**
     * The phase-1 target must have a non-null item name and a non-null equinox, since length() and
     * floatValue() are called on them directly.
     */
    public TargetPackage(Target phase1) {
		String targetName = phase1.getItemName();

		// A name longer than MAX_NAME_LENGTH keeps its first MAX_NAME_LENGTH - 1 characters: a
		// 40-character name keeps 31, while a name of exactly 32 is kept whole.
		if (targetName.length() > MAX_NAME_LENGTH)
			targetName = targetName.substring(0, MAX_NAME_LENGTH - 1);

		setItemName(targetName);
		setRa(phase1.getrA());
		setDec(phase1.getDec());
		// A missing phase-1 comment is stored as an empty string, so packages built here never
		// hold null comments.
		setComments(phase1.getComments() == null ? "" : phase1.getComments());
		// The value goes through float before formatting, so an equinox of 2000 is stored as
		// "2000.0" rather than the field default "2000".
		setEquinox(Float.toString(phase1.getEquinox().floatValue()));
	}
    
    
    public Integer getObId() {
        return this.obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public ObsBlock getObsBlock() {
        return this.obsBlock;
    }

    public void setObsBlock(ObsBlock obsBlocks) {
        this.obsBlock = obsBlocks;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getRa() {
        return this.ra;
    }

    public void setRa(Integer ra) {
        this.ra = ra;
    }

    public Integer getDec() {
        return this.dec;
    }

    public void setDec(Integer dec) {
        this.dec = dec;
    }

    public String getEquinox() {
        return this.equinox;
    }

    public void setEquinox(String equinox) {
        this.equinox = equinox;
    }

    public Double getPropra() {
        return this.propra;
    }

    public void setPropra(Double propra) {
        this.propra = propra;
    }

    public Double getPropdec() {
        return this.propdec;
    }

    public void setPropdec(Double propdec) {
        this.propdec = propdec;
    }

    public long getMag() {
        return this.mag;
    }

    public void setMag(long mag) {
        this.mag = mag;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getColor() {
        return this.color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public Double getDiffra() {
        return this.diffra;
    }

    public void setDiffra(Double diffra) {
        this.diffra = diffra;
    }

    public Double getDiffdec() {
        return this.diffdec;
    }

    public void setDiffdec(Double diffdec) {
        this.diffdec = diffdec;
    }

    public Double getEpoch() {
        return this.epoch;
    }

    public void setEpoch(Double epoch) {
        this.epoch = epoch;
    }

    public String getObjClass() {
        return this.objClass;
    }

    public void setObjClass(String objClass) {
        this.objClass = objClass;
    }
    
    /**
     * Lists every field on its own line, including the owning obsBlock rendered by its own
     * toString, even though hashCode and equals ignore that field.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("TargetPackage[");
        buffer.append("\nobsBlock = ").append(obsBlock);
        buffer.append("\nobId = ").append(obId);
        buffer.append("\nitemName = ").append(itemName);
        buffer.append("\nra = ").append(ra);
        buffer.append("\ndec = ").append(dec);
        buffer.append("\nequinox = ").append(equinox);
        buffer.append("\npropra = ").append(propra);
        buffer.append("\npropdec = ").append(propdec);
        buffer.append("\nmag = ").append(mag);
        buffer.append("\ncomments = ").append(comments);
        buffer.append("\ncolor = ").append(color);
        buffer.append("\ndiffra = ").append(diffra);
        buffer.append("\ndiffdec = ").append(diffdec);
        buffer.append("\nepoch = ").append(epoch);
        buffer.append("\nobjClass = ").append(objClass);
        buffer.append("]");

        return buffer.toString();
    }
    
    /**
     * Combines the thirteen target fields in a fixed order with multiplier 31. A null field
     * contributes 0, and obsBlock and obId are left out so that the hash matches equals.
     */
    @Override
    public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    // Folds the 64-bit long into an int by XORing its high and low halves, the same fold that
	    // Long.hashCode uses.
	    result = prime * result + (int) (color ^ (color >>> 32));
	    result = prime * result + ((comments == null) ? 0 : comments.hashCode());
	    result = prime * result + ((dec == null) ? 0 : dec.hashCode());
	    result = prime * result + ((diffdec == null) ? 0 : diffdec.hashCode());
	    result = prime * result + ((diffra == null) ? 0 : diffra.hashCode());
	    result = prime * result + ((epoch == null) ? 0 : epoch.hashCode());
	    result = prime * result + ((equinox == null) ? 0 : equinox.hashCode());
	    result = prime * result + ((itemName == null) ? 0 : itemName.hashCode());
	    result = prime * result + (int) (mag ^ (mag >>> 32));
	    result = prime * result + ((objClass == null) ? 0 : objClass.hashCode());
	    result = prime * result + ((propdec == null) ? 0 : propdec.hashCode());
	    result = prime * result + ((propra == null) ? 0 : propra.hashCode());
	    result = prime * result + ((ra == null) ? 0 : ra.hashCode());
	    return result;
    }

    /**
     * Requires exactly the same runtime class, then checks each target field in turn, treating two
     * nulls as equal and returning false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
	    if (this == obj)
		    return true;
	    if (obj == null)
		    return false;
	    if (getClass() != obj.getClass())
		    return false;
	    TargetPackage other = (TargetPackage) obj;
	    if (color != other.color)
		    return false;
	    if (comments == null) {
		    if (other.comments != null)
			    return false;
	    } else if (!comments.equals(other.comments))
		    return false;
	    if (dec == null) {
		    if (other.dec != null)
			    return false;
	    } else if (!dec.equals(other.dec))
		    return false;
	    if (diffdec == null) {
		    if (other.diffdec != null)
			    return false;
	    } else if (!diffdec.equals(other.diffdec))
		    return false;
	    if (diffra == null) {
		    if (other.diffra != null)
			    return false;
	    } else if (!diffra.equals(other.diffra))
		    return false;
	    if (epoch == null) {
		    if (other.epoch != null)
			    return false;
	    } else if (!epoch.equals(other.epoch))
		    return false;
	    if (equinox == null) {
		    if (other.equinox != null)
			    return false;
	    } else if (!equinox.equals(other.equinox))
		    return false;
	    if (itemName == null) {
		    if (other.itemName != null)
			    return false;
	    } else if (!itemName.equals(other.itemName))
		    return false;
	    if (mag != other.mag)
		    return false;
	    if (objClass == null) {
		    if (other.objClass != null)
			    return false;
	    } else if (!objClass.equals(other.objClass))
		    return false;
	    if (propdec == null) {
		    if (other.propdec != null)
			    return false;
	    } else if (!propdec.equals(other.propdec))
		    return false;
	    if (propra == null) {
		    if (other.propra != null)
			    return false;
	    } else if (!propra.equals(other.propra))
		    return false;
	    if (ra == null) {
		    if (other.ra != null)
			    return false;
	    } else if (!ra.equals(other.ra))
		    return false;
	    return true;
    }

    /**
     * Copies references rather than calling super.clone, so the copy points at the same ObsBlock
     * as the original. The Integer, Double and String values it shares are immutable.
     */
    @Override
    public Object clone() {
        TargetPackage obj = null;

        obj = new TargetPackage();

        if (this.obsBlock != null) {
            obj.obsBlock = this.obsBlock;
        }

        if (this.obId != null) {
            obj.obId = this.obId;
        }

        if (this.itemName != null) {
            obj.itemName = this.itemName;
        }

        if (this.ra != null) {
            obj.ra = this.ra;
        }

        if (this.dec != null) {
            obj.dec = this.dec;
        }

        if (this.equinox != null) {
            obj.equinox = this.equinox;
        }

        if (this.propra != null) {
            obj.propra = this.propra;
        }

        if (this.propdec != null) {
            obj.propdec = this.propdec;
        }

        obj.mag = this.mag;

        if (this.comments != null) {
            obj.comments = this.comments;
        }

        obj.color = this.color;

        if (this.diffra != null) {
            obj.diffra = this.diffra;
        }

        if (this.diffdec != null) {
            obj.diffdec = this.diffdec;
        }

        if (this.epoch != null) {
            obj.epoch = this.epoch;
        }

        if (this.objClass != null) {
            obj.objClass = this.objClass;
        }

        return obj;
    }
}
