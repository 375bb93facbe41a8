/*
 * Shows a finding-chart array as one summary line: the count in parentheses, then the chart names
 * separated by spaces. Typed text is never converted back, since toMetaLevelObject returns null.
 */
package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.phase2.FindingChart;

public class FindingChartsAdaptor extends ObjAdaptor {

	public FindingChartsAdaptor( ) {
		super( fcArray.getClass( ) );
	}

	private static final FindingChart[] fcArray = new FindingChart[ 0 ];

	public String fromMetaLevelObject( Object obj ) {
		if ( obj == null ) {
			return "";
		}
		FindingChart[] fcs = ( FindingChart[] ) obj;
		StringBuffer sb = new StringBuffer( );
		// Two charts named A and B give "(2) A B"; an empty array gives "(0) ".
		sb.append( "(" );
		sb.append( fcs.length );
		sb.append( ") " );
		for (int j = 0; j < fcs.length; j++ ) {
			sb.append( fcs[ j ].getFcName( ) );
			if ( j < fcs.length - 1 ) {
				sb.append( " " );
			}
		}
		return sb.toString( );
	}

	public Object toMetaLevelObject( String obj ) {
		return null;
	}

}
