/*
 * Declares which configuration properties the OT GUI application expects, and the parameter class
 * each raw value is converted into. It also names the property files to read from the classpath
 * and from the file system, and turns icon keys into Swing icons. The expected-parameter map, the
 * two file lists and getImage are all served through the ExpectedConfiguration methods this class
 * implements. getImage does not read the map: it fetches a string parameter through the static
 * Configuration accessor and loads the resource that parameter names through the class loader.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.dal.utils.configuration.BooleanParameter;
import org.renvivel.ohs.dal.utils.configuration.CharParameter;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.ExpectedConfiguration;
import org.renvivel.ohs.dal.utils.configuration.IntParameter;
import org.renvivel.ohs.dal.utils.configuration.StringListParameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;

/******************************************************************************
 * This class contains all file, static variable to be expected in the applications configuration
 *****************************************************************************/

public class OTConfiguration implements ExpectedConfiguration {


    /***************************************************************************
     * <p>Get the properties that are expected.</p>
     *
     * @return A map whose key corresponds to the a property key/resource id and a
     * value giving the java type of the corresponding parameter.
     **************************************************************************/
    @Override
    public Map<String, Class<?>> getExpectedParams() {

        // A new HashMap is built on every call, so a caller may change the returned map without
        // affecting later calls. Each key is a property name, and a second put with an equal key
        // would silently replace the class registered first.
        Map<String, Class<?>> expectedParams = new HashMap<String, Class<?>>();

        // Add key/values to the expectedParams
        expectedParams.put("INSTRUMENTS.DIRECTORY", StringParameter.class);
        // Each value is the configuration parameter class the raw property text is converted into,
        // not the Java type of the value itself; for example, this flag is read through
        // BooleanParameter.
        expectedParams.put("INSTRUMENTS.SINGLEIPMODE", BooleanParameter.class);
        // StringListParameter is used where one property holds several values, as for this key,
        // the per-instrument report entries and the ORANG rank and duration lists.
        expectedParams.put("INSTRUMENTS.WITHNOIP", StringListParameter.class);
        expectedParams.put("SCRIPTING.SETUP.1", StringParameter.class);
        // The site code is the only entry read through CharParameter, so it is handled as a single
        // character rather than a string.
        expectedParams.put("SITECODE", CharParameter.class);
        expectedParams.put("OPERATIONS_ROLE.NAME", StringParameter.class);
        expectedParams.put("USD_ROLE.NAME", StringParameter.class);
        expectedParams.put("SCIOPS_ROLE.NAME", StringParameter.class);
        // The entries above use literal key strings and the ones from here on use constants, so
        // renaming one of the literal keys means editing this text as well as the property file.
        expectedParams.put(OTConfigurationKeys.AlgorithmList, StringListParameter.class);
        expectedParams.put("APPNAME", StringParameter.class);
        expectedParams.put(OTConfigurationKeys.IPVersioningIPCache, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.HomeDirKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.BaseDirKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.StartAppServerKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.DumpFolderKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.ParamFolderKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.PafFolderKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.FCFolderKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.AppServerLogKey, StringParameter.class);
        // Both persistence length limits are converted to integers through IntParameter, unlike
        // most directory and name entries, which stay strings.
        expectedParams.put(OTConfigurationKeys.MaxNameLengthKey, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.MaxTextLengthKey, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.EngModeCloningKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.ReadmeP2PPEnabledKey, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.FCNotesEnabledKey, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.ExpFolderKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.ObsLongKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.ObsLatKey, StringParameter.class);

        // Config report files per instrument
        expectedParams.put(OTConfigurationKeys.configFors2, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configVisir, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configVircam, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configFlames, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configXshooter, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configVimos, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configCrires, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configUves, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configNaco, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configHawki, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configIsaac, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configSinfoni, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configOmegacam, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configAmber, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configMidi, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.configKmos, StringListParameter.class);

        // should we use scaled FC method?
        expectedParams.put(OTConfigurationKeys.FCScaledKey, BooleanParameter.class);
        // The finding chart size is an integer parameter, while the neighbouring
        // MAX.FINDING.CHARTS key is read as a plain string.
        expectedParams.put(OTConfigurationKeys.MaxFindingChartSize, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.MaxFindingChartKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.OptionFolderKey, StringParameter.class);

        expectedParams.put(OTConfigurationKeys.IPVersioningKey, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.IsAuditEnabled, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.isTestEnvSetUp, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.isEventTimeFromBOB, BooleanParameter.class);
        // The IP versioning start period is registered as a string parameter, not as an integer or
        // list.
        expectedParams.put(OTConfigurationKeys.IPVersioningStartPeriodKey, StringParameter.class);

        expectedParams.put(OTConfigurationKeys.VersionKey, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.CcsConnEnabledKey, BooleanParameter.class);
        expectedParams.put(OTConfigurationKeys.CcsServerNameKey, StringParameter.class);

        expectedParams.put(OTConfigurationKeys.phase1Db, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.phase2Db, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.upDb, StringParameter.class);
        // The three database keys above and the config directory key are all plain string
        // parameters.
        expectedParams.put(OTConfigurationKeys.ConfigDirKey, StringParameter.class);

        // Database properties
        expectedParams.put(OTConfigurationKeys.dbServer, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.dbDriver, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.dbName, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.dbUsername, StringParameter.class);
        // The connection settings use the lower-case db.* keys and are all string parameters,
        // including the user name and password entries.
        expectedParams.put(OTConfigurationKeys.dbPassword, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.OTRefreshQueueKey, BooleanParameter.class);
        // The elevation constraint is converted to an integer.
        expectedParams.put(OTConfigurationKeys.telescopeConstraintKeyword,
                IntParameter.class);

        // ORANG
        expectedParams.put(OTConfigurationKeys.WIND_ANGLE, IntParameter.class);
        // In the ORANG group the instrument pattern is a string, the index, step and wind angle
        // are integers, and the rank and duration entries are string lists.
        expectedParams.put(OTConfigurationKeys.orangInstPattern, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.orangInstIndex, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.orangStep, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.orangRankInstrumentList, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.orangDurationList, StringListParameter.class);
        expectedParams.put(OTConfigurationKeys.scriptDirectory, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.initScriptKeyword, StringParameter.class);

        // Icons
        expectedParams.put(OTConfigurationKeys.iconLockOn, StringParameter.class);
        // Every icon key is registered as a StringParameter whose value is a resource name, which
        // is the form getImage hands to the class loader.
        expectedParams.put(OTConfigurationKeys.repBrowserIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.queueIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.checkIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.historyIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconReload, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconCompute, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconEsoLogo, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconTime, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.esoIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.concatenationIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.saveIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.printIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.pdfIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.failedIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.nightRepIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.orangIcon, StringParameter.class);

        // Icons
        expectedParams.put(OTConfigurationKeys.iconConcatSmall, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconGroupSmall, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconTimeLinkSmall, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconOpenSmall, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconJustifyRank, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconRefresh, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.iconLockOff, StringParameter.class);

        // The night report previous and future defaults are integer parameters.
        expectedParams.put(OTConfigurationKeys.repPreviousDef, IntParameter.class);
        expectedParams.put(OTConfigurationKeys.repFutureDef, IntParameter.class);

        expectedParams.put(OTConfigurationKeys.logConfFile, StringParameter.class);

        expectedParams.put(OTConfigurationKeys.saveConfigurationRepBrowserFile,
                StringParameter.class);
        expectedParams.put(OTConfigurationKeys.orangObs, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.orangNotObs, StringParameter.class);

        // Hours backward to look for OBs when reloading the logbooks
        expectedParams.put(OTConfigurationKeys.reloadHours, IntParameter.class);

        // The last two icon keys follow the same string-parameter rule as the icon block above.
        expectedParams.put(OTConfigurationKeys.showOBsIcon, StringParameter.class);
        expectedParams.put(OTConfigurationKeys.showOBLogIcon, StringParameter.class);

        // The map holds one entry per distinct key put above and is handed to the caller as is.
        return expectedParams;
    }


    /***************************************************************************
     * <p>This method defines the files that must only be found on the classpath.</p>
     *
     * @return A nullable list of file names (or URLs?) that could be searched for
     * properties. It must be guaranteed that such locations must exist.
     **************************************************************************/
    @Override
    public String[] getClasspathfiles() {
        // A new two-element array is returned on each call, so callers cannot alter the list seen
        // by others; the names are bare, so they are looked up at the root of the classpath.
        return new String[]{
                "config.properties",
                "common.properties"
        };
    }

    /***************************************************************************
     * <p>This method defines the files that must only be found in the file system.</p>
     *
     * @return A nullable list of file names (or URLs?) that could be searched for
     * properties. It must be guaranteed that such locations must exist.
     **************************************************************************/
    @Override
    public String[] getFilesystemFiles() {
        // These are the same two file names under a relative config/ directory, for lookup in the
        // file system rather than on the classpath.
        return new String[]{
                "config/config.properties",
                "config/common.properties"
        };
    }

    /**
     * Resolves imageKey to a string parameter through the static Configuration accessor, then
     * loads the resource named by its value through ImageUtils and the class loader. For example,
     * passing OTConfigurationKeys.pdfIcon loads whatever resource RESOURCE.ICON.PDF is set to. The
     * key need not be one registered in getExpectedParams, and the icon is reloaded on every call
     * rather than cached here.
     */
    @Override
    public Icon getImage(String imageKey) {

        StringParameter stringParam = Configuration.getStringParam(imageKey);
        ImageIcon creatorIcon = ImageUtils
                .getImageIconFromClassLoader(stringParam.getValue());
        return creatorIcon;
    }
}
