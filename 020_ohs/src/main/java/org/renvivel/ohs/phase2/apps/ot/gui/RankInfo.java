package org.renvivel.ohs.phase2.apps.ot.gui;

/**
 * Holds the information for the ranks on the Proposal that are
 * put in sorted ascending order in the queue 
 */
public class RankInfo implements Comparable<Object> {

	/**
	 * The rank string, like "B", "C", etc.
	 */
	private String rankString = null;
	
	/**
	 * The counter of the rank, also returned as table index
	 */
	private Integer rankCounter = null;
	
	/**
	 * The description of the rank
	 */
	private String rankDescription = null;
	
	/**
	 * The original position of the ranks in the table
	 */
	private Integer position;
	
	
	/**
	 * CTOR
	 */
	public RankInfo (String rank, int position) {
		// position records where the rank first stood, so it survives re-sorting by rank string.
		setPosition(new Integer(position));
		setRankString(rank);
	}
	
	
	/**
	 * Compares by rank string; returns 0 if either rank string is null
	 * or the other object is not a RankInfo.
	 */
	@Override
	public int compareTo(Object o) {
		
		int result = 0;
		
		if (getRankString() != null && o != null) {
			if (o instanceof RankInfo) {
				RankInfo rankClass = (RankInfo) o;
				if (rankClass.getRankString() != null) {
					result =  getRankString().compareTo(rankClass.getRankString());
				}
			}
		}
		
		return result;
	}


	/**
	 * @return the rankCounter
	 */
	public Integer getRankCounter() {
		return rankCounter;
	}

	/**
	 * The table index is the rank counter itself. It is null until setRankCounter is called.
	 */
	public Integer getTableIndex() {
		return rankCounter;
	}
	
	/**
	 * @param rankCounter the rankCounter to set
	 */
	public void setRankCounter(Integer rankCounter) {
		this.rankCounter = rankCounter;
	}


	/**
	 * @return the rankString
	 */
	public String getRankString() {
		return rankString;
	}


	/**
	 * @param rankString the rankString to set
	 */
	private void setRankString(String rankString) {
		this.rankString = rankString;
	}


	/**
	 * @return the rankDescription
	 */
	public String getRankDescription() {
		return rankDescription;
	}


	/**
	 * @param rankDescription the rankDescription to set
	 */
	public void setRankDescription(String rankDescription) {
		this.rankDescription = rankDescription;
	}


	/**
	 * @param position the position to set
	 */
	private void setPosition(Integer position) {
		this.position = position;
	}


	/**
	 * @return the position
	 */
	public Integer getPosition() {
		return position;
	}

}
