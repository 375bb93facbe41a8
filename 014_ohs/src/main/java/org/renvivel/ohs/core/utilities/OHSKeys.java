/*
 * Declares only public static final String constants, each holding the text of one configuration
 * key, with no state or methods. Most texts are dotted upper-case paths whose first segment groups
 * related keys, such as DIR, APPSERVER, INSTRUMENTS or CONSTRAINTSET. Every constant is a
 * compile-time String, so Java copies its value into each class that reads it. Changing a key text
 * therefore needs those classes recompiled as well.
 */
package org.renvivel.ohs.core.utilities;

/**
 * OHS configuration file Keys
 * 
 */
public class OHSKeys 
{
	public static final String FolderKey               = "FOLDER";
	/**
	 * The home, config and base directory keys share the DIR. prefix and differ only in the last
	 * segment.
	 */
	public static final String HomeDirKey              = "DIR.HOME";
	public static final String ConfigDirKey            = "DIR.CONFIG";
	public static final String BaseDirKey              = "DIR.BASE";
	/**
	 * Unlike its neighbours, this key is a single segment with no dot.
	 */
	public static final String DBDirectSubConfig      = "DB";
	public static final String InstFolderKey          = "INSTRUMENTS.FOLDER";
	public static final String  ExpFolderKey           = "IMPEX.FOLDER";
	public static final String  FCFolderKey            = "FC.FOLDER";
	public static final String MailHostKey            = "MAIL.SMTP.HOST";
	public static final String P2PPSubmitKey          = "P2PP.SUBMIT";
	/**
	 * Each of these keys names one folder, but the suffix varies between FOLDER and DIRECTORY, so
	 * the exact text has to be used.
	 */
	public static final String CacheFolderKey         = "CACHE.FOLDER";
	public static final String  DumpFolderKey          = "DUMP.DIRECTORY";
	public static final String  ParamFolderKey         = "PARAMFILE.FOLDER";
	public static final String  PafFolderKey           = "PAF.DIRECTORY";
	public static final String  VersionKey             = "VERSION";
	public static final String  P2PPServerUrl          = "P2PP.SERVER.URL";
	/**
	 * PERSISTENCE. keys: two length limits and one object configuration entry.
	 */
	public static final String MaxNameLengthKey      = "PERSISTENCE.NAME.LEN";
	public static final String MaxTextLengthKey      = "PERSISTENCE.TEXT.LEN";
	public static final String BusObjConfigKey       = "PERSISTENCE.OBJCFG";
	/**
	 * Both keys share the USER. prefix, and SUPERUSER.ENTITLED adds two further segments.
	 */
	public static final String SuperUserKey          = "USER.SUPERUSER.ENTITLED";
	public static final String UserOverrideKey       = "USER.OVERRIDE";
	/**
	 * APPSERVER. keys for starting the server and for its name, two ports and its log; the proxy
	 * and check-in period keys further down share the same prefix.
	 */
	public static final String StartAppServerKey     = "APPSERVER.START";
	public static final String AppServerNameKey      = "APPSERVER.NAME";
	public static final String AppServerPortKey      = "APPSERVER.PORT";
	public static final String AppServerDataPortKey  = "APPSERVER.DATAPORT";
	public static final String AppServerLogKey       = "APPSERVER.LOG";
	/**
	 * Switch keys whose texts mostly end in ENABLED, each keeping its own section prefix such as
	 * CCS., README., FC. or P2PP.
	 */
	public static final String MaskTrackerEnabledKey = "CCS.MASKTRACKER.ENABLED";
	public static final String ReadmeP2PPEnabledKey   = "README.P2PP.ENABLED";
	public static final String FCNotesEnabledKey      = "FC.NOTES.ENABLED";
	public static final String SharedP2PPInstallation = "P2PP.SHAREDINSTALLATION";
	public static final String USGEnabledKey          = "USD.ENABLED";
	/**
	 * Longitude and latitude are two separate keys under OBSERVATORY.
	 */
	public static final String ObsLongKey             = "OBSERVATORY.LONG";
	public static final String ObsLatKey              = "OBSERVATORY.LAT";
	public static final String FCScaledKey            = "FC.SCALED.ENABLED";
	/**
	 * Two finding chart limits under MAX., one for a count and one for a size.
	 */
	public static final String MaxFindingChartKey     = "MAX.FINDING.CHARTS";
	public static final String CheckSumEnabled        = "CHECKSUM.DISABLED";
	public static final String MaxFindingChartSize    = "MAX.FINDING.CHARTSSIZE";
	public static final String DefaultPeriodKey       = "PERIOD.DEFAULT";
	public static final String OptionFolderKey        = "OPTIONS.FOLDER";
	public static final String EngModeCloningKey      = "ENGINEERINGMODE.CLONING";
	public static final String OTRefreshQueueKey      = "OT.REFRESHQUEUE.ENABLED";
	public static final String VMCheckInOk            = "INSTRUMENTS.VMCHECKINOK";
	public static final String STOk                   = "INSTRUMENTS.SIDEREALTIME";
	/**
	 * All the IP versioning keys except the check-in one start with INSTRUMENTS.IPVERSIONING; the
	 * check-in key starts with IPVERSIONING.CHECKIN, without INSTRUMENTS.
	 */
	public static final String IPVersioningKey        = "INSTRUMENTS.IPVERSIONING";
	public static final String IPVersioningStartPeriodKey = "INSTRUMENTS.IPVERSIONING.STARTPERIOD";
	public static final String IPVersioningIPCache    = "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER";
	public static final String IPVersioningSingleIPModeEnabled = "INSTRUMENTS.IPVERSIONING.SINGLEIPMODE";
	public static final String IPVersioningAutodownloadIP = "INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD";
	public static final String IPVersionsingEnsureCorrectIPVersionOnOBCheckin = "IPVERSIONING.CHECKIN.IPVERSIONCHECK";
	public static final String InstrumentsWithNoIP = "INSTRUMENTS.WITHNOIP";
	/**
	 * Proxy host and port are separate keys, both under APPSERVER.
	 */
	public static final String HttpProxyHostKey       = "APPSERVER.HTTPPROXYHOST";
	public static final String HttpProxyPortKey       = "APPSERVER.HTTPPROXYPORT";
	public static final String AcceptableCheckinPeriodSet = "APPSERVER.CHECKIN.PERIODS";

	public static final String USGDatabase            = "USG.DATABASE";
	/**
	 * IPACMAN. keys for a temporary folder and an ignore list, followed by two ROLE.NAME keys for
	 * the engineering and operations roles.
	 */
	public static final String IPacManTmpFolderKey    = "IPACMAN.TEMPDIR.FOLDER";
	public static final String IPacManIgnoreIPList    = "IPACMAN.MISSINGIPS.IGNORELIST";
	public static final String engineeringRoleName    ="ENGINEERING.ROLE.NAME";
	public static final String operationsRoleName     ="OPERATIONS.ROLE.NAME";

	/**
	 * Every constraint set key is CONSTRAINTSET., then a name, then .PARAM, and every target key
	 * below is TARGET., then a name, then .PARAM; a new key in either group follows the same
	 * pattern.
	 */
	public static final String CSAirMassParam = "CONSTRAINTSET.AIRMASS.PARAM";
	public static final String CSFliParam = "CONSTRAINTSET.FLI.PARAM";
	public static final String CSMoonParam = "CONSTRAINTSET.MOON.PARAM";
	public static final String CSSeeingParam = "CONSTRAINTSET.SEEING.PARAM";
	public static final String CSSkyParam = "CONSTRAINTSET.SKY.PARAM";
	public static final String CSTelTempParam = "CONSTRAINTSET.TELTEMP.PARAM";
	public static final String CSVapourParam = "CONSTRAINTSET.VAPOUR.PARAM";
	public static final String CSStrehlParam = "CONSTRAINTSET.STREHLRATIO.PARAM";
	public static final String CSTwiliParam = "CONSTRAINTSET.TWILIGHT.PARAM";
	public static final String CSBLineParam = "CONSTRAINTSET.BASELINE.PARAM";
	public static final String CSAtmParam = "CONSTRAINTSET.ATM.PARAM";
	public static final String CSContrastParam = "CONSTRAINTSET.CONTRAST.PARAM";
	public static final String TargetRAParam = "TARGET.RA.PARAM";
	public static final String TargetPropRAParam = "TARGET.PROPRA.PARAM";
	public static final String TargetDecParam = "TARGET.DEC.PARAM";
	public static final String TargetPropDecParam = "TARGET.PROPDEC.PARAM";
	public static final String TargetEquinoxParam = "TARGET.EQUINOX.PARAM";
	public static final String TargetEpochParam = "TARGET.EPOCH.PARAM";
	public static final String TargetColorParam = "TARGET.COLOR.PARAM";
	public static final String TargetMagParam = "TARGET.MAG.PARAM";
	public static final String TargetNameParam = "TARGET.NAME.PARAM";

	/**
	 * CCS. keys; the server name key nests OHS.SERVER.NAME under CCS, while the conversion dialog
	 * key sits under P2PP.IPVERSIONING.
	 */
	public static final String CcsActiveKey           = "CCS.ACTIVE";
	public static final String CcsConnEnabledKey      = "CCS.CONNECTION.ENABLED";
	public static final String CcsServerNameKey			= "CCS.OHS.SERVER.NAME";
	public static final String ShowConversionDialog   = "P2PP.IPVERSIONING.SHOWCONVERSION";

	/**
	 * A single-segment key, like DB and VERSION.
	 */
	public static final String platform               = "PLATFORM";

}
