package org.renvivel.ohs.domain.phase2;

/**
 * Association between an OB, a mask and a telescope setup.
 *  
 */
public class ObsblkMask implements java.io.Serializable {

    /**
     * Links one OB to one mask for the telescope setup and index held in the composite id.
     */
    private static final long serialVersionUID = 1L;
    private ObsblkMaskId id;
    private ObsBlock obsBlock;
    private Mask mask;

    public ObsblkMask() {
    }

    /**
     * Leaves the mask null, so callers of getMask must handle a missing mask.
     */
    public ObsblkMask(ObsblkMaskId id, ObsBlock obsBlock) {
        this.id = id;
        this.obsBlock = obsBlock;
    }

    public ObsblkMask(ObsblkMaskId id, ObsBlock obsBlock, Mask mask) {
        this.id = id;
        this.obsBlock = obsBlock;
        this.mask = mask;
    }

    /**
     * @return the id of the OB, telescope setup index and adp index.
     */
    public ObsblkMaskId getId() {
        return this.id;
    }

    public void setId(ObsblkMaskId id) {
        this.id = id;
    }

    /** 
     * @return the ObsBlock.
     */
    public ObsBlock getObsBlock() {
        return this.obsBlock;
    }

    public void setObsBlock(ObsBlock obsBlock) {
        this.obsBlock = obsBlock;
    }

    /** 
     * @return the Mask
     */
    public Mask getMask() {
        return this.mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

}
