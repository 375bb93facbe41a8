/*
 * Pairs an OB id with a baseline string; the only constructor sets both, so there is no
 * no-argument construction.
 */
package org.renvivel.ohs.domain.phase2;

public class ObBaseline 
{
	private Integer obId;
	private String baseline;

	public ObBaseline(Integer id, String baseline)
	{
		this.obId = id;
		this.baseline = baseline;
	}
	
	public Integer getObId()
	{
		return obId;
	}

	public void setObId(Integer obId)
	{
		this.obId = obId;
	}

	public String getBaseline()
	{
		return baseline;
	}

	public void setBaseline(String baseline)
	{
		this.baseline = baseline;
	}
	
}
