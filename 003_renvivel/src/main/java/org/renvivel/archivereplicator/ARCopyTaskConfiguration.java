package org.renvivel.archivereplicator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.configuration.MetaConfigurationError;

/**
 * Configuration class for a copy task.
 */
public class ARCopyTaskConfiguration extends Configuration implements
        Comparable<ARCopyTaskConfiguration> {

    /** path of the meta configuration of a copy task */
    private static final String META_CONFIGURATION_PATH = "org/renvivel/archivereplicator/ARMetaCopyTaskConfiguration.properties";

    private static final String classLogName = "ARCopyTaskConfiguration";

    /**
     * The logger is registered under ARConfiguration, so these messages appear in that category.
     */
    static final Logger logger = Logger.getLogger(ARConfiguration.class);

    /**
     * This constructor loads the meta configuration of a copy task.
     * 
     * @throws MetaConfigurationError
     *             if the meta configuration cannot be loaded
     */
    public ARCopyTaskConfiguration() throws MetaConfigurationError {

        super(META_CONFIGURATION_PATH);

    }

    /**
     * Initialises the copy task configuration and performs a small number
     * of sanity checks on the configuration values.
     */
    public int initConfig(File confFile)
            throws ARCopyTaskConfigurationException {

        int retStatus = 0;
        String methodLogName = "ARCopyTaskConfiguration::" + "initConfig()";
        String message;

        /* 1 - Check the parameters to this method */
        if (confFile == null) {
            message = "No file has been given to configure ARCopyTask";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        // The file path is recorded as a configuration value before loading, so it is already set
        // when the properties are checked and logged.
        setValue("ar.copy.task.configuration.file", confFile.getPath());

        /* 2 - Attempt configuration from the given file */
        if (!loadApplicationProperties(confFile)) {
            message = "ARCopyTaskConfiguration::initConfig() "
                    + "- unable to configure from file [" + confFile + "].";
            logger.error(message);
            throw new ARCopyTaskConfigurationException(message);
        }

        logger.info("ARCopyTaskConfiguration::initConfig()"
                + " - configuration file [" + confFile + "] loaded.");

        // - 3 - Check to see that all mandatory properties are available
        //       and that none of the existing properties are unknown
        if (!checkConfiguration()) {
            message = "ARCopyTaskConfiguration::initConfig()"
                    + " - configuration check failed.";
            logger.error(message);
            throw new ARCopyTaskConfigurationException(message);
        }

        logger.info(" - configuration check passed.");

        /* 4 - Check the validity of the parameters values */
        if (checkParamValidity() != 0) {
            message = "ARCopyTaskConfiguration::initConfig()"
                    + " - Some parameter values are not valid";
            logger.error(message);
            throw new ARCopyTaskConfigurationException(message);
        }

        /* 5 - Check the validity of the copy task class chosen */
        String copyClassName = new String();
        try {
            copyClassName = getCopyTaskClass();
            // Only checks that the class can be loaded; it is neither created nor tested against a
            // type.
            Class.forName(copyClassName);
        } catch (ClassNotFoundException e) {
            message = "ARCopyTaskConfiguration::initConfig()"
                    + " ClassNotFoundException " + e.getMessage();
            logger.error(message);
            throw new ARCopyTaskConfigurationException(message);
        }

        /* 6 - Check the validity of the rank for the Copy Task */
        int copyTaskRank = getCopyTaskRank();
        // The rank must be strictly positive; compareTo orders configurations by it.
        if (copyTaskRank <= 0) {
            message = "ARCopyTaskConfiguration::initConfig()"
                    + " Task rank " + copyTaskRank + " not valid ";

            logger.error(message);
            throw new ARCopyTaskConfigurationException(message);
        }
        
        logConfiguration(Level.INFO);
        logger.info("ARCopyTaskConfiguration::initConfig() - configuration complete.");
        
        return retStatus;
    }

    /**
     * Returns the name of the copy task.
     */
    public String getTaskName() {
        return getString("ar.copy.task.name");
    }

    public String getTransferRequestCatg() {
        return getString("ar.transfer.request.catg");
    }

    /**
     * Gets the number of Copy Task threads running in the ArchiveReplicator
     * 
     * @return the property ar.nb.copy.thread value
     */
    public int getNbCopyThread() {
        return getInteger("ar.nb.copy.thread");
    }

    /**
     * Returns the time out after a copy failure before a new try on that node
     * 
     * @return the property ar.timeout.after.error value
     */
    public int getTimeout() {
        return getInteger("ar.timeout.after.error");
    }

    /**
     * Returns the transfer's priority offset decrement when a copy fails . </p> <p> New transfer's priority = Old
     * Transfer's priority + priorityOffset. </p>
     * 
     * @return the property 'ar.priority.decrement' value
     */
    public int getPriorityDecrement() {
        return getInteger("ar.priority.decrement");
    }

    /**
     * Returns the system copy command timeout to wait for the completion of the copy command
     * 
     * @return the property 'ar.systemcommands.timeout' value
     */
    public int getCmdTimeout() {
        return getInteger("ar.systemcommands.timeout");
    }

    /**
     * Gets the destination list on which the Task will copy data
     * 
     * @return the property ar.destination.list value
     */
    public String getDestList() {
        return getString("ar.destination.list");
    }

    public String getCopyCmd() {
        return getString("ar.systemcommands.copy");
    }

    public String getDataRawDir() {
        return getString("ar.directories.data.raw");
    }

    /**
     * Returns the class of the task used by the daemons
     * 
     * @return the property ar.copy.task.class value
     */
    public String getCopyTaskClass() {
        return getString("ar.copy.task.class");
    }

    /**
     * Returns the rank of the task used by the daemons
     * 
     * @return the property ar.copy.task.rank value
     */
    public int getCopyTaskRank() {
        return getInteger("ar.copy.task.rank");
    }

    /**
     * Equality is by task name only. A non-ARCopyTaskConfiguration argument throws
     * ClassCastException, and a null task name on this side throws NullPointerException. hashCode
     * is not overridden to match.
     */
    @Override
    public boolean equals(Object otherCopyTaskConfiguration) {

        String taskName = getTaskName();
        String otherCopyTaskName = ((ARCopyTaskConfiguration) otherCopyTaskConfiguration)
                .getTaskName();

        if ((otherCopyTaskName == null) || (!taskName
                .contentEquals(otherCopyTaskName))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * checkParamValidity method performs minimal checks on configurable parameters
     *
     */
    private int checkParamValidity() {

        int retStatus = 0;
        String message;
        String taskName = getTaskName();
        if (taskName == null) {
            message = "Copy Task name is missing";
            logger.error("Copy Task name is missing");
            retStatus = -1;
        }

        // Appending "." makes getParent() return the configured directory itself, which the log
        // lines print.
        File dataRawDir = new File(getDataRawDir() + File.separatorChar + ".");
        if (!dataRawDir.isDirectory() || !dataRawDir.canRead()
                || !dataRawDir.canWrite() || !dataRawDir.exists()) {
            message = taskName + " : raw data directory "
                    + dataRawDir.getParent() + " not valid";
            logger.error(message);
            retStatus = -1;
        } else {
            logger.info(taskName + " : raw data directory is "
                    + dataRawDir.getParent());
        }

        long timeout = getTimeout();
        if (timeout <= 0) {
            message = taskName + " : Timeout value not valid";
            logger.error(message);
            retStatus = -1;
        } else {
            logger.info(taskName + "Timeout is " + String.valueOf(timeout));
        }

        long cmdTimeout = getCmdTimeout();
        if (cmdTimeout <= 0) {
            message = taskName + " : Copy cmd Timeout value not valid";
            logger.error(message);
            retStatus = -1;
        } else {
            logger.info(taskName + "Command Timeout is "
                    + String.valueOf(cmdTimeout));
        }

        String copyCmd = getCopyCmd();
        // A missing copy command or destination list makes length() throw rather than be reported
        // here.
        if (copyCmd.length() == 0) {
            message = taskName + " : Copy command is empty";
            logger.error(message);
            retStatus = -1;
        } else {
            logger.info(taskName + " : Copy command is " + getCopyCmd());
        }

        String destList = getDestList();
        if (destList.length() == 0) {
            logger.error(taskName + " : No destination node was defined");
            retStatus = -1;
        } else {
            logger.info(taskName + " : List of available node is " + destList);
        }

        int nbCopyThread = getNbCopyThread();
        // Zero threads passes this check; only negative values are rejected.
        if (nbCopyThread < 0) {
            logger.error(taskName
                    + " : Number of copy threads is not valid");
            retStatus = -1;
        } else {
            logger.info(taskName + " : Number of copy threads is "
                    + nbCopyThread);
        }

        int priorityDecrement = getPriorityDecrement();
        // The decrement must be positive, so each failed transfer strictly increases the stored
        // priority value until the cap is reached.
        if (priorityDecrement <= 0) {
            message = "Priority offset is not valid : " + priorityDecrement;
            logger.error(message);
            retStatus = -1;
        } else {
            logger.info("Priority offset is "
                    + String.valueOf(priorityDecrement));
        }
        return retStatus;
    }

    /**
     * Orders configurations by ascending rank; equal ranks compare as 0 even when the task names
     * differ.
     */
    public int compareTo(ARCopyTaskConfiguration otherTaskConfig) {

        int resultCompare;

        int copyTaskRank = getCopyTaskRank();
        int otherCopyTaskRank = otherTaskConfig.getCopyTaskRank();
 
        if (copyTaskRank < otherCopyTaskRank) {
            resultCompare = -1;
        } else if (copyTaskRank == otherCopyTaskRank) {
            resultCompare = 0;
        } else {
            resultCompare = 1;
        }
        return resultCompare;
    }
}

// ~ End - Class ARCopyTaskConfiguration
