package org.renvivel.rbscheduler.reductionblock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 * <p>
 * A general <code>ReductionBlock</code> object reflects the contents of a
 * reduction block as defined by the pipeline.
 * </p>
 * 
 */
public class ReductionBlock 
    {
    /* Class variables */

    // Define a static logger variable so that it references the Logger instance named
    // after this class.
    static final Logger logger = Logger.getLogger(ReductionBlock.class);

    // The name of the this class.
    private static final String classLogName = "ReductionBlock";


    /** 
     * Reduction block state constant indicating that the reduction block has been received.
     */
    public static final int RB_RECEIVED = 0;

    /**
     * Reduction block state constant indicating that the reduction block is in progress.
     */
    public static final int RB_IN_PROGRESS = 1;

    /** 
     * Reduction block state constant indicating that the reduction block encountered an
     * internal error during processing.
     */
    public static final int RB_INTERNAL_ERROR = 2;

    /**
     * Reduction block state constant indicating that the reduction block encountered an
     * external error during processing.
     */
    public static final int RB_EXTERNAL_ERROR = 3;

    /** 
     * Reduction block state constant indicating that the reduction block was successfully
     * processed.
     */
    public static final int RB_SUCCESSFUL = 4;


    /** Whether file extensions are used to mark the states of reduction blocks. */
    private static boolean useRBFileExtensions;

    /** A <code>HashMap</code> relating state constants with file extensions. */
    private static final HashMap<Integer, String> rbFileExtensionMap;

    /** A flag to indicate that the class has been initialised. */
    private static boolean classInitialised;


    // Static initialiser.
    static 
	{
	 // Set the initial value of the static class flags.
	useRBFileExtensions = false;
	// Until one of the two initialisers runs, classInitialised stays false and the constructor
	// refuses to build instances.
	classInitialised = false;

	// Set up the <code>HashMap</code> relating state constants with file extensions.
	rbFileExtensionMap = new HashMap<Integer, String>();
	}


    /* Instance variables */

    /** The <code>File</code> corresponding to the reduction block. */
    private File rbFile;

    /** The name of the reduction block (without an extension, if present). */
    private final String rbName;

    /** The state of the reduction block. */
    private int rbState;

    /** A flag to indicate whether the reduction block has been populated. */
    private boolean isPopulated;

    /** The name of the recipe executed by the reduction block. */
    private String recipe;

    /** The instrument with which the reduction block is concerned. */
    private String instrument;

    /** The product directory in which the reduction block's products are written. */
    private File productDirectory;

    /** The product filename prefix with which the reduction block's products are written. */
    private String productFilenamePrefix;

    /** The file list of raw inputs used by the reduction block. */
    private List<RecipeInputFile> rawFileList;

    /** The file list of calibration inputs used by the reduction block. */
    private List<RecipeInputFile> calibFileList;

    /** The list of recipe parameters defined in the reduction block. */
    private List<String> recipeParameterList;

    /** The directory for the reduction block's working files. */
    private File workingDirectory;

    /** A flag to record whether the reduction block has a defined working directory. */
    private boolean hasWorkingDirectory;

    /** Whether an existing working directory has to be cleared before proceeding. */
    private boolean requiresCleanWorkingDirectory;

    /** An array of directories required by the reduction block. */
    private Directory[] requiredDirectories;

    /** A flag to record whether the reduction block contains an array of required directories. */
    private boolean hasRequiredDirectories;

    /** A <code>File</code> object representing the SOF file for the reduction block. */
    private File sofFile;

    /** A flag to record whether the reduction block has a defined SOF file. */
    private boolean hasSOFFile;


    /* Constructors */

    /**
     * Constructs a <code>ReductionBlock</code> object and sets the passed
     * <code>File</code> object to reference the <code>ReductionBlock</code> object. This
     * constructor can be called only after the class has been initialised via
     * <code>ReductionBlock::setRBFileExtensions()</code> or
     * <code>ReductionBlock::ignoreRBFileExtensions()</code>.
     *
     * @param rbFile the <code>File</code> representing the reduction block to be
     * encapsulated.
     *
     * @exception IllegalStateException if this method is called before
     * <code>ReductionBlock</code> has been initialised via either
     * <code>ReductionBlock::setRBFileExtensions()</code> or
     * <code>ReductionBlock::ignoreRBFileExtensions()</code>.
     * @exception NullPointerException if <code>rbFile</code> is <code>null</code>.
     */
    public ReductionBlock(File rbFile)
	throws 
        IllegalStateException, NullPointerException
	{
	// Check we are suitably initialised and if we are not initialised, throw an
	// exception.
	logger.trace(classLogName + "::ReductionBlock()");
	// The choice between the extension mode and the plain mode is fixed once, class-wide, before
	// any instance exists. It decides how rbName is derived and whether setRBState renames files.
	if (!classInitialised)
            {
	    logger.fatal(classLogName + "::ReductionBlock() - " +
		    "class [" + classLogName + "] has not been initialised yet. " +
		    "Call [" + classLogName + "::setRBFileExtensions()] " +
		    "or [" + classLogName + "::ignoreRBFileExtensions()].");
            throw new IllegalStateException(classLogName + 
		    "::ReductionBlock() - class [" + classLogName + "] has not been " +
		    "initialised yet. Call [" + classLogName + 
		    "::setRBFileExtensions()] or [" +  classLogName + 
		    "::ignoreRBFileExtensions()].");
            }

	// Ensure the reduction block file is defined, otherwise throw an exception.
	if (rbFile == null)
	    {
	    logger.fatal(classLogName + "::ReductionBlock() - " + 
		    "rbFile must not be null.");
	    throw new NullPointerException(classLogName + "::ReductionBlock() - " + 
		    "rbFile must not be null.");
	    }

	// Assign the given file to the reduction block file.
	this.rbFile = rbFile;

	// Set the initial state of the reduction block and then set the reduction block
	// name ...
	this.rbState = ReductionBlock.RB_RECEIVED;
	// The name is derived using the extension for RB_RECEIVED, because every block starts in that
	// state. That state's extension is what a newly received file carries.
	if (ReductionBlock.useRBFileExtensions)
            {
	    // Remove the file extension associated with the initial state. Determine
	    // how the <code>File</code> object represents the reduction block.
	    String rbFullName = rbFile.getName();

	    // Search for the last occurrence of the file extension.
	    int fileExtensionIndex = rbFullName.lastIndexOf(
		    ReductionBlock.rbFileExtensionMap.get(this.rbState));

	    // Define the reduction block name according to whether the file extension
	    // is present (i.e. return the reduction block name with the file extension
	    // removed or return the reduction block name if the file extension is not
	    // present).
	    if (fileExtensionIndex == -1)
		{
		// rbName is final, so every later rename in setRBState is built from this base name plus
		// the extension for the new state.
		this.rbName = rbFullName;
		}
	    else
		{
		// Remove the file extension associated with the initial state.
		this.rbName = 
			rbFullName.substring(0,
			rbFullName.lastIndexOf(
			ReductionBlock.rbFileExtensionMap.get(this.rbState)));
		}
	    }
	else
            {
	    // Assign the reduction block file name to the reduction block name.
	    this.rbName = rbFile.getName();
	    }
	}


    /* Instance methods */

    /**
    * Returns the name of this reduction block.
    *
    * @return the name of this reduction block.
    */
    public String getRBName()
	{
	logger.trace(classLogName + "::getRBName()");
	return this.rbName;
	}

    /**
    * Returns the <code>File</code> corresponding to this reduction block.
    *
    * @return the <code>File</code> corresponding to this reduction block. 
    */
    public File getRBFile()
	{
	logger.trace(classLogName + "::getRBFile()");
	return this.rbFile;
	}

    /**
    * Returns a {@link BufferedReader} that can be used to read the reduction block.
    *
    * @return a {@link BufferedReader} that can be used to read the reduction block.
    */
    BufferedReader getBufferedRBFileReader()
	{
	// The caller owns the returned reader and must close it. A null return means the file could
	// not be opened, and the cause is logged here.
	logger.trace(classLogName + "::getBufferedRBFileReader()");

	// Attempt to open the reduction block ...
	BufferedReader bufferedRBFileReader = null;
	// Any exception raised while opening, not only a missing file, is turned into a null return.
	try
	    {
	    bufferedRBFileReader = new BufferedReader(new FileReader(this.rbFile));
	    }
	catch (Exception fileOpenException)
	    {
	    logger.error(classLogName + "::getBufferedRBFileReader() - " +
		    "RB file [" + this.rbFile + "] could not be opened [" + 
		    fileOpenException.getMessage() + "] for reading."); 
	    return null;
	    }
	logger.debug(classLogName + "::getBufferedRBFileReader() - " +
		"RB file [" + this.rbFile + "] opened for reading.");

	// Return the buffered reader.
	return bufferedRBFileReader;
	}

    /**
    * Populates the reduction block with the details of the recipe, instrument, product
    * location and product file name prefix. 
    *
    * @param recipe the name of the recipe executed by the reduction block.
    * @param instrument the name of the instrument with which the reduction block is
    * concerned.
    * @param productDirectory the directory in which the reduction block's products are
    * written.
    * @param productFilenamePrefix the prefix used to construct the reduction block's
    * product filenames.
    * @param rawFileList the list of files of a particular category used by the
    * reduction block.
    * @param calibFileList the list of calibration files used by the reduction block.
    * @param recipeParameterList the list of recipe parameters defined in the
    * reduction block.
    *
    * @exception IllegalStateException if the reduction block's recipe, instrument,
    * product location and product file name prefix have already been defined.
    */
    public void populate(
	    String recipe, String instrument, File productDirectory,
	    String productFilenamePrefix, List<RecipeInputFile> rawFileList, 
	    List<RecipeInputFile> calibFileList, List<String> recipeParameterList)
	throws IllegalStateException, NullPointerException
	{
	logger.trace(classLogName + "::populate()");

	// If the reduction block's recipe, instrument, product location and product
	// filename prefix have already been defined, do not allow the reduction block
	// to be populated with new values.
	if (this.isPopulated)
            {
            logger.fatal(classLogName + "::populate() - " +
		    "RB [" + this.rbName + "] has already been populated.");
            throw new IllegalStateException(classLogName + "::populate() - " +
		    "RB [" + this.rbName + "] has already been populated.");
            }

	// If any of the reduction block fields is <code>null</code>, warn and throw a
	// <code>NullPointerException</code>.
	if (
		(recipe == null) || (instrument == null) || (productDirectory == null) ||
		(productFilenamePrefix == null) || (rawFileList == null) ||
		(calibFileList == null) || (recipeParameterList == null)
	   )
            {
            logger.fatal(classLogName + "::populate() - " + "recipe [" + recipe + 
		    "], instrument [" + instrument + "], productDirectory [" +
		    productDirectory + "], productFilenamePrefix [" + 
		    productFilenamePrefix + "], rawFileList [" + rawFileList +
		    "], calibFileList [" + calibFileList + "] and recipeParameterList [" +
		    recipeParameterList + "] must not be null.");
            throw new NullPointerException(classLogName + "::populate() - " + 
		    "recipe [" + recipe + "], instrument [" + instrument + 
		    "], productDirectory [" + productDirectory + 
		    "], productFilenamePrefix [" + productFilenamePrefix + 
		    "], rawFileList [" + rawFileList + "], calibFileList [" +
		    calibFileList + "] and recipeParameterList [" + recipeParameterList +
		    "] must not be null.");
            }

	// Update the reduction block's recipe, instrument, product location and product
	// filename prefix.
	this.recipe = recipe;
	this.instrument = instrument;
	this.productDirectory = productDirectory;
	this.productFilenamePrefix = productFilenamePrefix;
	// The three lists are copied, so later changes to the caller's lists do not alter this block.
	this.rawFileList = new ArrayList<RecipeInputFile>(rawFileList);
	this.calibFileList = new ArrayList<RecipeInputFile>(calibFileList);
	this.recipeParameterList = new ArrayList<String>(recipeParameterList);
	// This flag is set last. It guards every getter below, which throw IllegalStateException until
	// it is true.
	this.isPopulated = true;
	}

    /**
     * Returns <code>true</code> if the reduction block has been populated.
     *
     * @return <code>true</code> if the reduction block has been populated;
     * <code>false</code> otherwise.
     */
    public boolean isPopulated()
	{
	logger.trace(classLogName + "::isPopulated()");
	return this.isPopulated;
	}

    /**
     * Parses the reduction block and populates its recipe, instrument, product
     * directory and product filename prefix parameters.
     *
     * @return <code>true</code> if this reduction block is successfully parsed;
     * <code>false</code> otherwise.
     *
     * @exception IllegalStateException if the reduction block has already been
     * populated.
     */
    public boolean parseRB()
	throws IllegalStateException
	{
	// Attempt to parse this reduction block - report success or failure.
	logger.trace(classLogName + "::parseRB()");
	// ReductionBlockParser.parseRB is expected to call populate on this block. Calling parseRB on
	// a block that is already populated therefore leads to the IllegalStateException documented
	// above.
	if (ReductionBlockParser.parseRB(this))
	    {
	    logger.debug(classLogName + "::parseRB() - " +
		    "successfully parsed RB [" + this.rbName + "].");
	    return true;
	    }
	logger.error(classLogName + "::parseRB() - " +
		"RB [" + this.rbName + "] could not be parsed.");
	return false;
	}

    /**
     * Returns the recipe specified in the reduction block.
     *
     * @return the recipe specified in the reduction block.
     *
     * @exception IllegalStateException if the reduction block has not been
     * populated.
     */
    public String getRecipe()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getRecipe()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getRecipe() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getRecipe() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return this.recipe;
	}

    /**
     * Returns the instrument with which the reduction block is concerned.
     *
     * @return the instrument with which the reduction block is concerned.
     *
     * @exception IllegalStateException if the reduction block has not been
     * populated.
     */
    public String getInstrument()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getInstrument()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getInstrument() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getInstrument() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return this.instrument;
	}

    /**
     * Returns the directory where the reduction block's products are to be written.
     *
     * @return the directory where the reduction block's products are to be written.
     *
     * @exception IllegalStateException if the reduction block has not been populated.
     */
    public File getProductDirectory()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getProductDirectory()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getProductDirectory() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getProductDirectory() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return this.productDirectory;
	}

    /**
     * Returns the filename prefix with which to label the reduction block's products.
     *
     * @return the filename prefix with which to label the reduction block's products.
     *
     * @exception IllegalStateException if the reduction block has not been populated.
     */
    public String getProductFilenamePrefix()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getProductFilenamePrefix()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getProductFilenamePrefix() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getProductFilenamePrefix() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return this.productFilenamePrefix;
	}

    /**
     * Returns the list of raw files to be used by the recipe.
     * 
     * @return the list of raw files to be used by the recipe.
     *
     * @exception IllegalStateException if the reduction block has not been populated.
     */
    public List<RecipeInputFile> getRawFileList()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getRawFileList()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getRawFileList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getRawFileList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	// This returns a read-only view of the internal copy. Callers cannot modify it, but they see
	// the same list.
	return Collections.unmodifiableList(this.rawFileList);
	}

    /**
     * Returns the list of calibration files to be used by the recipe.
     *
     * @return the list of calibration files to be used by the recipe.
     *
     * @exception IllegalStateException if the reduction block has not been populated.
     */
    public List<RecipeInputFile> getCalibFileList()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getCalibFileList()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getCalibFileList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getCalibFileList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return Collections.unmodifiableList(this.calibFileList);
	}

    /**
     * Returns the list of recipe parameters defined in the reduction block.
     *
     * @return the list of recipe parameters defined in the reduction block.
     *
     * @exception IllegalStateException if the reduction block has not been populated.
     */
    public List<String> getRecipeParameterList()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getRecipeParameterList()");
	if (!this.isPopulated)
            {
            logger.fatal(classLogName + "::getRecipeParameterList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            throw new IllegalStateException(classLogName + "::getRecipeParameterList() - " +
		    "RB [" + this.rbName + "] has not been populated.");
            }
	return Collections.unmodifiableList(this.recipeParameterList);
	}

    /**
     * Defines a working directory for the reduction block. This method must be called
     * only once.
     *
     * @param workingDirectory a <code>File</code> object representing the reduction
     * block's working directory.
     * @param requiresCleanWorkingDirectory if <code>true</code> specifies that if a
     * working directory already exists, it needs to be cleaned before work can
     * commence.
     *
     * @exception IllegalStateException if the reduction block working directory has already
     * been defined.
     * @exception NullPointerException if <code>workingDirectory</code> is
     * <code>null</code>.
     */
    public void setWorkingDirectory(File workingDirectory, boolean requiresCleanWorkingDirectory)
	throws IllegalStateException, NullPointerException
	{
	logger.trace(classLogName + "::setWorkingDirectory()");

	// If the working directory has already been defined, do not allow the
	// working directory to be redefined. If the given working directory is
	// <code>null</code>, warn and throw a <code>NullPointerException</code>.
	if (this.hasWorkingDirectory)
            {
            logger.fatal(classLogName + "::setWorkingDirectory() - " +
		    "RB [" + this.rbName + "] already has a working directory.");
            throw new IllegalStateException(classLogName + "::setWorkingDirectory() - " +
		    "RB [" + this.rbName + "] already has a working directory.");
            }
	else if (workingDirectory == null)
            {
            logger.fatal(classLogName + "::setWorkingDirectory() - working directory must " +
		    "not be null.");
            throw new NullPointerException(classLogName + "::setWorkingDirectory() - " +
		    "working directory must not be null.");
            }

	// Assign the working directory and the <code>requiresCleanWorkingDirectory</code>
	// flag.
	this.workingDirectory = workingDirectory;
	this.requiresCleanWorkingDirectory = requiresCleanWorkingDirectory;
	// The directory and its clean flag are set together, once. Both getters throw until this
	// point.
	this.hasWorkingDirectory = true;
	}

    /**
     * Returns <code>true</code> if the reduction block has a working directory defined.
     *
     * @return <code>true</code> if the reduction block has a working directory defined;
     * <code>false</code> otherwise.
     */
    public boolean hasWorkingDirectory()
	{
	logger.trace(classLogName + "::hasWorkingDirectory()");
	return this.hasWorkingDirectory;
	}

    /**
     * Returns the directory designated as the reduction block's working directory.
     *
     * @return the directory designated as the reduction block's working directory.
     *
     * @exception IllegalStateException if the reduction block does not have a working
     * directory defined.
     */
    public File getWorkingDirectory()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getWorkingDirectory()");
	if (!this.hasWorkingDirectory)
            {
            logger.fatal(classLogName + "::getWorkingDirectory() - " +
		    "RB [" + this.rbName + "] does not have a working directory.");
            throw new IllegalStateException(classLogName + "::getWorkingDirectory() - " +
		    "RB [" + this.rbName + "] does not have a working directory.");
            }
	return this.workingDirectory;
	}

    /**
    * Returns whether the reduction block requires a (clean) working directory to be
    * specified before it can execute.
    *
    * @return the value of the <code>requiresCleanWorkingDirectory</code> flag,
    * indicating whether a clean working directory is specified.
    *
    * @exception IllegalStateException if the reduction block does not have a working
    * directory defined.
    */
    public boolean requiresCleanWorkingDirectory()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::requiresCleanWorkingDirectory()");
	// The clean flag has meaning only alongside a working directory, so it is guarded by the same
	// flag as getWorkingDirectory.
	if (!this.hasWorkingDirectory)
            {
            logger.fatal(classLogName + "::requiresCleanWorkingDirectory() - " +
		    "RB [" + this.rbName + "] does not have a working directory.");
            throw new IllegalStateException(classLogName + "::requiresCleanWorkingDirectory() - " +
		    "RB [" + this.rbName + "] does not have a working directory.");
            }
	return this.requiresCleanWorkingDirectory;
	}

    /**
     * Defines the array of directories required by a (selected) reduction block in
     * addition to the working directory (which has to be unique among running
     * processes).
     *
     * @param requiredDirectories the array of directories required by a (selected)
     * reduction block.
     *
     * @exception IllegalStateException if the required directories for the reduction
     * block have already been defined.
     * @exception NullPointerException if <code>requiredDirectories</code> is
     * <code>null</code>.
     */
    public void setRequiredDirectories(Directory[] requiredDirectories)
	throws IllegalStateException, NullPointerException
	{
	logger.trace(classLogName + "::setRequiredDirectories()");

	// If the required directories have already been defined, do not allow these
	// required directories to be redefined. If the given array is <code>null</code>,
	// warn and throw a <code>NullPointerException</code>.
	if (this.hasRequiredDirectories)
            {
            logger.fatal(classLogName + "::setRequiredDirectories() - " +
		    "RB [" + this.rbName + "] already has an array of required directories.");
            throw new IllegalStateException(classLogName + "::setRequiredDirectories() - " +
		    "RB [" + this.rbName + "] already has an array of required directories.");
            }
	else if (requiredDirectories == null)
            {
            logger.fatal(classLogName + "::setRequiredDirectories() - requiredDirectories " +
		    "must not be null.");
            throw new NullPointerException(classLogName + "::setRequiredDirectories() - " +
		    "requiredDirectories must not be null.");
            }

	// Assign the array of required directories to the reduction block.
	this.requiredDirectories = requiredDirectories;
	this.hasRequiredDirectories = true;
	}

    /**
     * Returns <code>true</code> if the reduction block has required directories
     * defined.
     *
     * @return <code>true</code> if the reduction block has required directories
     * defined; <code>false</code> otherwise.
     */
    public boolean hasRequiredDirectories()
	{
	logger.trace(classLogName + "::hasRequiredDirectories()");
	return this.hasRequiredDirectories;
	}

    /**
     * Returns the array of directories required by the reduction block.
     *
     * @return the array of directories required by the reduction block.
     *
     * @exception IllegalStateException if the reduction block does not have required
     * directories defined.
     */
    public Directory[] getRequiredDirectories()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getRequiredDirectories()");
	if (!this.hasRequiredDirectories)
            {
            logger.fatal(classLogName + "::getRequiredDirectories() - " +
		    "RB [" + this.rbName + "] does not have an array of required directories.");
            throw new IllegalStateException(classLogName + "::getRequiredDirectories() - " +
		    "RB [" + this.rbName + "] does not have an array of required directories.");
            }
	return this.requiredDirectories;
	}

    /**
     * Defines a SOF file for the reduction block. This method must be called only once.
     *
     * @param sofFile the <code>File</code> representing the reduction block's SOF
     * file.
     *
     * @exception IllegalStateException if the reduction block SOF file has already been
     * defined.
     * @exception NullPointerException if <code>sofFile</code> is <code>null</code>.
     */
    public void setSOFFile(File sofFile)
	throws IllegalStateException, NullPointerException
	{
	logger.trace(classLogName + "::setSOFFile()");

	// If the SOF file has already been defined, do not allow the SOF file to be
	// redefined. If the given SOF file is <code>null</code>, warn and throw a
	// <code>NullPointerException</code>.
	if (this.hasSOFFile)
            {
            logger.fatal(classLogName + "::setSOFFile() - " +
		    "RB [" + this.rbName + "] already has a SOF file.");
            throw new IllegalStateException(classLogName + "::setSOFFile() - " +
		    "RB [" + this.rbName + "] already has a SOF file.");
            }
	else if (sofFile == null)
            {
            logger.fatal(classLogName + "::setSOFFile() - the SOF file must not be null.");
            throw new NullPointerException(classLogName + "::setSOFFile() - " +
		    "the SOF file must not be null.");
            }

	// Assign the <code>File</code> corresponding to the SOF file to the reduction
	// block SOF file.
	this.sofFile = sofFile;
	this.hasSOFFile = true;
	}

    /**
     * Returns <code>true</code> if the reduction block has a SOF file defined.
     *
     * @return <code>true</code> if the reduction block has a SOF file defined;
     * <code>false</code> otherwise.
     */
    public boolean hasSOFFile()
	{
	logger.trace(classLogName + "::hasSOFFile()");
	return this.hasSOFFile;
	}

    /**
     * Returns the <code>File</code> object corresponding to the reduction block's SOF
     * file.
     *
     * @return the <code>File</code> object corresponding to the reduction block's SOF
     * file.
     *
     * @exception IllegalStateException if the reduction block does not have a SOF file
     * defined.
     */
    public File getSOFFile()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::getSOFFile()");
	if (!this.hasSOFFile)
            {
            logger.fatal(classLogName + "::getSOFFile() - " +
		    "RB [" + this.rbName + "] does not have a SOF file.");
            throw new IllegalStateException(classLogName + "::getSOFFile() - " +
		    "RB [" + this.rbName + "] does not have a SOF file.");
            }
	return this.sofFile;
	}

    /**
     * Returns the state of the reduction block.
     *
     * @return the state of the reduction block.
     */
    public int getRBState()
	{
	logger.trace(classLogName + "::getRBState()");
	return this.rbState;
	}

    /**
     * Returns the state of the reduction block as a <code>String</code>.
     *
     * @return the <code>String</code>-wrapped state of the reduction block.
     */
    public String getRBStateString()
	{
	logger.trace(classLogName + "::getRBStateString()");
	// This reports the current in-memory state. After a failed rename it reports
	// RB_EXTERNAL_ERROR, even if the file kept its old name.
	return getRBStateString(this.rbState);
	}

    /**
     * Returns the given state of a reduction block as a <code>String</code>.
     *
     * @param state the state of the reduction block to be converted to a
     * <code>String</code>.
     *
     * @return the <code>String</code> corresponding to the given reduction block state.
     */
    public static String getRBStateString(int state)
	{
	logger.trace(classLogName + "::getRBStateString(int)");

	// Convert the reduction block's state into a <code>String</code> constant and
	// return it.
	String rbStateString = null;
	// Unknown values produce "UNKNOWN (n)" rather than an exception, so this can be used safely in
	// error messages about invalid states. For example, 7 gives "UNKNOWN (7)".
	switch (state)
	    {
	    case RB_RECEIVED:
		rbStateString = "RB_RECEIVED";
		break;

	    case RB_IN_PROGRESS:
		rbStateString = "RB_IN_PROGRESS";
		break;

	    case RB_INTERNAL_ERROR:
		rbStateString = "RB_INTERNAL_ERROR";
		break;

	    case RB_EXTERNAL_ERROR:
		rbStateString = "RB_EXTERNAL_ERROR";
		break;

	    case RB_SUCCESSFUL:
		rbStateString = "RB_SUCCESSFUL";
		break;

	    default:
		rbStateString = "UNKNOWN (" + state + ")";
	    }
	return rbStateString;
	}

    /**
     * Attempts to update the state of the reduction block. Reports on the success or
     * otherwise of the attempt. If the store operation fails, the reduction block's
     * state is set to <code>ReductionBlock::RB_EXTERNAL_ERROR</code>.
     *
     * @return <code>true</code> if the reduction block's state is successfully updated;
     * <code>false</code> otherwise.
     *
     * @exception IllegalArgumentException if the state change is not permitted.
     */
    public boolean setRBState(int rbState)
	{
	// If the state change is not permitted ...
	logger.trace(classLogName + "::setRBState()");
	// The permission check runs before any file is touched. A refused transition throws, and
	// leaves both the file and the state unchanged.
	if (!changeToRBStatePermitted(rbState))
	    {
	    logger.fatal(classLogName + "::setRBState() - " + 
		    "a reduction block is not permitted to change state from [" + 
		    this.getRBStateString() + "] to [" + 
		    ReductionBlock.getRBStateString(rbState) + "].");
	    throw new IllegalArgumentException(classLogName + "::setRBState() - " + 
		    "a reduction block is not permitted to change state from [" + 
		    this.getRBStateString() + "] to [" + 
		    ReductionBlock.getRBStateString(rbState) + "].");
	    }

	// Assign an extension to this reduction block's <code>File</code> to mark it as
	// belonging to the required state and rename the physical file if required.
	if (ReductionBlock.useRBFileExtensions)
	    {
	    // Create a file object corresponding to the new object on the filing system.

	    File newRBFile = new File(this.rbFile.getParentFile(), 
		    this.rbName + 
		    ReductionBlock.rbFileExtensionMap.get(rbState));

	    // If the physical move fails, set the state of the reduction block to
	    // <code>RB_EXTERNAL_ERROR</code> and return <code>false</code>.
	    if (!FileSystemOperations.move(this.rbFile, newRBFile))
		{
		logger.error(classLogName + "::setRBState() - " + 
			"reduction block [" + this.rbName + "] could not change state " +
			"from [" + this.getRBStateString() + "] to [" + 
			ReductionBlock.getRBStateString(rbState) + "]. " +
			"Forcing state [" + ReductionBlock.getRBStateString(
			ReductionBlock.RB_EXTERNAL_ERROR) + "].");
		// Create a file object corresponding to the new (external error) object on
		// the filing system.
		newRBFile = new File(this.rbFile.getParentFile(), 
			this.rbName + 
			ReductionBlock.rbFileExtensionMap.get(
			ReductionBlock.RB_EXTERNAL_ERROR));
		// This is a fallback rename to the external-error name. rbFile is updated only if this
		// second move succeeds; otherwise it still points at the old path.
		if (FileSystemOperations.move(this.rbFile, newRBFile))
		    this.rbFile = newRBFile;
		// The state is forced to RB_EXTERNAL_ERROR whether or not the fallback rename worked, and
		// the permission table is bypassed. The method then reports false even though the state
		// did change.
		this.rbState = ReductionBlock.RB_EXTERNAL_ERROR;
		return false;
		}

	    // Report the success.
	    logger.debug(classLogName + "::setRBState() - " + 
		    "reduction block [" + this.rbName + "] changed state from [" + 
		    this.getRBStateString() + "] to [" + 
		    ReductionBlock.getRBStateString(rbState) + "].");
	    // rbFile is reassigned only after a successful move, so it always names the path the block
	    // was last moved to.
	    this.rbFile = newRBFile;
	    }

	// Assign the new state of the reduction block and return <code>true</code>.
	this.rbState = rbState;
	return true;
	}

    /**
     * Returns <code>true</code> if the reduction block's state can change from its
     * current state to the given state.
     *
     * @param newState the state to which the current state is proposed to be changed.
     *
     * @return <code>true</code> if the reduction block's state can change from its
     * current state to the given state.
     */
    public boolean changeToRBStatePermitted(int newState)
	throws IllegalArgumentException
	{
	// If the new state does not represent a valid state, warn and throw an exception.
	// Otherwise return whether the current state can change to the given state.
	logger.trace(classLogName + "::changeToRBStatePermitted(int)");
	// The range is checked here so that an unknown target is reported as IllegalArgumentException
	// before the static rule runs. After this check, any IllegalArgumentException from the static
	// method can only come from the current state.
	if ((newState < ReductionBlock.RB_RECEIVED) ||
		(newState > ReductionBlock.RB_SUCCESSFUL))
	    {
	    logger.fatal(classLogName + "::changeToRBStatePermitted(int) - " +
		    "newState [" + ReductionBlock.getRBStateString(newState) + 
		    "] not recognised.");
	    throw new IllegalArgumentException(classLogName + "::changeToRBStatePermitted(int) - " +
		    "newState [" + ReductionBlock.getRBStateString(newState) + 
		    "] not recognised.");
	    }

	// Return whether the current state can be changed to the given state.
	boolean changeToRBStatePermitted = false;
	// this.rbState is only ever set to RB_RECEIVED in the constructor, to a state already accepted
	// by this check, or to RB_EXTERNAL_ERROR. An unrecognised current state therefore means the
	// object's own state is corrupt, and that is raised as an AssertionError rather than an
	// argument error.
	try
	    {
	    changeToRBStatePermitted = ReductionBlock.changeToRBStatePermitted(
		    this.rbState, newState);
	    }
	catch (IllegalArgumentException e)
	    {
	    logger.fatal(classLogName + "::changeToRBStatePermitted(int) - " +
		    "unable to assess proposed RB state change [" +
		    this.getRBStateString() + "] to [" +
		    ReductionBlock.getRBStateString(newState) +
		    "] due to error [" +
		    e.getMessage() + "].");
	    throw new AssertionError(classLogName + "::changeToRBStatePermitted(int) - " +
		    "unable to assess proposed RB state change [" +
		    this.getRBStateString() + "] to [" +
		    ReductionBlock.getRBStateString(newState) +
		    "] due to error [" +
		    e.getMessage() + "].");
	    }
	return changeToRBStatePermitted;
	}

    /**
     * Returns <code>true</code> if a reduction block is allowed to change state from
     * <code>s1</code> to <code>s2</code>.
     *
     * <p>
     * Permitted state change sequences have a one-to-one correspondence with program
     * code in that if the constant definitions within this class are edited, these
     * definitions should be reflected in the logic behind the state changes.
     * </p>
     *
     * <p>
     * All state changes indicated in the logic below should be tested !
     * <p>
     *
     * <p>Possible state changes are:</p>
     *
     * <ul>
     *
     *    <li>
     * {@link #RB_RECEIVED} to {@link #RB_IN_PROGRESS}.
     * </li>
     *
     *    <li>
     * {@link #RB_RECEIVED} to {@link #RB_EXTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_IN_PROGRESS} to {@link #RB_SUCCESSFUL}.
     * </li>
     *
     *    <li>
     * {@link #RB_IN_PROGRESS} to {@link #RB_EXTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_IN_PROGRESS} to {@link #RB_INTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_SUCCESSFUL} to {@link #RB_INTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_SUCCESSFUL} to {@link #RB_EXTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_INTERNAL_ERROR} to {@link #RB_EXTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * {@link #RB_EXTERNAL_ERROR} to {@link #RB_INTERNAL_ERROR}.
     * </li>
     *
     *    <li>
     * same state to same state.
     * </li>
     *
     * </ul>
     *
     * @param s1 the current state of the reduction block.
     * @param s2 the state to which the current state is proposed to be changed.
     *
     * @return <code>true</code> if the state change can proceed; <code>false</code>
     * otherwise.
     *
     * @exception IllegalArgumentException if the permitted state change rule does not
     * make sense.
     */
    public static boolean changeToRBStatePermitted(int s1, int s2)
	throws IllegalArgumentException
	{
	// If one of the states is not recognised, warn and throw an exception. Otherwise,
	// return whether the state change is permitted.
	logger.trace(classLogName + "::changeToRBStatePermitted(int, int)");

	// Define the value to be returned.
	boolean changeToRBStatePermitted = false;
	// Only s2 is range-checked up front, so an unknown s1 is caught later by the default branch of
	// the switch. The check assumes the state constants run without gaps from RB_RECEIVED (0) to
	// RB_SUCCESSFUL (4). Adding a state outside that range means widening this test and the one in
	// the instance method.
	if ((s2 < ReductionBlock.RB_RECEIVED) || (s2 > ReductionBlock.RB_SUCCESSFUL))
	    {
	    logger.fatal(classLogName + "::changeToRBStatePermitted(int, int) - " +
		    "newState [" + ReductionBlock.getRBStateString(s2) +
		    "] not recognised.");
	    throw new IllegalArgumentException(classLogName + 
		    "::changeToRBStatePermitted(int, int) - " +
		    "newState [" + ReductionBlock.getRBStateString(s2) +
		    "] not recognised.");
	    }
	else if (s1 == s2)
	    {
	    changeToRBStatePermitted = true;
	    }
	else
	    {
	    // This switch holds the complete transition table. RB_INTERNAL_ERROR and RB_EXTERNAL_ERROR
	    // can only move to each other, so nothing leads back to RB_RECEIVED, RB_IN_PROGRESS or
	    // RB_SUCCESSFUL once an error state is reached.
	    switch (s1)
		{
		case ReductionBlock.RB_RECEIVED:
		    changeToRBStatePermitted = 
			    ((s2 == ReductionBlock.RB_IN_PROGRESS) ||
			    (s2 == ReductionBlock.RB_EXTERNAL_ERROR));
		    break;

		case ReductionBlock.RB_IN_PROGRESS:
		    changeToRBStatePermitted = 
			    ((s2 == ReductionBlock.RB_SUCCESSFUL) ||
			    (s2 == ReductionBlock.RB_EXTERNAL_ERROR) ||
			    (s2 == ReductionBlock.RB_INTERNAL_ERROR));
		    break;

		case ReductionBlock.RB_SUCCESSFUL:
		    changeToRBStatePermitted = 
			    ((s2 == ReductionBlock.RB_EXTERNAL_ERROR) ||
			    (s2 == ReductionBlock.RB_INTERNAL_ERROR));
		    break;

		case ReductionBlock.RB_INTERNAL_ERROR:
		    changeToRBStatePermitted = (s2 == ReductionBlock.RB_EXTERNAL_ERROR);
		    break;

		case ReductionBlock.RB_EXTERNAL_ERROR:
		    changeToRBStatePermitted = (s2 == ReductionBlock.RB_INTERNAL_ERROR);
		    break;

		// This branch is reached only for an s1 outside 0..4, because s2 has already been
		// validated.
		default:
		    logger.fatal(classLogName + "::changeToRBStatePermitted(int, int) - " +
			    "currentState [" + ReductionBlock.getRBStateString(s1) +
			    "] not recognised.");
		    throw new IllegalArgumentException(classLogName +
			    "::changeToRBStatePermitted(int, int) - " +
			    "currentState [" + ReductionBlock.getRBStateString(s1) +
			    "] not recognised.");
		}
	    }
	return changeToRBStatePermitted;
	}

    /**
     * Defines the file extensions to be used in the filesystem system representation of
     * the reduction block's status. This method should be called before any
     * <code>ReductionBlock</code> object is instantiated and should not be called
     * after <code>ReductionBlock::ignoreRBFileExtensions()</code> has been called. It
     * should be called only once.
     *
     * @param rbReceived the file extension for the <code>RB_RECEIVED</code> status.
     * @param rbInProgress the file extension for the <code>RB_IN_PROGRESS</code>
     * status.
     * @param rbInternalError the file extension for the <code>RB_INTERNAL_ERROR</code>
     * status.
     * @param rbExternalError the file extension for the <code>RB_EXTERNAL_ERROR</code>
     * status.
     * @param rbSuccessful the file extension for the <code>RB_SUCCESSFUL</code> status.
     *
     * @exception IllegalStateException if this method is called after
     * <code>ReductionBlock::ignoreRBFileExtensions()</code> has been called or this
     * method has been called previously.
     * @exception NullPointerException if any argument is <code>null</code>.
     */
    public static synchronized void setRBFileExtensions(String rbReceived,
	    String rbInProgress, String rbInternalError, String rbExternalError,
	    String rbSuccessful)
	throws IllegalStateException, NullPointerException
	{
	logger.trace(classLogName + "::setRBFileExtensions()");

	// If the class has already been initialised, warn and throw an exception.
	if (ReductionBlock.classInitialised)
            {
	    String message = null;
	    if (ReductionBlock.useRBFileExtensions)
		message = classLogName + "::setRBFileExtensions() - " +
		    "this method can only be called once.";
            else
		message = classLogName + "::setRBFileExtensions() - " +
		    "this method cannot be called after [" + classLogName +
		    "::ignoreRBFileExtensions()].";

	    logger.fatal(message);
            throw new IllegalStateException(message);
            }

	// If any of the state extensions is <code>null</code>, warn and throw an
	// exception.
	if (
		(rbReceived == null) || (rbInProgress == null) ||
		(rbInternalError == null) || (rbExternalError == null) ||
		(rbSuccessful == null)
	   )
            {
	    String message = classLogName + "::setRBFileExtensions() - " +
		    "rbReceived [" + rbReceived + "], " +
		    "rbInProgress [" + rbInProgress + "], " +
		    "rbInternalError [" + rbInternalError + "], " +
		    "rbExternalError [" + rbExternalError + "] and " +
		    "rbSuccessful [" + rbSuccessful + "] " +
		    "must not be null.";

	    logger.fatal(message);
	    throw new NullPointerException(message);
            }

	// Define the relationship between state constants and file extensions.
	ReductionBlock.rbFileExtensionMap.put(ReductionBlock.RB_RECEIVED,
		rbReceived);
	ReductionBlock.rbFileExtensionMap.put(ReductionBlock.RB_IN_PROGRESS,
		rbInProgress);
	ReductionBlock.rbFileExtensionMap.put(ReductionBlock.RB_INTERNAL_ERROR,
		rbInternalError);
	ReductionBlock.rbFileExtensionMap.put(ReductionBlock.RB_EXTERNAL_ERROR,
		rbExternalError);
	ReductionBlock.rbFileExtensionMap.put(ReductionBlock.RB_SUCCESSFUL,
		rbSuccessful);

	// Indicate that the class has been initialised and that it uses file extensions
	// to define the status of received reduction blocks.
	ReductionBlock.classInitialised = true;
	ReductionBlock.useRBFileExtensions = true;
	}

    /**
     * Specifies that the class should not use file extensions to mark the states of
     * received reduction blocks. This method should be called before any
     * <code>ReductionBlock</code> object is instantiated and should not be called
     * after <code>ReductionBlock::setRBFileExtensions()</code> has been called. It
     * should be called only once.
     *
     * @exception IllegalStateException if this method is called after
     * <code>ReductionBlock::setRBFileExtensions()</code> has been called or this
     * method has been called previously.
     */
    public static synchronized void ignoreRBFileExtensions()
	throws IllegalStateException
	{
	logger.trace(classLogName + "::ignoreRBFileExtensions()");

	// If the class has already been initialised, warn and throw an exception.
	if (ReductionBlock.classInitialised)
            {
	    String message = null;
	    if (ReductionBlock.useRBFileExtensions)
		message = classLogName + "::ignoreRBFileExtensions() - " +
		    "this method cannot be called after [" + classLogName +
		    "::setRBFileExtensions()].";
            else
		message = classLogName + "::ignoreRBFileExtensions() - " +
		    "this method can only be called once.";

	    logger.fatal(message);
            throw new IllegalStateException(message);
            }

	// Indicate that the class has been initialised and that it does not use file
	// extensions to define the status of received reduction blocks.
	ReductionBlock.classInitialised = true;
	ReductionBlock.useRBFileExtensions = false;
	}
    }
