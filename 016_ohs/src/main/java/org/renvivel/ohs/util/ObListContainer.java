/*
 * Holds observation blocks with their target constraints, instrument names and ephemeris ids;
 * setObList also indexes each block by obId so getObsBlockTargetConstraintInfo can find it, so
 * lookups see only blocks passed to setObList.
 */
package org.renvivel.ohs.util;

import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;

public class ObListContainer {

    private List<ObsBlockTargetConstraintInfo> obList;

    private String[] instrumentList;

    private List<Integer> obIdEphemeris;

    /**
     * Keyed by obId and filled only by setObList.
     */
    HashMap<Integer,ObsBlockTargetConstraintInfo> obMap = new HashMap<Integer,ObsBlockTargetConstraintInfo>();

    public List<Integer> getObIdEphemeris() {
        return obIdEphemeris;
    }

    public List<ObsBlockTargetConstraintInfo> getObList(){
      return obList;
    }

    public void setObList(List<ObsBlockTargetConstraintInfo> obList) {

      this.obList = obList;
      // A null list throws NullPointerException here; for a duplicate obId the later block
      // replaces the earlier one in the map.
      for(ObsBlockTargetConstraintInfo obsBlockTargetConstraintInfo:obList){
        obMap.put(obsBlockTargetConstraintInfo.getObId(),obsBlockTargetConstraintInfo);
      }
    }

    public String[] getInstrumentList() {
        return instrumentList;
    }

    public void setInstrumentList(String[] instrList) {
        this.instrumentList = instrList;
    }

    public void setObIdEphemeris(List<Integer> obEphemerisIds) {
      this.obIdEphemeris = obEphemerisIds;
    }

    /**
     * The argument is matched against obId keys; an id not indexed returns null.
     */
    public ObsBlockTargetConstraintInfo getObsBlockTargetConstraintInfo(Integer obEphemerisIds){
      return obMap.get(obEphemerisIds);
    }
}
