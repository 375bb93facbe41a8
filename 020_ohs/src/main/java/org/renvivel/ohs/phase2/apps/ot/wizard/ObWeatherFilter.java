package org.renvivel.ohs.phase2.apps.ot.wizard;

import com.mhuss.AstroLib.AstroOps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.RankAlgorithm;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.Seeing;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.dfs.phase2.WindInfo;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.visibility.JulianDate;
import org.renvivel.ohs.visibility.VisibilityCalcUtils;
import org.renvivel.ohs.visibility.VisibilityJCalc;

/**
 * Checks if the OBs meets the criteria of the weather conditions and store the
 * OBs that don't in a different lists.
 */
public class ObWeatherFilter implements ProgressModel {
     
    /**
     * Logger
     */
    protected static final Logger LOG = Logger.getLogger(ObWeatherFilter.class);
    
    /**
     * OBs outside the weather filtering
     */
    List<OBScheduleInfo> obWeatherOut = new ArrayList<OBScheduleInfo>();
    
    /**
     * Slack for double comparisons in the seeing and PWV checks; a value that differs from a limit
     * only by rounding still passes.
     */
    public static final double TOLERANCE = 0.0001d;
    
    public List<OBScheduleInfo> getObWeatherOut() {
        return obWeatherOut;
    }

    /**
     * Filters the array of OB based on seeing, sky, ATM, PWV and wind constraints.
     * 
     * @param currentConstraint
     * @param startDate
     * @param algorithm
     * @param execNow
     * @param obDataArray
     * @return the OBs that fulfil all the constraints
     */
    public List<ObDataContainer> filterObArray(WeatherConstraint currentConstraint, Date startDate, String algorithm, boolean execNow, List<ObDataContainer> obDataArray) {

        List<ObDataContainer> obFilteredInList = new ArrayList<ObDataContainer>();
        
        // Results from any earlier call are dropped, so getObWeatherOut only ever reflects the
        // most recent filter run.
        obWeatherOut.clear();
     
        
        /*
         *  Get The Ranking algorithm to retrieved Orang Script info (could 
         *  be null if algorithm is not configured).
         */
        RankAlgorithm algorithmObj = null;
        
        
        // get the time at which the constraint start
        double julianStartDate = JulianDate.getJDC(startDate, 0, 0);
        
        // The LST at the start time is passed to the ranking algorithm, which reorganizes each
        // OB's properties.
        double longitude = OTAppConfig.getAppConfig().getLongitude();
        
        // get the LST at the time start stored in the constraint
        // used basically to order the obs from the best for that time to the worst
        Double lstAtStartTime = VisibilityJCalc.getLst(julianStartDate, longitude);

        // A minimum seeing of 0.2001 or less is raised to Seeing.MIN_NORMALIZED_SEEING before it
        // is compared with each OB.
        Double currentNormalizedSeeing = currentConstraint.getMinSeeing().doubleValue();
        
        // when the normalized segging < than the min required, the normalited segging 
        // shoud become min_segging
        if (currentNormalizedSeeing <= 0.2001) {
           // change the segging min to the same required by ESO in the ITR
           currentNormalizedSeeing = Seeing.MIN_NORMALIZED_SEEING; 
        }
        
        try {
            OBRankingEngineContainer engineContainer = OBRankingEngineContainer
                    .getInstance();
            // If the engine throws, algorithmObj stays null and OBs are filtered without being
            // reorganized.
            algorithmObj = engineContainer.getAlgorithmObj(algorithm);
        } catch (OrangScriptException e) {
            LOG.warn("The ranking algorithm " + algorithm + "\n doesn't support reorganization of OB \n properties during filtering:");
        }
        
        // Every OB ends up in exactly one of two places: the returned list or obWeatherOut.
        for (ObDataContainer currentOb : obDataArray) {
            
            if (execNow) {
                currentOb.appendOrangCalcReport("\nEXEC NOW ON", 2);
            } else {
                currentOb.appendOrangCalcReport("\nEXEC NOW OFF", 2);
            }
            
            if (algorithmObj != null) {
                algorithmObj.reorganizeObProperties(currentOb, lstAtStartTime, currentConstraint);
            }
            
            setValue(this.getValue()+1);
            
            // check the seeing constraint if enabled and if target 
            // is observed now
            
            boolean seeingOk = true;
            // Seeing is checked only when the OB is executed now; otherwise it is recorded as left
            // to the visibility filter.
            if (currentConstraint.isSeeingEnable() && execNow) {
                
                // by default when max seeing filter is not enabled
                // the filter should be true=the ob seeing is ok
                boolean isMaxSeeingFilterOK = true;
                
                if (currentConstraint.isSeeingMaxEnable()) {                
                    // Tolerance added to normalize the difference between double data type
                    // Do currentConstraint.getMaxSeeing() > currentOb.getNormalizedSeeing()
                    isMaxSeeingFilterOK = (currentConstraint.getMaxSeeing().doubleValue() + TOLERANCE) > currentOb.getNormalizedSeeing();
                }
                if (((currentNormalizedSeeing - TOLERANCE) < currentOb.getNormalizedSeeing()) && isMaxSeeingFilterOK) {
                    currentOb.appendOrangCalcReport("\nseeing within constraints", 0);
                    seeingOk = true;
                } else {
                    currentOb.appendOrangCalcReport("\nseeing outside constraints", 1);
                    
                    if(LOG.isInfoEnabled()) {
                        LOG.info("ob  "+currentOb.getObId()+" outside constraints seeing: "+currentOb.getNormalizedSeeing());
                    }
                    seeingOk = false;
                }
            } else {
                if (execNow)
                    currentOb.appendOrangCalcReport("\nseeing filter disabled", 2);
                else
                    currentOb.appendOrangCalcReport("\nseeing filter in visibility filter", 2);                
                seeingOk = true;
            }

            // check sky constraint
            boolean skyOk = true;
            if (currentConstraint.isSkyEnable()) {
                String skyString = currentOb.getSkyTransparency();
                // Compares strings lexically: the OB passes when its transparency sorts at or
                // after the constraint's value.
                if (currentConstraint.getSky().get().compareTo(skyString) <= 0) {
                    currentOb.appendOrangCalcReport("\nsky transparency within constraints", 0);
                    skyOk = true;
                } else {
                    currentOb.appendOrangCalcReport("\nsky transparency outside constraints", 1);
                    skyOk = false;
                }
            }
            else {
                currentOb.appendOrangCalcReport("\nsky transparency filter disabled", 2);
                skyOk = true;
            }
            
            // check ATM constrait
            boolean atmOk = true;
            if (currentConstraint.isAtmEnabled()) {
                // Only a NO_ATM constraint filters anything; any other ATM setting lets every OB
                // through.
                if (currentConstraint.getAtm().equals(ATM.NO_ATM)) {
                    ATM obAtm = currentOb.getATM();
                    if (ATM.NO_ATM.equals(obAtm)) {
                        currentOb.appendOrangCalcReport("\nATM constraint OK.", 0);
                        atmOk = true;
                    }
                    else {
                        currentOb.appendOrangCalcReport("\nATM constraint not fullfilled.", 1);
                        atmOk = false;
                    }
                }
                else {
                    currentOb.appendOrangCalcReport("\nATM set to default", 0);
                    atmOk = true;
                }
            }
            else {
                currentOb.appendOrangCalcReport("\nATM filter disabled", 2);
                atmOk = true;
            }
            
            // check pwv constrait
            boolean pwvOk = true;
            // An OB with a PWV of zero or less has no PWV requirement, so it passes whether or not
            // the filter is enabled.
            if (currentOb.getPwv() > 0) {
                if (currentConstraint.isPwvEnabled()) {
                    // The OB passes when its PWV is at or above the current PWV, within the
                    // tolerance.
                    if (currentOb.getPwv()+TOLERANCE > currentConstraint.getPwv().doubleValue()) {
                        pwvOk = true;
                        currentOb.appendOrangCalcReport("\nPWV within constraints", 0);
                    }
                    else {
                        currentOb.appendOrangCalcReport("\nPWV outside constraints", 1);
                        pwvOk = false;
                    }
                }
                else {
                    currentOb.appendOrangCalcReport("\nPWV disabled", 2);
                    pwvOk = true;
                }
            } else {
                currentOb.appendOrangCalcReport("\nPWV not a constraint", 2);
                pwvOk = true;
            }
            
            
            // check wind constraint
            double currentAzimuthAngle;
            boolean windOk = true;
            if (currentConstraint.isWindEnable()) { 
                // compute wind distance
                currentAzimuthAngle = getAzimuth(currentOb, startDate);
                double angularDistance = 
                    getWindDirectionDistance(currentAzimuthAngle, currentConstraint.getWind());
                
                // The distance is stored on the OB; when the filter is disabled it is cleared so
                // no stale value remains.
                currentOb.setWindDistance(angularDistance);
                
                 // check wind constraint against properties
                if (isWindAngleOk(angularDistance)) {
                    currentOb.appendOrangCalcReport("\nwind within constraints", 0);
                    windOk = true;
                }
                else {
                    currentOb.appendOrangCalcReport("\nwind outside constraints", 1);
                    windOk = false;
                }
            } 
            else {
                currentOb.appendOrangCalcReport("\nwind filter disabled", 2);
                // reset the wind distance
                currentOb.clearWindDistance();
                windOk = true;
            }
            
            // check all constraints and put OB accordingly
            if (windOk && skyOk && seeingOk && atmOk && pwvOk ){ 
                obFilteredInList.add(currentOb);
            } else {          
                //OK, now we put the ob in the obWeatherOut List to be filtered out
                OBScheduleInfo ob = new OBScheduleInfo();
                ob.setOb(currentOb);
                // A concatenation that fails any constraint is marked as not observable as a
                // whole.
                if (ob.isConcatenation()) {
                   ob.concNotObservable();
                }
                obWeatherOut.add(ob);
            }
        }

        return obFilteredInList;
    }
    
    /**
     * Returns true if the angular distance is strictly between the configured
     * wind lower limit and 360 minus that limit.
     * 
     * @param angularDistance
     * @return
     */
    private boolean isWindAngleOk(double angularDistance) {
        
        boolean result = false;
        
        int lowerLimit = OTAppConfig.getAppConfig().getWindLowerLimit();
        // With a lower limit of 20, the distance must fall strictly between 20 and 340 degrees;
        // both sides of the wind direction are excluded.
        int upperLimit = 360 - lowerLimit;
        
        if (angularDistance > lowerLimit && angularDistance < upperLimit)
            result = true;
        else
            result = false;
        
        return result;
    }

    /**
     * Returns the distance between the wind angle parameter and the azimuth in degree.
     *  
     * @param currentAzimuthAngle
     * @param wind
     * @return
     */
    private double getWindDirectionDistance(double currentAzimuthAngle,WindInfo wind) {

        int windAngle = wind.getWindAngle();
        
        // if the wind angle is negative, its value is changed to be always positive
        if (windAngle < 0) windAngle = 360+windAngle;
        
        double azDegree = Math.toDegrees(currentAzimuthAngle);
        
        if (azDegree < 0) {
            azDegree = 360+azDegree;
        }
        // Plain absolute difference with no wrap-around: 350 against 10 gives 340, not 20.
        // isWindAngleOk accepts this by using the symmetric 360 - limit bound.
        double angularDistance = Math.abs(azDegree - windAngle);
        
        return angularDistance;
    }

    /**
     * Computes the azimuth (in radians) of the OB target at the given date, to be
     * compared with the wind direction entered by the user.
     * 
     * @param ob
     * @param startDate the time at which the constraint starts, this means the most likely the 
     * time at which the OB is scheduled.
     * @return
     */
    private double getAzimuth(ObDataContainer ob,Date startDate) {
        // get the start date entered by the user to start looking for the best rank
        
        long dbDEC = ob.getDec();
        
        double targetRA = ob.getRaRadians();
        double targetDEC = Convert.milliarcsecsToRadians(dbDEC);

        double jdate = VisibilityCalcUtils.getJulianDate(startDate, 0, 0);
        
        double gmst = AstroOps.greenwichSiderealTime(jdate);

        // Normalize 0 <= gmst <= 2*PI radians
        gmst = AstroOps.normalizeRadians(gmst);
        
        // get the longitude from the OtConfig
        double longitude = OTAppConfig.getAppConfig().getLongitude();
        
        // get the latitude from the OtConfig
        double lat = OTAppConfig.getAppConfig().getLatitude();
        
        // LST is taken as GMST minus the configured longitude, both in radians.
        Double lst = new Double(gmst - longitude);

        double azimuth = VisibilityCalcUtils.getAzimuth(targetRA, targetDEC, lat, lst);
        
        return azimuth;
    }

    
    public int getMaximum() {
       // Fixed progress values; the setters ignore what they are given, so the setValue call in
       // the loop has no effect.
       return 2; 
    }

    public int getMinimum() {
       return 2; 
    }

    public int getValue() {
        return 1;
    }

    public void setMaximum(int max) {}

    public void setMinimum(int min) {}

    public void setValue(int value) {
        
    }
    
    public String getMsg() {
        return "weather filter";
    }

    public void setMsg(String msg) {}
    
    public void addChangeListener(ProgressModelListener l) {
    }

    public void removeChangeListener(ProgressModelListener l) {
    }

}
