/*
 * Holds run-level flags (pre-imaging, Chilean, carry-over, time-critical, run started) and a
 * proposal type code as a plain bean. The type has a setter but no getter and is read only through
 * isLarge, which compares it with the large proposal type code.
 */
package org.renvivel.ohs.dfs;

/**
* This class is used to hold run level information
*
*/
public class RunProperties extends BusinessObject
{
	private boolean preImaging = false;
	private boolean isChilean = false;
	private boolean isCarryOver = false;
	/**
	 * Defaults to 0 until setType is called, so isLarge is true for an unset type only if the
	 * large type code is 0.
	 */
	private int type;
	private boolean timeCritical = false;
	private boolean runStarted;


	
	public RunProperties()
	{
	}
	public Object accept(BusinessVisitor v, Object details)
	{
		return null;	
	}
	
	public void postProecess()
	{		
	}

	public boolean isCarryOver() {
		return isCarryOver;
	}

	public boolean isChilean() {
		return isChilean;
	}

	public boolean isPreImaging() {
		return preImaging;
	}

	public void setCarryOver(boolean b) {
		isCarryOver = b;
	}

	public void setChilean(boolean b) {
		isChilean = b;
	}

	public void setPreImaging(boolean b) {
		preImaging = b;
	}

	public void setType(int i) {
		type = i;
	}

	/**
	 * True only when the stored type equals ProposalType.LARGE_INT; any other code, including the
	 * unset default, gives false.
	 */
	public boolean isLarge()
	{
		boolean result = false;
		if (ProposalType.LARGE_INT.intValue()== type)
			result = true;
		return result;
	}

	public void setTimeCritical(boolean b)
	{
		timeCritical=b;
	}

	public boolean isTimeCritical() {
		return timeCritical;
	}

	public boolean isRunStarted()
	{
		return runStarted;
	}

	public void setRunStarted(boolean b) {
		runStarted = b;
	}

}
