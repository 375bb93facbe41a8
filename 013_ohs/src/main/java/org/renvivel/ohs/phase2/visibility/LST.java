package org.renvivel.ohs.phase2.visibility;

public class LST extends JNIWrapper
{
	
	public double getLST(double jDate)
	{
	  double lst   = 0.0;
	  double lstFrac   = 0.0;
	  
	  lst =  jDate - 2400000.5;          //Modified Julian Date
	  // date is passed to slaGmsta in two parts
	  lstFrac = lst-(Math.floor(jDate));
	  lst = lst-lstFrac;
	  
	  return jnislaGmsta(lst,lstFrac);
	}	
}
