/*
 * Accepts every directory, and accepts a file only when the first dot-separated part of its name,
 * uppercased, is a configured instrument and that instrument's date-window filter accepts the
 * file.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class InstruFilter implements FilenameFilter 
{
	static final Logger logger = Logger.getLogger(InstruFilter.class);
	
	private final Map<String, Integer> d_instrumentPeriods;
	private Map<String, DateFileFilter> d_filters = new HashMap<String, DateFileFilter>();
	
	public InstruFilter(long date, Map<String, Integer> instrumentPeriods)
	{
		d_instrumentPeriods = instrumentPeriods;
		
		for (String instrument : d_instrumentPeriods.keySet())
		{
			// accepted files are dated within [ date - period, date + period ],
			// with the period (in days) specific for an instrument
			long startDate = date - 86400000L * d_instrumentPeriods.get(instrument);
			// Days become milliseconds in long arithmetic: a period of 2 gives date ± 172,800,000
			// ms.
			long endDate = date + 86400000L * d_instrumentPeriods.get(instrument);
			d_filters.put(instrument, new DateFileFilter(startDate, endDate));
		}
	}
	
	public boolean accept(File dir, String name)
	{
		boolean accepted = false;
		
		if (new File(dir + File.separator + name).isDirectory())
			accepted = true;
		else
		{
			String[] parts = name.split("\\."); 
			if (parts.length > 0)
			{
				// For a name like abc.def.gz the key is ABC, so the map's keys must be uppercase;
				// an unknown key leaves accepted false.
				String instrument = parts[0].toUpperCase();
				if (d_filters.get(instrument) != null)
					accepted = d_filters.get(instrument).accept(dir, name);
			}
		}
					
		return accepted;
	}
}
