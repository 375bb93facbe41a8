/*
 * Declares the observation block view that scripts work with: counts, indexed templates,
 * identifiers, run details, target coordinates, constraint set, time intervals, finding charts,
 * ephemeris file, phase 1 targets and the parent container. Only setExecutionTime and
 * setExposureTime change state.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Adapter for the ObsBlock class
 *
 */
public interface ObservationBlockAPI {

    int getNumberOfODTemplates();

    int getNumberOfFindingCharts();

    int getNumberOfSiderealTimeIntervals();

    /**
     * In ObsBlockAdapter, index 0 is the acquisition template and the ODT templates follow from
     * index 1.
     */
    TemplateAPI getTemplateAt(int templateIndex);

    String getName();

    String getId();

    String getRunID();

    String getRunMode();

    String getRunFlags();

    String getRunMoon();

    String getRunSeeing();

    String getRunSkyTransp();

    String getRunNights();

    String getInstrumentName();

    String getTargetName();

    int getTargetRa();

    int getTargetDec();

    String getType();

    TargetAPI getTarget();

    ConstraintSetAPI getConstraintSet();

    TimeIntervalSetAPI getTimeIntervals();

	TimeIntervalSetAPI getSTTimeIntervals() ;

    TemplateAPI getAcquisitionTemplate();

    int getExposureTime();

    int getExecutionTime();

    void setExecutionTime(int execTime);

    void setExposureTime(int expTime);

    String getInstrumentComments();

    String getUserComments();

    FindingChartSetAPI getFindingCharts();

    /**
     * 
     * @return the ob block container
     */
    ContainerAPI  getParentContainer() ;

    /**
     * Return the ephemeris file
     * @return the ephemeris file
     */
    EphemerisFileAPI getEphemerisFile() ;


    Phase1TargetSetAPI getPhase1Targets();
}
