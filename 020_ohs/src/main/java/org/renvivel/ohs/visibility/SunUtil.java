package org.renvivel.ohs.visibility;

import com.mhuss.AstroLib.Latitude;
import com.mhuss.AstroLib.Longitude;
import com.mhuss.AstroLib.NoInitException;
import com.mhuss.AstroLib.ObsInfo;
import com.mhuss.AstroLib.PlanetData;

import java.util.Date;

/**
 * Utility class to manage sun rise and set times
 */
public class SunUtil 
{
	
	/**
	 * Return the Sun Twilight time for a given day
	 * @param setAngle the angle of the sun at which the calculation stops
	 * @param stepInterval the time step in minutes to be used in the calculations
	 * @param start Date set modified julian day to use as the start date
	 * @param longit site longitude (radians, east +ve) (see Latitude.java)
	 * @param lat site latitude (geodetic) (radians)
	 * @return the sun set/Twlight time
	 */
	public Date getSunTwilightTime(double setAngle,
			int stepInterval,
			Date start,
			double longit,
			double lat	)
	{
		Date d = null;
		try
		{
		Date sunRiseTime =  getSunRiseTime(setAngle,
				stepInterval,
				start,
				longit,
				lat	);
		// Set the date to the time just before the actual rise time.
		d = new Date(sunRiseTime.getTime() - (60000 * stepInterval));
		// Start one step before the rise time so the first sample is already on the night side of
		// the rise.
		double jdate = JulianDate.getJDC(d);
		
		double sunAngle = sunElevation(jdate,longit, lat);
		
		// Move the date backwards from the rise time in time steps of
		// 'stepInterval', calculating sun elevation for each step until
		// elevation is no longer below the 'setAngle'
		while (sunAngle < setAngle)
		{
			// decrease the date by 'stepInterval' minutes
			d = new Date(d.getTime() - (60000 * stepInterval));
			jdate = JulianDate.getJDC(d);
			sunAngle = sunElevation(jdate,longit, lat);	       
		}

		}	catch (Exception e)
		{
			// do nothing
		}
		return d;
	}
	
	/**
	 * Return the Sun rise time for a given day
	 * @param riseAngle angle above which we consider the sun to have risen
	 * @param stepInterval the time step in minutes to be used in the calculations
	 * @param start Date set modified julian day to use as the start date
	 * @param longit site longitude (radians, east +ve) (see Latitude.java)
	 * @param lat site latitude (geodetic) (radians)
	 * @return the sun rise time, or null if the sun does not rise within a year
	 * @throws NoInitException
	 */
	public Date getSunRiseTime( double riseAngle,
									int stepInterval,
									Date start,
									double longit,
									double lat	) throws NoInitException
	{
		Date d = new Date(start.getTime());
		double jdate = JulianDate.getJDC(d);
		
		double sunAngle =  sunElevation(jdate,longit, lat);
		
		// riseNext false means the Sun is already up at start, so the loop must first see it go
		// below riseAngle and only then stop on the next rise.
		boolean riseNext = true;
		if (sunAngle > riseAngle)
		{
			// if the Sun angle is already above the 'riseAngle' then
			// we don't want to return immediately, but wait for the
			// next rise
			riseNext = false;
		}
		
		// Move the date forward from the 'start' date in steps of
		// 'stepInterval' minutes calculating sun elevation for each step until
		// elevation is over the 'riseAngle'
		long searchEnd = start.getTime() + 366L * 24L * 60L * 60000L;
		while (sunAngle < riseAngle || !riseNext)
		{
			// the sun's yearly cycle has been covered without a rise
			if (d.getTime() > searchEnd)
			{
				return null;
			}
	
			// increase the date by 'stepInterval' minutes
			d = new Date(d.getTime() + (60000 * stepInterval));
			jdate = JulianDate.getJDC(d);
			sunAngle =  sunElevation(jdate,longit, lat);		
			if (sunAngle < riseAngle)
			{
				riseNext = true;
			}

		}
		
		return d;
	}
	
	/**
	 * <p>
	 * Method to determine the elevation of the Sun at the specified 
	 * Julian date and observer location.
	 * </p>
	 * @param jdate Julian date
	 * @param longit East Longitude in Radians
	 * @param lat Latitude in Radians
	 * @return the sun elevation in degrees
	 *
	 */
	private double sunElevation(double jdate, double longit,
			double lat) throws NoInitException
	{
		double tmp = 0.0;

		Latitude latitude = new Latitude( Math.toDegrees( lat ) );  
		// Longitude is negated because this library takes west as positive, while callers pass
		// east-positive radians.
		Longitude longitude = new Longitude( Math.toDegrees(-longit ) );  
		ObsInfo oi = new ObsInfo( latitude, longitude );				  
		// planet index 0 is the Sun
		PlanetData pd = new PlanetData( 0, jdate, oi );		
		
		// getAltAzRadius is treated as the sine of the altitude, so asin gives the elevation in
		// radians before conversion to degrees.
		tmp = Math.asin( pd.getAltAzRadius() );
        Double sunAngle = new Double(Math.toDegrees( tmp ) );     
		
		return sunAngle;
	}

	
}
