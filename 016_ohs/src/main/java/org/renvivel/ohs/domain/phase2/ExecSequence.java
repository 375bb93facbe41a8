package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * The schedule is built by specifying an execution sequence for a Schedule.
 * This class is a utility entity used to handle those sequences.
 *
 */

public class ExecSequence implements Serializable 
{
	/**
	 * Links one ObsBlock to a Schedule at a given position; the composite ExecSequenceId
	 * identifies the pair.
	 */
	private static final long serialVersionUID = 1L;

	private ExecSequenceId id;

    private Schedule schedule;
    private ObsBlock obsBlock;

    /**
     * Position of the block within the schedule; a primitive, so it is 0 until set.
     */
    private long sequence;

    public ExecSequence() {}

    public ExecSequence(ExecSequenceId id, Schedule schedules, ObsBlock obsBlocks,
			long sequence) {
		super();
		this.id = id;
		this.schedule = schedules;
		this.obsBlock = obsBlocks;
		this.sequence = sequence;
	}

    /**
     * Getter for id
     * @return Returns the id.
     */
    public ExecSequenceId getId() {
        return id;
    }
    /**
     * Setter for id
     * @param id The id to set.
     */
    public void setId(ExecSequenceId id) {
        this.id = id;
    }


    public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedules) {
		this.schedule = schedules;
	}

    public ObsBlock getObsBlock() {
		return obsBlock;
	}

	public void setObsBlock(ObsBlock obsBlocks) {
		this.obsBlock = obsBlocks;
	}

	/**
     * Getter for sequence
     * @return Returns the sequence.
     */
    public long getSequence() {
        return sequence;
    }
    /**
     * Setter for sequence
     * @param sequence The sequence to set.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }


}
