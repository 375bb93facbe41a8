/*
 * Edits an observation block's list of finding charts. appendFindingCharts merges charts in by
 * name, and detatchFindingCharts removes them by checksum. Both build a new array and pass it to
 * setFindingCharts.
 */
package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FindingChartSession {

    /**
     * Incoming charts replace existing charts with the same name. The result lists the kept
     * existing charts first, then new names in input order, then replacements in HashMap order.
     * For example, existing A and B, with incoming B2 named B and C, give A, C, B2.
     */
    public static void appendFindingCharts(ObservationBlock ob, FindingChart[] fcChart){
        List newVec = new ArrayList();
        
        Map replaceList = new HashMap();
        FindingChart[] currCharts = ob.getFindingCharts();
        for (int i=0;i<fcChart.length;i++) {
            boolean found=false;
            for (int j=0;j<currCharts.length;j++) {
                if (fcChart[i].getFcName().equals( currCharts[j].getFcName()) ) {
                    found=true;
                    break;
                }
            }
            if (!found) {
                newVec.add(fcChart[i]);
            }else{
                // If two incoming charts share an existing name, the later one overwrites the
                // earlier one here, so only it is kept.
                replaceList.put(fcChart[i].getFcName(),fcChart[i]);
            }
        }
        
        Vector addVec = new Vector();
        for (int i= 0;i < currCharts.length;i++) {
            if(!replaceList.containsKey(currCharts[i].getFcName())){
                addVec.add(currCharts[i]);
            }
        }
        
        for ( int i= 0;i < newVec.size(); i++) {
            addVec.add( (FindingChart)newVec.get( i ) );
        }
        Object[] array = replaceList.values().toArray();
        for ( int i= 0; i < array.length; i++) {
            addVec.add( (FindingChart)array[i] );
        }
        
        FindingChart[] tempFcCharts = new FindingChart[addVec.size()];
        addVec.copyInto( tempFcCharts );
        ob.setFindingCharts( tempFcCharts );
    }
    
    /**
     * Drops every chart whose checksum matches any of the given charts and keeps the rest in their
     * order. For example, checksums 10, 20, 30 minus 20 leave 10, 30.
     */
    public static void detatchFindingCharts(ObservationBlock ob, FindingChart[] findingCharts){
        
        FindingChart[] localFCs = ob.getFindingCharts();
        List newFCsList = new ArrayList();
        
        for( int i=0 ; i < localFCs.length; i++){
            boolean found = false;
            for( int j=0 ; j < findingCharts.length; j++){
                if (findingCharts[j].getCheckSum() == localFCs[i].getCheckSum()) {
                    found=true;
                    break;
                }
            }
            if ( !found ){
                newFCsList.add( localFCs[i] );
            }
        }
        
        FindingChart[] newFCs = new FindingChart[newFCsList.size()];
        newFCsList.toArray( newFCs );
        ob.setFindingCharts( newFCs );
    }
}
