/*
 * Supplies every setting the engine reads: which queues to load and for whom, the time window, the
 * visibility, plot and weather constraints, the site position and the ranking algorithm.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.Date;

import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.StrehlRatio;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.phase2.visibility.VisicalcOptions;

public interface OrangModel {
	
	/**
	 * loadObList reads queue names by this type: telescope from getQueuesTelescopes, instrument
	 * from getQueuesInstruments, queues from getSelectedQueues; any other value, including -1,
	 * throws UnsupportedOperationException.
	 */
	public final static int OB_SELECTION_TELESCOPE = 0;
	public final static int OB_SELECTION_INSTRUMENT = 1;
	public final static int OB_SELECTION_QUEUES = 2;
	public final static int OB_SELECTION_WRONG = -1;

	
	public abstract String getObSelectionQueue();

	public abstract String[] getSelectedQueues();

	public abstract String getObSelectionTelescope();

	public abstract int getObSelectionType();

	/**
	 * The Date pair bounds the visibility calculation and the timeline; the ISO strings set a
	 * saved queue's start time and its duration, end minus start.
	 */
	public abstract Date getStartDate();
	
	public abstract Date getEndDate();
	public abstract String getEndISODate();
	

//		Constraints
	public abstract int getStepInterval();

	public abstract Seeing getSeeingValue();

	public abstract SkyTransparency getSkyTransp();


	public abstract StrehlRatio getStrehlRatio();


	public abstract int getAirmassValuePercentage();


	public abstract boolean isFliConstrain(); 
	public abstract int getFliRelaxPercentage();

	public abstract boolean isMoonAngleConstrain();
	public abstract boolean isTimeIntervalConstrain(); 
	public abstract boolean isSidTimeIntervalConstrain();

	public abstract int getMoonAngleDegree();


	public abstract boolean isMoonDistanceConstrain(); 
	public abstract int getMoonRelaxPercentage();
	public abstract boolean isSunAngleConstrain(); 
	public abstract int getSunAngleDegree();


	public abstract String getRankingAlgorithm();
	public abstract String getTimelineAlgorithm();

	/**
	 * User and super-user flag are passed to the queue loader with the queue names.
	 */
	public abstract String getUser();

	public abstract boolean isSuperUser();

	public abstract VisicalcOptions getVisiCalcOptions();


	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract String getStartISODate();
	
	public abstract boolean isTelescopeZenithConstraint();

	public abstract String[] getQueuesTelescopes();
	

	public abstract String[] getQueuesInstruments();


	/**
	 * Used to filter the loaded OBs before visibility is computed.
	 */
	public abstract WeatherConstraint getWeatherConstraint();

}
