/*
 * Collects the string keys used to look up values through Configuration's typed getters, e.g.
 * Sitecode maps to "SITECODE". It also defines the site enum that turns a single character into a
 * named site.
 */
package org.renvivel.ohs.dal.utils.configuration;

/**
 * ConfigurationKeys.
 * 
 */

public interface ConfigurationKeys {

	/**
	 * Fields of an interface are implicitly public static final, so each key is a compile-time
	 * constant.
	 */
	String InstrumentDirectory = "INSTRUMENTS.DIRECTORY";

	String InstrumentSingleIPModeEnabled = "INSTRUMENTS.SINGLEIPMODE";

	String InstrumentsWithNoIP = "INSTRUMENTS.WITHNOIP";

	String InitScripts1 = "SCRIPTING.SETUP.1";

	String Sitecode = "SITECODE";

	String Accountid = "ACCOUNT_ID";

	String Appname = "APPNAME";

	String UsdRole = "USD_ROLE.NAME";

	String SciOpsRole = "SCIOPS_ROLE.NAME";

	String CSAirMassParam = "CONSTRAINTSET.AIRMASS.PARAM";

	String CSFliParam = "CONSTRAINTSET.FLI.PARAM";

	String CSMoonParam = "CONSTRAINTSET.MOON.PARAM";

	String CSSeeingParam = "CONSTRAINTSET.SEEING.PARAM";

	String CSSkyParam = "CONSTRAINTSET.SKY.PARAM";

	String CSTelTempParam = "CONSTRAINTSET.TELTEMP.PARAM";

	String CSVapourParam = "CONSTRAINTSET.VAPOUR.PARAM";

	String CSStrehlParam = "CONSTRAINTSET.STREHLRATIO.PARAM";

	String CSTwiliParam = "CONSTRAINTSET.TWILIGHT.PARAM";

	String CSBLineParam = "CONSTRAINTSET.BASELINE.PARAM";

	String CSAtmParam = "CONSTRAINTSET.ATM.PARAM";

	String CSContrastParam = "CONSTRAINTSET.CONTRAST.PARAM";

	String TargetRAParam = "TARGET.RA.PARAM";

	String TargetPropRAParam = "TARGET.PROPRA.PARAM";

	String TargetDecParam = "TARGET.DEC.PARAM";

	String TargetPropDecParam = "TARGET.PROPDEC.PARAM";

	String TargetEquinoxParam = "TARGET.EQUINOX.PARAM";

	String TargetEpochParam = "TARGET.EPOCH.PARAM";

	String TargetColorParam = "TARGET.COLOR.PARAM";

	String TargetMagParam = "TARGET.MAG.PARAM";

	String TargetNameParam = "TARGET.NAME.PARAM";

	String MaxFCharts = "MAX_FCHARTS";

	String MaxFChartSize = "MAX_FCHARTS_SIZE";

	String ImportEphFs = "IMPORT.EPHFILE";

	String Readonly = "READONLY";

	

	/**
	 * Ties each site to a one-character code; Undefined is both a real member with code 'U' and
	 * the fallback for codes that match nothing.
	 */
	public enum SiteCode {
		Paranal('P'), Garching('G'), Undefined('U');
		private Character site;
		private SiteCode(Character site){
			this.site = site;
		}
		public Character getCode(){
			return this.site;
		}
		
		/**
		 * Scans the values in declaration order and stops at the first whose code equals the
		 * argument. 'G' gives Garching, 'X' gives Undefined, and null also gives Undefined,
		 * because equals is called on the enum's own non-null code rather than on the argument.
		 */
		public static SiteCode getSite(Character sitecode){
			SiteCode resultvalue = SiteCode.Undefined;
			for (SiteCode site : SiteCode.values()) {	
				if (site.getCode().equals(sitecode)) {
					resultvalue = site;
					break;
				}
			}
			return resultvalue;
		}
	}
}
