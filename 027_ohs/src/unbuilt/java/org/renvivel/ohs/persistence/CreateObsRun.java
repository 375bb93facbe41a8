/*
 * Builds a new ObsRun from an existing one under a new run description. It copies the source's
 * persistent fields one by one and derives fresh identifiers from the programme id and the new
 * description.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.phase1.RunDataInfo;

public class CreateObsRun
{
    /**
     *  clone a run
     * @param obsRunSrc ObsRun
     * @param runDesc String
     * @return ObsRun
     */
    public static ObsRun cloneObj(ObsRun obsRunSrc, String runDesc)
    {

        ObsRun runCopy;

        runCopy = new ObsRun();

       //persistent fields
        runCopy.setProgrammeId(obsRunSrc.getProgrammeId());
        runCopy.setRunDesc(runDesc);
        // The run code is built by the source run from the new description, so the copy's code
        // follows its own description rather than the source's.
        runCopy.setRunCode(obsRunSrc.buildRunCode(runDesc));
        runCopy.setStatus(obsRunSrc.getStatus());
        runCopy.setTelescope(obsRunSrc.getTelescope());
        runCopy.setInstrument(obsRunSrc.getInstrument());
        runCopy.setReqTime(obsRunSrc.getReqTime());
        runCopy.setGrade(obsRunSrc.getGrade());
        runCopy.setAssignedTime(obsRunSrc.getAssignedTime());
        runCopy.setNote(obsRunSrc.getNote());
        runCopy.setRank(obsRunSrc.getRank());
        runCopy.setScheduled(obsRunSrc.getScheduled());
        runCopy.setObsMode(obsRunSrc.getObsMode());
        runCopy.setMonth(obsRunSrc.getMonth());
        runCopy.setMoon(obsRunSrc.getMoon());
        runCopy.setSeeing(obsRunSrc.getSeeing());
        runCopy.setSigma(obsRunSrc.getSigma());
        runCopy.setSkyTransparency(obsRunSrc.getSkyTransparency());
        runCopy.setProprietaryTime(obsRunSrc.getProprietaryTime());
        runCopy.setPeriod(obsRunSrc.getPeriod());
        runCopy.setDelayedInstrument(obsRunSrc.isDelayedInstrument());


       //transient fields
        long runId = RunDataInfo.buildRunId(obsRunSrc.getProgrammeId(), runDesc);
        // The table id is computed from the programme id and the new description, not copied from
        // the source.
        runCopy.setTableId(runId);
        // The unique id is derived from that table id for the ObsRun type, keeping both ids of the
        // copy consistent.
        runCopy.setId(Config.getCfg().tableToUniqueId(runId, ObsRun.class));
        return runCopy;
   }
}
