package org.renvivel.ohs.persistence;

import java.math.BigInteger;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.ObsRun;

/**
 * Clone all MetaData attributes of an ObsRun object, and assign it 
 * a new run description and the internal runId accordingly.
 */
public class CreateObsRun {
  
  /**
   * Clone all MetaData attributes of an ObsRun object, and assign it 
   * a new run description and its other attributes accordingly.
   */
  public static ObsRun cloneObj(ObsRun obsRunSrc, String runDesc) {
    ObsRun runCopy = new ObsRun();

    runCopy.setProgrammeId(obsRunSrc.getProgrammeId());
    runCopy.setRunDesc(runDesc);
    // The run code is built from the new runDesc, so the copy gets its own code rather than the
    // source's.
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
    
    
    Hashtable tab = RunDataInfo.getRunDescMapping();
    // The mapping must hold runDesc with a decimal-digit value. If it is absent, val is null and
    // the BigInteger constructor below throws.
    String val = (String)tab.get(runDesc);
    BigInteger progId = BigInteger.valueOf(obsRunSrc.getProgrammeId());
    // runId = programme id * 10 + mapped value. For example, programme id 1234 with value "3"
    // gives 12343.
    BigInteger runId = progId.multiply(BigInteger.valueOf(10));
    runId = runId.add(new BigInteger(val));
    // set runId in table-Id as well as uniqueId:
    runCopy.setTableId(runId.longValue());
    // The table id and the unique id both come from the same runId, so the two stay consistent.
    runCopy.setId(Config.getCfg().tableToUniqueId(runId.longValue(),
                  ObsRun.class));

    return runCopy;
  }


}
