/*
 * Gathers, for one observation block, the settings and piecewise functions (PCFs) that a
 * visibility plot draws. The two-argument constructor first copies the plot options into flags, a
 * time range, a step and numeric constraints. setPCFs then copies the OB's PCFs for each enabled
 * flag. The one-argument constructor skips the options, so every flag stays false and only the
 * airmass, execution-time and result PCFs are set. Getters then hand the stored values to the plot
 * code.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Date;

import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.visibility.PCF;
import org.renvivel.ohs.visibility.PCFInterval;

/**
 * OBVisiplotInfo handles data for the visibility plot. For every OB it stores 
 * input parameters and the PCFs of the plot.
 */
public class OBVisiplotInfo {

    /**
     * Numeric limits parsed in readVisiPlotOptions; they stay 0.0 when the one-argument
     * constructor is used.
     */
    private double airConstraint_;
    private double fliConstraint_;
    private double moonConstraint_;
    private double sunConstraint_;
    private Date startTime_;
    private Date endTime_;
    /**
     * Plot step taken from VisiPlotOptions.getInterval and returned by getPrecision.
     */
    private int interval_;
    private boolean airEnabled_;
    private boolean fliEnabled_;
    private boolean moonDistEnabled_;
    private boolean sunEnabled_;
    private boolean execTimeEnabled_;
    private boolean timeIntervalEnabled_;
    private boolean siderealTimeIntervalEnabled_;
    private boolean moonVisibilityEnabled_;
    /**
     * Copies of the OB's PCFs; each one gated by a flag stays null while its flag is false.
     */
    private PCF fliPCF_;
    private PCF moonDistPCF_;
    private PCF airMassPCF_;
    private PCF sunDownPCF_;
	private PCF moonUpPCF_;
    /**
     * Holds the object the OB returns from getResultPCF, not a copy made here.
     */
    private PCF resultPCF_;
    private PCF timeIntervalPCF_;
    private PCF siderealTimeIntervalPCF_;	
    private PCF execTimePCF_;
	
	/**
	 * Constructor.
	 */
	public OBVisiplotInfo(OBScheduleInfo ob, VisiPlotOptions vpo) {
		// Options must be read first, because setPCFs decides from the flags they set which PCFs
		// to build.
		this.readVisiPlotOptions(ob,vpo);
        setPCFs(ob);
	}

    /**
     * Constructor.
     */
    public OBVisiplotInfo(OBScheduleInfo ob) {
        // With no options, every flag is false, so the fli, moon, sun and time-interval PCFs stay
        // null.
        setPCFs(ob);
    }
	
	private void setPCFs(OBScheduleInfo ob) {
        // Built whatever airEnabled_ says, unlike the gated copies below.
        airMassPCF_=new PCF();
        addPCFToPCF(ob.getMeetsAirmassConstraintPCF(),airMassPCF_);
        // Each copy gets a 0.0 interval bounded by PCF.PositiveInfinity after the OB's own
        // intervals.
        airMassPCF_.addInterval(PCF.PositiveInfinity,0.0);
        if (fliEnabled_) {
            fliPCF_=new PCF();
            addPCFToPCF(ob.getFliPCF(),fliPCF_);
            fliPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        if (moonVisibilityEnabled_) {
            moonUpPCF_=new PCF();
            addPCFToPCF(ob.getMoonUpPCF(),moonUpPCF_);
            moonUpPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        if (moonDistEnabled_) {
            moonDistPCF_=new PCF();
            addPCFToPCF(ob.getMoonAnglePCF(),moonDistPCF_);
            moonDistPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        if (sunEnabled_) {
            sunDownPCF_=new PCF();
            addPCFToPCF(ob.getSunDownPCF(),sunDownPCF_);
            sunDownPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        if (siderealTimeIntervalEnabled_) {
            siderealTimeIntervalPCF_=new PCF();
            addPCFToPCF(ob.getSiderealTimeIntervalPCF(),siderealTimeIntervalPCF_);
            siderealTimeIntervalPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        if (timeIntervalEnabled_) {
            timeIntervalPCF_=new PCF();
            addPCFToPCF(ob.getTimeIntervalPCF(),timeIntervalPCF_);
            timeIntervalPCF_.addInterval(PCF.PositiveInfinity,0.0);
        }
        // Taken as is rather than passed through addPCFToPCF, so it gets no added 0.0 interval.
        resultPCF_=ob.getResultPCF();
        execTimePCF_=new PCF();
        addPCFToPCF(ob.getExecTimePCF(),execTimePCF_);
        execTimePCF_.addInterval(PCF.PositiveInfinity,0.0);
    }

    /**
     * Copies pcf interval by interval into second; a null pcf leaves second unchanged, so the
     * caller's 0.0 tail interval is then its only content.
     */
    private void addPCFToPCF(PCF pcf,PCF second) {
        if (pcf!=null) {
            for (int i=0;i<pcf.getIntervalCount();i++) {
                PCFInterval interval = pcf.getIntervalAt(i);
                // Only the first interval passes its start; later ones pass only end and value.
                // For source pieces [0,2)=1 and [2,5)=0 the calls are addInterval(0,2,1) then
                // appendInterval(5,0).
                if (i==0) {
                    second.addInterval(interval.getStart(),interval.getEnd(),interval.getValue());
                } else {
                    second.appendInterval(interval.getEnd(),interval.getValue());
                }
            }
        }
    }
    
    /**
	 * @return Returns the timeIntervalPCF_.
	 */
	public PCF getTimeIntervalPCF() {
		return timeIntervalPCF_;
	}
    /**
	 * @return Returns the siderealTimeIntervalPCF_.
	 */
	public PCF getSiderealTimeIntervalPCF() {
		return siderealTimeIntervalPCF_;
	}
	
    
	/**
	 * @return Returns the execTimePCF_.
	 */
	public PCF getExecTimePCF() {
		return execTimePCF_;
	}
    
	
	
	public PCF getFLIPCF() {
		return fliPCF_;
    }

    public PCF getMoonDistPCF() {
        return moonDistPCF_;
    }
    
	public PCF getMoonUpPCF() {
		return moonUpPCF_;
	}
    
    public Date getStartTime() {
        return startTime_;
    }

    public Date getEndTime() {
        return endTime_;
    }

    /**
     * Returns the step read from the options; 0 when no options were given.
     */
    public int getPrecision() {
        return interval_;
    }

    public boolean isAirMassEnabled() {
        return airEnabled_;
    }

    public PCF getAirMassPCF() {
        return airMassPCF_;
    }

    /**
     * Sun-down PCF; null unless sunEnabled_ was set.
     */
    public PCF getSunPCF() {
        return sunDownPCF_;
    }

    public PCF getResultPCF() {
        return resultPCF_;
    }
    
  
    /**
     * Every flag is read before any constraint, because getAirMassConstraint tests airEnabled_.
     */
    private void readVisiPlotOptions(OBScheduleInfo ob,VisiPlotOptions vpo) {
        String val = null;
        //get Interval
        interval_ = vpo.getInterval();
        //get airmass
        airEnabled_ = vpo.getVisicalcOptions().calcAirmass();
        //get EndTime
        endTime_ = vpo.getEndTime();
        //get execTime
        execTimeEnabled_ = vpo.getVisicalcOptions().calcExecTime();
		//get MoonVisibility
		moonVisibilityEnabled_ = vpo.getVisicalcOptions().calcMoon();
        //get FLI
        fliEnabled_ = vpo.getVisicalcOptions().calcFli();
        //get moon dist
        moonDistEnabled_ = vpo.getVisicalcOptions().calcMoonDist();
        //get startTime
        startTime_ = vpo.getStartTime();
        //get sun
        sunEnabled_ = vpo.getVisicalcOptions().calcSun();        
        //get TimeInterval
        timeIntervalEnabled_ = vpo.getVisicalcOptions().calcTimeInterval();
        
        siderealTimeIntervalEnabled_ = vpo.getVisicalcOptions().calcSiderealTimeInterval();

        val = vpo.getAirmassValue();
        airConstraint_ = getAirMassConstraint(ob, vpo, val);
        val = vpo.getMoonDistanceValue();
        moonConstraint_ = getMoonConstraint(ob, vpo, val);
        val = vpo.getFliValue();
        fliConstraint_ = getFLIConstraint(ob, vpo, val);
        // The sun limit comes as a number, so it is turned into a String to go through the same
        // read-from-OB test and parse as the other limits.
        val = vpo.getVisicalcOptions().getSunConstraint()+"";
        sunConstraint_ = getSunConstraint(vpo, val);
    }

    /**
     * Gives 0.0 when airmass is off or the text does not parse. Otherwise it gives the typed
     * number, or the OB's airmass when the text asks to read from the OB. It also writes
     * airConstraint_ itself before the caller assigns the result.
     */
    private double getAirMassConstraint(OBScheduleInfo ob,VisiPlotOptions vpo,String value) {
        airConstraint_ = 0.0;
        if (airEnabled_) {
            boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
            if (readFromOB == false) {
                try {
                    airConstraint_ = Double.valueOf(value).doubleValue();
                } catch (NumberFormatException nfe) {
                    airConstraint_ = 0.0;
                }
            } else {
               airConstraint_ = ob.getOb().getAirmass();
            }
        }
        return airConstraint_;
    }

    /**
     * Unlike the airmass limit, this runs whatever fliEnabled_ says; text that does not parse
     * gives 0.0, and read-from-OB uses the OB's fractional lunar illumination.
     */
    private double getFLIConstraint(OBScheduleInfo ob,VisiPlotOptions vpo,String value) {
        boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
        if (readFromOB == false) {
            try {
                fliConstraint_ = Double.valueOf(value).doubleValue();
            } catch (NumberFormatException nfe) {
                fliConstraint_ = 0.0;
            }
        } else {
            fliConstraint_ = ob.getOb().getFractionalLunarIllumination();
        }
        return fliConstraint_;
    }

    /**
     * Gives -18.0 both for text that does not parse and for read-from-OB, so "abc" yields -18.0
     * while "-12" yields -12.0.
     */
    private double getSunConstraint(VisiPlotOptions vpo,String value) {
        boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
        if (readFromOB == false) {
            try {
                sunConstraint_ = Double.valueOf(value).doubleValue();                
            } catch (NumberFormatException nfe) {
                sunConstraint_ = -18.0;
            }
        } else {
            sunConstraint_ = -18;// not available from OB
        }
        return sunConstraint_;
    }

    /**
     * Text that does not parse gives 0.0; read-from-OB uses the OB's moon angular distance. Like
     * FLI, it runs whatever moonDistEnabled_ says.
     */
    private double getMoonConstraint(OBScheduleInfo ob,VisiPlotOptions vpo,String value) {
        boolean readFromOB = VisiPlotOptions.isReadFromOB(value);
        if (readFromOB == false) {
            try {
                moonConstraint_ = Double.valueOf(value).doubleValue();                
            } catch (NumberFormatException nfe) {
                moonConstraint_ = 0.0;
            }
        } else {
            moonConstraint_ = ob.getOb().getMoonAngularDistance();
        }
        return moonConstraint_;
    }

    /**
	 * @return Returns the execTimeEnabled_.
	 */
	public boolean isExecTimeEnabled() {
		return execTimeEnabled_;
	}
    
	/**
	 * @return Returns the fliEnabled_.
	 */
	public boolean isFliEnabled() {
		return fliEnabled_;
	}
    
	/**
	 * @return Returns the moonDistEnabled_.
	 */
	public boolean isMoonEnabled() {
		// Reports the moon distance flag; moon visibility is reported by isMoonVisibilityEnabled.
		return moonDistEnabled_;
	}
	
    /**
	 * @return Returns the moonVisibilityEnabled_.
	 */
	public boolean isMoonVisibilityEnabled() {
		return moonVisibilityEnabled_;
	}
    
	/**
	 * @return Returns the siderealTimeIntervalEnabled_.
	 */
	public boolean isSiderealTimeIntervalEnabled() {
		return siderealTimeIntervalEnabled_;
	}
    
	/**
	 * @return Returns the sunEnabled_.
	 */
	public boolean isSunEnabled() {
		return sunEnabled_;
	}
    
	/**
	 * @return Returns the timeIntervalEnabled_.
	 */
	public boolean isTimeIntervalEnabled() {
		return timeIntervalEnabled_;
	}
	
}
