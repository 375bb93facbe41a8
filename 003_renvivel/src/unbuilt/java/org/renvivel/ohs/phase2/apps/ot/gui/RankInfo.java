package org.renvivel.ohs.phase2.apps.ot.gui;

/**
 * Natural order is by rank string. compareTo returns 0 when either rank string is null or o is not
 * a RankInfo, so such entries tie with everything.
 */
public class RankInfo implements Comparable {

    /*
     * The rank string.
     */
    private String rankString = null;

    /**
     * The number of entries of this rank string.
     */
    private Integer rankCounter = null;

    /**
     * The description of this rank.
     */
    private String rankDescription = null;

    /**
     * The table position of this rank entry.
     */
    private Integer position;

    /** Creates a new instance of RankInfo */
    public RankInfo(String rank, int position) {
	// The position is set once and has no public setter; TableIndexComparator orders by it.
	this.setPosition(new Integer(position));
	setRankString(rank);
    }

    @Override
    public int compareTo(Object o) {
	int result = 0;
	if (getRankString() != null && o != null && o instanceof RankInfo) {
	    RankInfo rankClass = (RankInfo) o;
	    if (rankClass.getRankString() != null)
		result = getRankString().compareTo(rankClass.getRankString());
	}
	return result;
    }

    public Integer getRankCounter() {
	return rankCounter;
    }

    public Integer getTableIndex() {
	return position;
    }

    public void setRankCounter(Integer rankCounter) {
	this.rankCounter = rankCounter;
    }

    public String getRankString() {
	return rankString;
    }

    private void setRankString(String rankString) {
	this.rankString = rankString;
    }

    public String getRankDescription() {
	return rankDescription;
    }

    public void setRankDescription(String rankDescription) {
	this.rankDescription = rankDescription;
    }

    private void setPosition(Integer position) {
	this.position = position;
    }

    public Integer getPosition() {
	return position;
    }
}
