/*
 * Builds a text report of the time intervals of each OB selected through the interactor and passes
 * it to the interactor for display. For each OB it loads the intervals from ObsBlockService, sorts
 * them by type and start date, splits them into absolute and sidereal lists, and appends a header
 * plus the timeIntervalInfo text. Progress advances once per OB. Any Throwable is logged and
 * handed to ErrorHandler, and interactor.finished runs on every path. setObsBlockService and
 * setInteractor must be called before perform.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.ObsBlockNodeWithProperties;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.TimeIntervalInteractor;

/**Obtains from the database and displays for each of the loaded ObsBlocks its defined time intervals.
 * 
 */
public class TimeIntervalActionPerformer implements Performer{
    
    /**
     * Begins with a line break so the text stands on its own line under the OB header.
     */
    public static final String NO_TIME_INTERVALS = "\r\n No Time Intervals.";
    public static final String SIDEREAL_TIME_INTERVALS = "Sidereal Time Intervals:";
    public static final String ABSOLUTE_TIME_TEXT = "Absolute Time Intervals:";
	private static final Logger LOG = Logger.getLogger( TimeIntervalActionPerformer.class );
	private ObsBlockService obsBlockService;
	/**
	 * Prefix of the header line written for each OB in the report.
	 */
	public static final String OBID_TEXT = "OB Id:";
	private TimeIntervalInteractor interactor;
    
    /**Sets the ObsBlockService to be used by this action
     * @param obsBlockService ObsBlockService
     */
    public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;		
	}
    
    
    /**Comparator for the TimeInterval type and start date. 
     */
    public class TimeIntervalTypeAndStartDateComparator implements Comparator<TimeInterval>{
        /**{@inheritDoc}
         */
        public int compare(TimeInterval t1, TimeInterval t2) {
            // If either interval is null the two count as equal.
            if( t1 != null && t2 != null ){
                // Orders by type first, then by start date. For example, two intervals of the same
                // type starting at 10:00 and 08:00 come out with 08:00 first.
                int compareTypeTo = t1.getTiType().compareTo(t2.getTiType());
                if( compareTypeTo == 0 ){
                    return t1.getStartIntervalAsDate().compareTo(t2.getStartIntervalAsDate());
                }
                return compareTypeTo;
            }
            return 0;
        }
        
    }

	
	/**{@inheritDoc}
	 */
	public Object perform() {
		try {
			ArrayList<ObsBlockNodeWithProperties> obsBlockList = interactor.getSelectedNodes();

			
			// An empty selection gives a warning and returns null without starting a task; the
			// finally block still calls finished.
			if (obsBlockList.size() == 0) {
				ErrorMessages.announceWarn("No OBs loaded.");
				return null;
			}

			// The task has one step per OB, matching the one showProgress call per loop pass.
			interactor.startLongRunningTask("retrieving times", obsBlockList.size());

			StringBuffer report = new StringBuffer();
			
			for (ObsBlockNodeWithProperties obNode: obsBlockList) {
				report.append("\r\n"+OBID_TEXT+" "+obNode.getObId()+ " Name:'"+obNode.getObName()+"'");
				// One service call per OB. An exception here stops the whole loop, and nothing is
				// displayed.
				List<TimeInterval> timeIntervals = obsBlockService.loadTimeIntervalsById(obNode.getObId());

				if( timeIntervals.size() == 0 ){
				    report.append(NO_TIME_INTERVALS);
				}else{
                	// Sorting before splitting keeps type and start order inside each list.
                	// Intervals that are neither standard nor sidereal go into neither list and
                	// are left out of the report.
                	Collections.sort(timeIntervals,new TimeIntervalTypeAndStartDateComparator());
				    ArrayList<TimeInterval> absoluteTimeIntervals = new ArrayList<TimeInterval>();
				    ArrayList<TimeInterval> siderealTimeIntervals = new ArrayList<TimeInterval>();
				    for( TimeInterval timeInterval : timeIntervals ){
				        if( timeInterval.isStandardTimeInterval()){
				            absoluteTimeIntervals.add(timeInterval);
				        }else if( timeInterval.isSiderealTimeInterval()){
				            siderealTimeIntervals.add(timeInterval);	
				        }
				    }
				    report.append(timeIntervalInfo(absoluteTimeIntervals,siderealTimeIntervals));
                }
				interactor.showProgress();
			}
			// Reached only when every OB was processed without an exception.
			interactor.display(report.toString());
		} catch(Throwable e) {
			LOG.error(e,e);
            ErrorHandler.handleThrowable(e);
		} finally {
			// Runs after success, after a handled error and after the early return for an empty
			// selection.
			interactor.finished();
		}
		// TRUE is returned even after an error has been handled; only the empty-selection case
		// returns null.
		return Boolean.TRUE;
	}

	/**Formats first the absolute and then the sidereal time intervals for the input data. 
	 * The absolute values are given in date format and the sidereal ones in HH:SS.
	 * @param absoluteTimeIntervals List
	 * @param siderealTimeIntervals List
	 * @return String. 
	 */
	public static String timeIntervalInfo(List<TimeInterval> absoluteTimeIntervals,
                                          List<TimeInterval> siderealTimeIntervals) {
        // Each heading is written only when its list is non-empty. For example, one absolute
        // interval and no sidereal ones give the absolute heading followed by a single "start ..
        // end" line.
        StringBuffer report = new StringBuffer();
        if( absoluteTimeIntervals.size()>0){
        	report.append("\r\n"+ABSOLUTE_TIME_TEXT);
        }   
        for( TimeInterval timeInterval : absoluteTimeIntervals ){
            // Absolute bounds are read as dates and formatted with Convert.dateToIsoDate.
            String minTime = Convert.dateToIsoDate(timeInterval.getStartIntervalAsDate());
            String maxTime = Convert.dateToIsoDate(timeInterval.getEndIntervalAsDate());
            report.append("\r\n\t"+minTime + " .. "+maxTime );
        }
        if( siderealTimeIntervals.size()>0){
        	report.append("\r\n"+SIDEREAL_TIME_INTERVALS);
        }   
        for( TimeInterval timeInterval : siderealTimeIntervals ){
            // Sidereal bounds are the raw long values, formatted with Convert.longToHHSS.
            String minTime = Convert.longToHHSS(timeInterval.getStartInterval());
            String maxTime = Convert.longToHHSS(timeInterval.getEndInterval());
            report.append("\r\n\t"+minTime + " .. "+maxTime );
        }
        return report.toString();
    }
    
	public void setInteractor(Interactor interactor) {
		// Throws ClassCastException if the object is not a TimeIntervalInteractor.
		this.interactor = (TimeIntervalInteractor) interactor; 
		
	}

	public Interactor getInteractor() {
		return interactor;
	}

}
