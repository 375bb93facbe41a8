package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A simple class for session specific operations...
 **/
public class FindingChartSession {

    /**
     * Method for appending Finding Charts to a given Observation Block.
     * @param block the Observation Block for which Finding Charts are to be appended
     * @param findingCharts the finding charts to be appended to the Observation Block
     **/
    public static void appendFindingCharts (ObservationBlock block, FindingChart [] findingCharts) {
        
        // Both loops read .length, so getFindingCharts must not return null.
        FindingChart [] currentFcs = block.getFindingCharts();
                
        ArrayList uniques = new ArrayList();
        
        HashMap hm = new HashMap ();
        
        ObsRun run = block.getObsRun();
        
        for (int i=0;i<findingCharts.length;i++) {
            
            boolean match = false;
            
            for (int j=0;j<currentFcs.length;j++) {
                // Charts are matched by name here, while detatchFindingCharts matches by checksum.
                if (findingCharts[i].getFcName().equals(currentFcs[j].getFcName())) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                uniques.add(findingCharts[i]);
            } else {
                // Incoming charts whose name already exists replace the attached chart. If two
                // incoming charts share a name, the later one wins.
                hm.put(findingCharts[i].getFcName(), findingCharts[i]);
            }
        }
        
        Vector v = new Vector ();
        
        for (int i=0;i<currentFcs.length;i++) {
            // Existing charts not being replaced keep their original relative order.
            if (!(hm.containsKey(currentFcs[i].getFcName()))) {
                v.add(currentFcs[i]);
            }
        }
        
        for (int i=0;i<uniques.size();i++) {
            v.add(uniques.get(i));
        }
        
        System.out.println ("Array List Size = " + hm.size());
        
        // Replacements come out in HashMap order, not input order. The final list is the kept
        // existing charts, then the new ones, then the replacements.
        Object [] obj = hm.values().toArray();
        
        System.out.println ("Array List Size = " + obj.length);
        
        for (int i=0;i<obj.length;i++) {
            v.add(obj[i]);
        }
        
        FindingChart [] allFindingCharts = new FindingChart [v.size()];
        v.copyInto(allFindingCharts);
        block.setFindingCharts(allFindingCharts);
        
    }
    
    /**
     * Method for detatching Finding Charts from a given Observation Block.
     * @param block the Observation Block for finding Finding Charts are to be detatched
     * @param findingChartsToDetatch the finding charts to be detatched Observation Block
     **/
    public static void detatchFindingCharts (ObservationBlock block, FindingChart [] findingChartsToDetatch) {
        
        ObsRun run = block.getObsRun();
        
        FindingChart [] fcs = block.getFindingCharts();
        
        ArrayList al = new ArrayList ();
        
        for (int i=0;i<fcs.length;i++) {
            
            boolean match = false;
            
            int ind = -1;
            for (int j=0;j<findingChartsToDetatch.length;j++) {
                // Every attached chart whose checksum equals one in the list is removed, so charts
                // sharing a checksum are all detached together.
                if (findingChartsToDetatch[j].getCheckSum() == 
                    fcs[i].getCheckSum()) {
                    match = true;
                }
            }
            if (!match) {
                al.add (fcs[i]);
            }
        }
        fcs = new FindingChart[al.size()];
        al.toArray(fcs);
        block.setFindingCharts(fcs);
    }

 }
