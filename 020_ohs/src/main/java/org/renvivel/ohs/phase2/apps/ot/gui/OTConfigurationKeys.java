package org.renvivel.ohs.phase2.apps.ot.gui;

import org.renvivel.ohs.dal.utils.configuration.ConfigurationKeys;

/**
 * Interface that specifies the keys to the properties in the configuration file
 * (config.properties) for the OT. If the config file changes, this interface also
 * should do so.
 */
public interface OTConfigurationKeys extends ConfigurationKeys {

    /*** key to the list of algorithm class names */
    public static final String AlgorithmList = "ALGORITHM.LIST.CLASS.NAMES";

    /*** key to the folder of the IP cache used by IP versioning */
    public static final String IPVersioningIPCache = "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER";

    /*** keys to the home and base directories */
    public static final String HomeDirKey = "DIR.HOME";
    /**
     * Home and base directories are separate keys and may point to different places.
     */
    public static final String BaseDirKey = "DIR.BASE";

    /*** key to flag if app server should be started */
    public static final String StartAppServerKey = "APPSERVER.START";

    /*** key to the folder where the cache files for day snapshots are stored */
    public static final String CacheFolderKey = "CACHE.FOLDER";

    /***
     * key to the folder where the QOS script dumps are stored
     */
    public static final String DumpFolderKey = "DUMP.DIRECTORY";

    /***
     * key to the folder where the QOS param files are stored
     */
    public static final String ParamFolderKey = "PARAMFILE.FOLDER";

    /*** key to folder where the PAF files are stored */
    public static final String PafFolderKey = "PAF.DIRECTORY";

    /*** key to folder where the Finding Charts are stored */
    public static final String FCFolderKey = "FC.FOLDER";

    /*** key to the app server log */
    public static final String AppServerLogKey = "APPSERVER.LOG";

    /*** key to the maximum length of a persistence entity name */
    public static final String MaxNameLengthKey = "PERSISTENCE.NAME.LEN";
    /***
     * key to the maximum length of a persistence text field (e.g. Comments, Notes)
     */
    public static final String MaxTextLengthKey = "PERSISTENCE.TEXT.LEN";

    /*** key to templates with properties to be create in Extended Engineering mode */
    public static final String EngModeCloningKey = "ENGINEERINGMODE.CLONING";

    /*** key to the turn on/off the README.P2PP file */
    public static final String ReadmeP2PPEnabledKey = "README.P2PP.ENABLED";

    /*** key to the turn on/off the FC to contain a readme/compliance note */
    public static final String FCNotesEnabledKey = "FC.NOTES.ENABLED";

    /*** key to xml folder where the exported OTs are stored */
    public static final String ExpFolderKey = "IMPEX.FOLDER";

    /*** key to longitude of observatory */
    public static final String ObsLongKey = "OBSERVATORY.LONG";

    /*** key to latitude of observatory */
    public static final String ObsLatKey = "OBSERVATORY.LAT";

    /*** Path to the config files for the QCI reports */
    public static final String configFors2 = "CONFIGREPORT.FORS2";
    /**
     * Each instrument key follows the CONFIGREPORT.<INSTRUMENT> pattern; a new instrument must
     * keep it.
     */
    public static final String configVisir = "CONFIGREPORT.VISIR";
    public static final String configVircam = "CONFIGREPORT.VIRCAM";
    public static final String configFlames = "CONFIGREPORT.FLAMES";
    public static final String configXshooter = "CONFIGREPORT.XSHOOTER";
    public static final String configVimos = "CONFIGREPORT.VIMOS";
    public static final String configCrires = "CONFIGREPORT.CRIRES";
    public static final String configUves = "CONFIGREPORT.UVES";
    public static final String configNaco = "CONFIGREPORT.NACO";
    public static final String configHawki = "CONFIGREPORT.HAWKI";
    public static final String configIsaac = "CONFIGREPORT.ISAAC";
    public static final String configSinfoni = "CONFIGREPORT.SINFONI";
    public static final String configOmegacam = "CONFIGREPORT.OMEGACAM";
    public static final String configAmber = "CONFIGREPORT.AMBER";
    public static final String configMidi = "CONFIGREPORT.MIDI";
    public static final String configKmos = "CONFIGREPORT.KMOS";

    /*** key to flag to use scaled FC method */
    public static final String FCScaledKey = "FC.SCALED.ENABLED";

    /*** key to  maximum size of finding charts in pixels */
    public static final String MaxFindingChartSize = "MAX.FINDING.CHARTSSIZE";
    /**
     * Distinct from MAX.FINDING.CHARTSSIZE; the two names differ only by the SSIZE suffix.
     */
    public static final String MaxFindingChartKey = "MAX.FINDING.CHARTS";

    /*** key to the folder where the option file is located */
    public static final String OptionFolderKey = "OPTIONS.FOLDER";

    /*** Instrument IP versioning key keyword. */
    public static final String IPVersioningKey = "INSTRUMENTS.IPVERSIONING";
    /**
     * Start period for IP versioning; used together with INSTRUMENTS.IPVERSIONING.
     */
    public static final String IPVersioningStartPeriodKey
            = "INSTRUMENTS.IPVERSIONING.STARTPERIOD";

    /***
     * Flag to check if Audit is enabled
     */
    public static final String IsAuditEnabled = "AUDIT.ENABLED";

    /***
     * Flag let's the OT know if it is in test mode or not
     */
    public static final String isTestEnvSetUp = "OT.TEST.CONFIG";

    /*** Flag let's the OT know it  in test mode and should use time from BOB */
    public static final String isEventTimeFromBOB = "OT.TEST.BOBTIME";

    /*** key to the application version */
    public static final String VersionKey = "application.version";

    /**
     * The CCS keys pair an enable flag with the server name it connects to.
     */
    public static final String CcsConnEnabledKey = "CCS.CONNECTION.ENABLED";
    public static final String CcsServerNameKey = "CCS.OHS.SERVER.NAME";
    /**
     * The phase 1, phase 2 and user portal databases each have their own key.
     */
    public static final String phase1Db = "PHASE1.DATABASE";
    public static final String phase2Db = "PHASE2.DATABASE";
    public static final String upDb = "USERPORTAL.DATABASE";
    public static final String ConfigDirKey = "DIR.CONFIG";

    // These db keywords are lower-case.
    public static final String dbServer = "db.server";
    /**
     * Lower-case keys must keep their exact spelling, since lookups match the string as written.
     */
    public static final String dbDriver = "db.driver";
    public static final String dbName = "db.name";
    public static final String dbUsername = "db.user";
    public static final String dbPassword = "db.password";
    public static final String OTRefreshQueueKey = "OT.REFRESHQUEUE.ENABLED";
    public static final String telescopeConstraintKeyword
            = "TELESCOPE.ELEVATION.CONSTRAINT";

    // ORANG properties
    public static final String WIND_ANGLE = "ORANG.WIND.CONSTRAINT.ANGLE";

    /**
     * The instrument pattern and index are read together; the index is an int.
     */
    public static final String orangInstPattern = "ORANG.TODAY.INST.PATTERN";
    public static final String orangInstIndex = "ORANG.TODAY.INST.INDEX";
    public static final String orangStep = "ORANG.STEP.RANGE";
    public static final String orangDurationList = "ORANG.DURATION.RANGE";
    public static final String orangRankInstrumentList = "ORANG.INSTRUMENT.RANK.LIST";
    public static final String scriptDirectory = "ORANG.SCRIPTDIR";
    public static final String initScriptKeyword = "ORANG.SETUP";

    /**
     * Names the Log4j configuration file to use.
     */
    public static final String logConfFile = "LOG4J.CONF.FILE";

    /**
     * Small icon variants end in .SMALL and are kept apart from the full-size keys.
     */
    public static final String iconConcatSmall
            = "RESOURCE.ICON.CONCATENATION.SMALL";
    public static final String iconOpenSmall = "RESOURCE.ICON.OPEN.SMALL";
    public static final String iconTimeLinkSmall
            = "RESOURCE.ICON.TIMELINK.SMALL";
    public static final String iconGroupSmall = "RESOURCE.ICON.GROUP.SMALL";
    public static final String iconLockOn = "RESOURCE.ICON.LOCK.ON";
    public static final String repBrowserIcon = "RESOURCE.ICON.REPOSITORY";
    public static final String orangIcon = "RESOURCE.ICON.ORANG";
    public static final String queueIcon = "RESOURCE.ICON.QUEUE";
    public static final String historyIcon = "RESOURCE.ICON.HISTORY";
    public static final String checkIcon = "RESOURCE.ICON.CHECK";
    /**
     * These two keys do not use the RESOURCE.ICON prefix; the property files must match them as
     * written.
     */
    public static final String saveIcon = "save.icon";
    public static final String printIcon = "print.icon";
    /**
     * Defined but not in the expected parameter map, so it is not declared as expected.
     */
    public static final String cancelIcon = "RESOURCE.ICON.CANCEL";
    public static final String nightRepIcon = "RESOURCE.ICON.NIGHTREPORT";
    public static final String iconReload = "RESOURCE.ICON.RELOAD";
    public static final String iconCompute = "RESOURCE.ICON.COMPUTE";

    public static final String iconEsoLogo = "RESOURCE.ICON.ESOLOGO";
    public static final String iconTime = "RESOURCE.ICON.TIME";
    public static final String esoIcon = "RESOURCE.ICON.ESO";
    public static final String concatenationIcon
            = "RESOURCE.ICON.CONCATENATION";
    public static final String pdfIcon = "RESOURCE.ICON.PDF";
    public static final String showOBsIcon = "RESOURCE.ICON.SHOWOBS";
    public static final String showOBLogIcon = "RESOURCE.ICON.SHOWOBLOG";
    public static final String failedIcon = "RESOURCE.ICON.FAILED";
    public static final String iconJustifyRank
            = "RESOURCE.ICON.JUSTIFYRANK.SMALL";
    public static final String iconRefresh = "RESOURCE.ICON.REFRESH.SMALL";
    public static final String iconLockOff = "RESOURCE.ICON.LOCK.OFF";

    /**
     * Lower-case dotted keys; the values are integers for the night report range.
     */
    public static final String repPreviousDef = "night.report.previous.default";
    public static final String repFutureDef = "night.report.future.default";

    public static final String orangObs = "ORANG.OBSERVABLE.NAME";
    public static final String orangNotObs = "ORANG.NOTOBSERVABLE.NAME";
    /**
     * Names the file where the repository browser saves its options.
     */
    public static final String saveConfigurationRepBrowserFile = "OPTIONS.CONFIG.FILE";

    // The number of hours backward to look for OBs used for reload the logbooks
    public static final String reloadHours = "OT.RELOAD.HOURS";
}
