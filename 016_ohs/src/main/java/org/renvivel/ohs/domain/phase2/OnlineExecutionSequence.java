/*
 * Holds a sequence number and a hostname for an OB id, with an optional link to the ObsBlock
 * itself. Every field is a boxed value or a reference, so each getter returns null until its field
 * is set.
 */
package org.renvivel.ohs.domain.phase2;

public class OnlineExecutionSequence implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private Integer obId;
    private ObsBlock obsBlock;
    private Integer sequence;
    private String hostname;

    public OnlineExecutionSequence() {
    }

    public OnlineExecutionSequence(Integer obId, ObsBlock obsBlock,
            Integer sequence, String hostname) {
        this.obId = obId;
        this.obsBlock = obsBlock;
        this.sequence = sequence;
        this.hostname = hostname;
    }

    /**
     * The ObsBlock is not set here and stays null until setObsBlock is called.
     */
    public OnlineExecutionSequence(Integer obId, Integer sequence,
            String hostname) {
        this.obId = obId;
        this.sequence = sequence;
        this.hostname = hostname;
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

    public Integer getSequence() {
        return this.sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getHostname() {
        return this.hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

}
