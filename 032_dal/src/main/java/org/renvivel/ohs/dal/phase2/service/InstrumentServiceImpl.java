package org.renvivel.ohs.dal.phase2.service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.InstrumentDAO;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.OpticalComponent;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.instruments.DefaultInstrumentListFactory;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentInitialiser;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.InstrumentListFactory;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureConstants;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.ZipUtils;

/**
 * Loads instrument packages lazily on first use and converts between template signatures and
 * stored templates. Without single IP mode, missing packages are downloaded on demand.
 */
public class InstrumentServiceImpl implements InstrumentService {

    /** log */
    private static final Logger LOG = Logger
            .getLogger(InstrumentServiceImpl.class);

    /** instrument directory */
    private String instrumentDir;

    /** flag to control whether Phase II is in single IP mode */
    private boolean singleIpMode;

    /** instruments that don't have instrument packages */
    private List<String> instrumentsWithNoIP;

    /** Flag to keep track of initialisation of service */
    private boolean alreadyInitialised = false;

    /** Object to download instrument packages on demand */
    private InstrumentDownload instrumentDownload;

    /**DAO to access data from the database */
    private InstrumentDAO instrumentDAO;

    /**
     * No setup happens here. Configuration and instrument loading wait for the first call that
     * runs init().
     */
    public InstrumentServiceImpl() throws ServiceException {
    }

    public Instrument getInstrument(String name, float version)
            throws ServiceException {

        // initialize the instruments and releases available
        init();
        // init() can complete and still leave no list instance, so this check reports that as a
        // service error instead of a NullPointerException.
        if (InstrumentList.getInstance() == null) {
            throw new ServiceException("Instrument service not properly "
                    + "initialized.");
        }
        Instrument instrument = InstrumentList.getInstance().getInstrument(
                name, version);
        return instrument;

    }

    /**
     * create a template signature for a given template instance
     * 
     * @param name
     *            template name
     * @param instr
     *            instrument
     * @return TemplateSignature
     * @throws ServiceException
     *             if can't retrieve the instrument template
     */

    public TemplateSignature getTemplateSignature(String name, Instrument instr)
            throws ServiceException {

        TemplateSignature ts;
        try {
            init();
            // init() runs first so that the instrument list and its factory exist before a
            // signature is looked up.
            ts = TemplateSignatureFactory.getTemplate(instr, name);

            if (ts == null) {

                throw new ServiceException(new java.io.IOException("Template "
                        + name + " not found for instrument:"
                        + instr.getInstrumentName() + " version:"
                        + instr.getVersion()));
            }
            return ts;
        } catch (java.io.IOException e) {

            throw new ServiceException(e);
       
        }
    }

    /** convert from templatesignature to template */

    public Template convert(TemplateSignature ts, Integer odId, Integer tsIndex)
            throws ServiceException {

        Template template = new Template();
        // Template type and parameters are copied from the signature. The parameter index follows
        // the order of getParamList().
        template = copyToTemplate(ts, template, odId, tsIndex);
        return template;
    }

    public TemplateSignature convert(Template template, String instr,
            Float version) throws ServiceException {

        /**
         * get the instrument corresponding to this template
         */
        Instrument instrument = getInstrument(instr, version);
        if (instrument == null) {
            throw new ServiceException("Instrument package not found: " + instr
                    + " version: " + version);
        }

        if (template == null) {
            throw new IllegalArgumentException("template is null");

        }
        String templateName = template.getItemName();
        // The template is located by its item name. An unknown name ends in a ServiceException
        // from getTemplateSignature.
        TemplateSignature ts = getTemplateSignature(templateName, instrument);

        /** fill any parameters set in the template */
        ts = copyToTemplateSig(template, ts);
        return ts;
    }

    public String[] getAllowedTemplateTypes(boolean isCalibrationBlock)
            throws ServiceException {

        return (isCalibrationBlock ? TemplateSignatureConstants.allowedCalibrationBlockTemplateTypes
                : TemplateSignatureConstants.allowedTemplateTypes);
    }

    public List<TemplateSignature> updateTemplateSignatureVersion(
            Float newVersion, List<TemplateSignature> templates)
            throws ServiceException {

        List<TemplateSignature> newTemplates = new ArrayList<TemplateSignature>();

        for (TemplateSignature ts : templates) {
            // Every signature is updated in place, including any that are then left out of the
            // returned list.
            ts.setVersion(newVersion);
            try {
                // Signatures whose refresh returns false are dropped, so the result can be shorter
                // than the input.
                if (TemplateSignatureFactory.refreshTemplate(ts, true)) {
                    newTemplates.add(ts);

                }
            } catch (java.io.IOException e) {
             
                throw new ServiceException(e);
            }
        }

        return newTemplates;
    }

    /**
     * copy the template signature parameters to the dbTemplate object
     * 
     * @param source
     * @param dest
     * @param odId
     * @param tsIndex
     * @return
     * @throws ServiceException
     */

    private Template copyToTemplate(TemplateSignature source, Template dest,
            Integer odId, Integer tsIndex) throws ServiceException {
        dest.setTsIndex(tsIndex);
        dest.setItemName(source.getTemplateName());
        dest.setType(Template.convertTemplateType(source.getTemplateType()));
        TemplateParameter newPar = null;
        Parameter par = null;

        Parameter oldParams[] = source.getParamList();
        // Any parameters already on dest are discarded, so dest ends up holding only this
        // signature's parameters.
        dest.getParameters().clear();
        /*
         * now copy the parameters
         */
        Integer paramIndex = 0;
        for (Parameter param : oldParams) {
            par = param;

            newPar = new TemplateParameter();
            newPar.setItemName(par.getParameterName());
            newPar.setValue(par.getValue());

            // The database type code is stored as its decimal string, e.g. code 3 becomes "3".
            newPar.setType(par.getDBTypeCode() + "");
            newPar.setSubtype();
            // Set the index of the parameter to be saved in the database.
            newPar.setParamIndex(paramIndex);
            // Add the parameter to temp.
            newPar.setTemplate(dest);
            dest.getParameters().add(newPar);
            paramIndex++;
            // A signature with 128 or more parameters fails here, after its 128th parameter has
            // already been added to dest.
            if (paramIndex > 127) {
                // Number of allowed params is up to 127.
                throw new ServiceException("index i has exceeded value 127.");
            }
        }
        return dest;
    }

    /**
     * Undo method for the copyFromTemplateSig
     * 
     * @param source
     * @param dest
     */
    private TemplateSignature copyToTemplateSig(Template source,
            TemplateSignature dest) throws ServiceException {
        if (source == null) {
            throw new IllegalArgumentException("source is null");

        }
        if (dest == null) {
            throw new IllegalArgumentException("dest is null");

        }
        Collection<TemplateParameter> params = source.getParameters();
        Parameter[] ps = dest.getParamList();
        // A count mismatch is only logged. Values are still copied wherever names match.
        if (params.size() != ps.length) {
            LOG.warn("Inconsistent state: num template parameters:"
                    + params.size() + ". Num templateSignature parameters:"
                    + ps.length + ". They should be the same.");

        }
        // Put the saved parameter to a map.
        Map<String, String> obTemplateParameters = new HashMap<String, String>();
        for (TemplateParameter parameter : params) {

            // If two saved parameters share a name, the later one wins.
            obTemplateParameters.put(parameter.getItemName(), parameter
                    .getValue());
        }
        // Assign the saved values to the parameters.
        for (int i = 0; i < ps.length; i++) {
            // Saved values are keyed by item name and matched against the signature parameter's
            // name.
            if (obTemplateParameters.containsKey(ps[i].getName())) {
                ps[i].setValue(obTemplateParameters.get(ps[i].getName()));
            }
        }
        return dest;
    }

    /**
     * get the constraint configurations of an instrument
     * 
     * @param instrument
     *            instrument name
     * @param ipVersion
     *            instrument package version
     * @return array of instrumentconstraintconfigs
     * @throws ServiceException
     */

    public InstrumentConstraintConfig[] instrumentConstraints(String instrument,
            float ipVersion) throws ServiceException {

        /**
         * make sure instruments are intialised
         */
        init();

        /**
         * get the instrument corresponding to this name and version
         */
        Instrument instObj = InstrumentList.getInstance().getInstrument(
                instrument, ipVersion);
        // An empty array, never null, is returned when the instrument is unknown or has no
        // constraint configurations.
        InstrumentConstraintConfig insConfList[] = new InstrumentConstraintConfig[0];
        if (instObj != null && instObj.getCsConfList() != null) {
            insConfList = instObj.getCsConfList();
        }
        return insConfList;
    }

    /**
     * is valid instrument with no IP, e.g. CAL
     * 
     * @param instrument
     * @return
     */
    public boolean isInstrumentWithNoIP(String instrument) {
        // This throws a NullPointerException until initConfig() has run, because the list is only
        // filled there.
        return instrumentsWithNoIP.contains(instrument);
    }

    public Instrument getInstrument(String inst) throws ServiceException {

        // A negative version is passed through as is. Only the download in RemoteInstrumentList
        // turns it into 0.
        return getInstrument(inst, -1.0F);

    }

    public void init() throws ServiceException {
        // The flag is set only after every step succeeds, so a failed init is attempted again on
        // the next call.
        if (!alreadyInitialised) {
            // The steps depend on each other in this order. The configuration supplies the
            // directory and mode, the factory is set before packages are loaded, and validation
            // reads the loaded list.
            initConfig();
            checkInstrumentDirectories();
            chooseInstrumentFactory();
            initInstrumentFactory();
            validateInstruments();
            alreadyInitialised = true;
        }
    }

    /**
     * Initializes the configuration members
     */
    private void initConfig() {
        instrumentDir = Configuration.getStringParam(
                "INSTRUMENTS.DIRECTORY").getValue();
        singleIpMode = Configuration.getBooleanParam(
                "INSTRUMENTS.SINGLEIPMODE").getValue();
        instrumentsWithNoIP = Configuration.getStringListParam(
                "INSTRUMENTS.WITHNOIP").getParams();
    }

    /**
     * setup the instrument list used by SP
     * 
     * @throws ServiceException
     */
    private void initInstrumentFactory()
            throws ServiceException {
        // Init instruments
        InstrumentInitialiser instrInit = new InstrumentInitialiser(
                singleIpMode, instrumentDir, null);
        instrInit.start();
        try {
            if (!instrInit.checkInstrumentsLoaded()) {
                throw new ServiceException("Couldn't initialize the "
                        + "instrument packages from the " + instrumentDir
                        + " directory.\nThere are no Instrument "
                        + "Packages in the directory or the data is "
                        + "inconsistent.");
            }
            // Check that there is only one version of each instrument per
            // installation
            if (instrInit.checkInstrumentsVersion()) {
                LOG.debug("All instrument packages have correct version");
            }
        } catch (IOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
    }

    /**
     * Check directories for instrument setup files are good
     * 
     * @throws ServiceException
     */
    public void checkInstrumentDirectories() throws ServiceException {
        File instDirFile = new File(instrumentDir);
        String checkDirectory = null;
        // The directory is checked differently in each mode. The trailing remarks mark it as
        // output in single IP mode and input otherwise.
        if (singleIpMode) {
            checkDirectory = FileIOUtils.checkDirectory(instDirFile, false,
                    false); // instrument directory is output
        } else {
            checkDirectory = FileIOUtils.checkDirectory(instDirFile, true, true); // instrument
                                                                                  // directory
                                                                                  // is
                                                                                  // input
        }

        // A non-null result is an error message and is raised as is.
        if (checkDirectory != null) {
            throw new ServiceException(checkDirectory);
        }
    }

    private void chooseInstrumentFactory() throws ServiceException {
        // Set the instrument list factory
        if (this.singleIpMode) {
            InstrumentList
                    .setInstrumentListFactory(new DefaultInstrumentListFactory());
        } else {
            // The remote factory makes lookups download a package when it is not found locally.
            InstrumentList
                    .setInstrumentListFactory(new RemoteInstrumentFactory());
        }
    }

    /**
     * Checks that the local instruments that were read are all valid.
     */
    public void validateInstruments() throws ServiceException {
        // checks that the local set of instruments is valid.
        // This is to prevent gross problems with corrupted local instrument
        // folders
        Instrument instrument[] = InstrumentList.getInstance()
                .getInstrumentList();
        // All invalid packages are collected first so that one exception names every one of them.
        StringBuilder buf = new StringBuilder();
        // check that all signatures are valid
        for (Instrument nextInstrument : instrument) {
            if (nextInstrument.hasInvalidTemplates()) {
                String instrumentDescription = nextInstrument
                        .getInstrumentName()
                        + ", v"
                        + nextInstrument.getVersion()
                        + ", location: "
                        + nextInstrument.getTSFDirectory();
                LOG.error("Invalid template signature: "
                        + instrumentDescription);
                buf.append(instrumentDescription).append("\n");
            }
        }
        if (buf.toString().length() > 0) {
            throw new ServiceException("The following instrument "
                    + "package(s) \n" + buf.toString());
        }
    }

    /**
     * class to provide an SPInstrumentFactory implementation.
     */
    private class RemoteInstrumentFactory
            implements InstrumentListFactory {

        public InstrumentList getInstrumentList() {
            return new RemoteInstrumentList();
        }

        private class RemoteInstrumentList
                extends InstrumentList {
            public Instrument getInstrument(String inst, float version) {
                // Try to resolve the instrument using the cache
                Instrument rc = super.getInstrument(inst, version);
                if (rc == null) {
                    // Not available locally then download IP
                    LOG.debug("Download in RemoteInstrumentList.getInstrument().");
                    float v = version;
                    // The download request uses 0 for a negative version. The lookup after reload
                    // still uses the original version.
                    if (version < 0) {
                        v = 0;
                    }
                    try {
                        // The list is reloaded only when a package was actually extracted.
                        // Otherwise rc stays null.
                        if (downloadInstrumentPackage(inst, v)) {
                            try {
                                // Reload the instrument list
                                InstrumentList.reloadInstrumentList(
                                        singleIpMode, instrumentDir, null);
                            } catch (InstrumentException e) {
                                LOG.error(e);
                                rc = null;
                            }
                            // The lookup goes through getInstance() again because the reload can
                            // replace the list instance.
                            rc = InstrumentList.getInstance().getInstrument(
                                    inst, version);
                        }
                    } catch (Throwable e) {
                        LOG.error(e);
                    }
                }
                return rc;
            }
        }

        /**
         * download Instrument package and unpack it into the instrument
         * directory
         * 
         * @param name
         *            Instrument package name
         * @param version
         *            Instrument package version
         * @throws Throwable
         */
        private boolean downloadInstrumentPackage(String name, float version)
                throws Throwable {
            boolean instrumentPackageExists = false;
            // Instruments listed under INSTRUMENTS.WITHNOIP are never downloaded, and false is
            // returned for them.
            if (isInstrumentWithNoIP(name)) {
                // This instrument package should not be available for download.
                if (LOG.isInfoEnabled()) {
                    LOG.info("instrument \"" + name
                            + "\" has been flagged as NOIP -ignoring");
                }
            } else {
                // The download must be done.
                InstrumentPackage instrumentPackage;
                try {
                    InstrumentPackageId id = new InstrumentPackageId(name,
                            new BigDecimal(Float.toString(version)));
                    instrumentPackage = instrumentDownload.download(id);

                    // A missing package or missing zip data is logged and leaves the result false
                    // rather than failing.
                    if (instrumentPackage == null) {
                        LOG.warn("no instrument package found for " + id);
                    } else {
                        byte[] zippedData = instrumentPackage.getInstPackage();

                        if (zippedData == null) {
                            LOG.warn("instrument package for " + id
                                    + " contains no zipped data");
                        } else {
                            // unpack into directory tree
                            ByteArrayInputStream is = new ByteArrayInputStream(
                                    zippedData);
                            File f = new File(instrumentDir);
                            // The zip is unpacked under the absolute instrument directory path
                            // that the reload reads from.
                            ZipUtils.extract(is, f.getAbsolutePath(), null,
                                    true);
                            instrumentPackageExists = true;
                        }
                    }

                } catch (Exception e) {

                    throw new ServiceException(e);
                }
            }
            return instrumentPackageExists;
        }
    }

    /**
     * convert a template collection of signatures to a collection of Dbtemplate
     * structures.
     * 
     * @param signatures
     *            Signature collection
     * @return List of dbTemplates
     */

    public List<Template> convert(List<TemplateSignature> signatures,
            Integer odId) throws ServiceException {

        List<Template> templates = new ArrayList<Template>();

        TemplateSignature ts;
        Template temp;

        for (Integer i = 0; (i < signatures.size()); i++) {
            ts = signatures.get(i);
            // Each template's index is its position in the list, starting at 0.
            temp = convert(ts, odId, i);
            templates.add(temp);

        }
        return templates;
    }

    /**
     * Check that the given instrument exists, i.e. corresponding IP exists in
     * local repository (if running in local mode). Force loading the Instrument
     * List if necessary.
     * 
     * @param inst
     *            instrument name
     * @throws ServiceException
     *             if error accessing instrument
     */
    public boolean instrumentExists(String inst) throws ServiceException {
        // initialize the instruments and releases available
        init();
        boolean res;
        res = InstrumentList.getInstance().instrumentExists(inst);
        return res;
    }

    /**
     * check whether a given template is of type acquisition
     * 
     * @param template
     * @param instrName
     * @param version
     * @return
     * @throws ServiceException
     */
    public boolean isAcquisitionType(Template template, String instrName,
            Float version) throws ServiceException {

        boolean isAcqType = false;

        String templateName = template.getItemName();
        Instrument instr = getInstrument(instrName, version);
        TemplateSignature sig = getTemplateSignature(templateName, instr);

        // This comparison is case-sensitive, unlike the one in getAcqTemplate.
        if ((sig.getTemplateType()).equals("acquisition")) {
            isAcqType = true;

        }
        return isAcqType;
    }

    /**
     * extract the acquisition template signature from an OB
     * 
     * @param obsBlock
     * @return
     * @throws ServiceException
     */

    public TemplateSignature getAcqTemplate(ObsBlock obsBlock)
            throws ServiceException {

        TemplateSignature res = null;
        init();

        TemplateSignature convertedSignature;
        ObsDescription description = obsBlock.getObsDescription();
        List<Template> templates = description.getTemplateSignatures();
        String instrName = description.getInstrument();
        Float version = description.getIpversion();

        if (templates.size() > 0) {
            // Only the first template is examined. The result is null when there are no templates,
            // the first is null, or it is not of acquisition type.
            Template acqTemplate = description
                    .getTemplateSignatures().get(0);

            if (acqTemplate != null) {
                convertedSignature = convert(acqTemplate, instrName, version);

                // Case is ignored here, so "Acquisition" also matches.
                if (convertedSignature.getTemplateType().equalsIgnoreCase(
                        "acquisition")) {
                    res = convertedSignature;
                }
            }
        }
        return res;

    }

    /**
     * return list of loaded instrument names.
     * 
     * @return String[] list if instruments
     * @throws ServiceException
     */
    public String[] getInstrumentNames() throws ServiceException {

        init();

        if (InstrumentList.getInstance() == null) {
            throw new ServiceException("Instrument service not properly "
                    + "initialized.");
        }

        return InstrumentList.getInstance().getInstrumentNames();
    }

    public void setInstrumentDownload(InstrumentDownload instrumentDownload) {
        this.instrumentDownload = instrumentDownload;
    }

    public InstrumentDAO getInstrumentDAO() {
        return instrumentDAO;
    }

    public void setInstrumentDAO(
            InstrumentDAO instrumentDAO) {
        this.instrumentDAO = instrumentDAO;
    }

    public List<OpticalComponent> getInstalledOpticalComponents()
            throws ServiceException{
        List<OpticalComponent> components = null;
        try {
            // setInstrumentDAO must have been called first. DAO failures are logged and rethrown
            // as ServiceException.
            components = this.instrumentDAO.getInstalledOpticalComponents();
        } catch (DAOException e) {
            LOG.error(e);
            throw new ServiceException(e);
        }
        return components;
    }
}
