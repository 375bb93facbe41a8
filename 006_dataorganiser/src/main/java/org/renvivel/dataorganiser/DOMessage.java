package org.renvivel.dataorganiser;

import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.stream.Message;

/**
 * This class models messages circulating through the Data Organiser
 * stream. A message has a type, and in all cases except the system
 * messages, the message also holds a set of <code>OCAFile</code>
 * objects. In the case of <code>DO_MSG_SINGLE_FILE</code> the
 * <code>fileSet</code> holds the one and only file that is being
 * transported. In the case of <code>DO_MSG_TEMPLATE</code> the
 * <code>fileSet</code> holds the files of a template. For
 * <code>DO_MSG_DAYTIME</code> the <code>fileSet</code> holds a set of
 * daytime files. For <code>DO_MSG_CALIBRATION_FILE_EXPIRY</code> the
 * <code>fileSet</code> holds the files of a calibration file expiry
 * set.
 */
public class DOMessage extends Message {
    /**
     * Logger for DOMessage.
     */
    final static Logger logger = Logger.getLogger(DOMessage.class);
    /**
     * The class's name as it should appear in log files.
     */
    private static final String classLogName = "DOMessage";

    /**
     * Array of <code>AssociationBlock</code>s that represent the
     * file associations rendered by applying the Data Organiser
     * rules to the file(s) in the <code>fileSet</code> set.
     */
    AssociationBlock[] associationBlocks = new AssociationBlock[0];
    /**
     * Message type for a single file.
     */
    final static int DO_MSG_SINGLE_FILE = 6;
    /**
     * Message type for a template.
     */
    final static int DO_MSG_TEMPLATE = 7;
    /**
     * Message type for a daytime calibration file set.
     */
    final static int DO_MSG_DAYTIME = 8;
    /**
     * Message type for a calibration file expiry.
     */
    final static int DO_MSG_CALIBRATION_FILE_EXPIRY = 9;
    /**
     * TreeSet containing the file(s) that constitute the message
     * payload.
     */
    final TreeSet<OCAFile> fileSet;
    /**
     * Flag indicating whether the file is a template element.
     */
    private boolean isTemplateElement;
    /**
     * Flag indicating whether the message carries virtual files.
     */
    private final boolean isVirtual;
    /**
     * Stores the number of times the rule evaluator task has been
     * invoked for this frame.
     */
    private int ruleEvaluationCount;

    /**
     * Constructs a <code>DOMessage</code> of type
     * <code>DO_MSG_SINGLE_FILE</code>.
     *
     * @param file The file to put in the <code>fileSet</code>,
     * initially containing only this one file.
     * @throws <code>NullPointerException</code> if
     * <code>file</code> is <code>null</code>.
     * @throws <code>IllegalArgumentException</code> if
     * <code>ruleEvaluationCount</code> is negative.
     */
    DOMessage(OCAFile file, final boolean isVirtual, final int ruleEvaluationCount) 
	throws IllegalArgumentException, NullPointerException 
    {
	// The type must go to the superclass first, so it is set before the argument checks below run;
	// a rejected argument still throws out of the constructor.
	super(DOMessage.DO_MSG_SINGLE_FILE);

	logger.trace(this.classLogName + "::" + this.classLogName + "(OCAFile)");

	// Every message starts as a non-template element. Only makeTemplateElement() sets this flag;
	// the other constructor relies on the field default of false.
	this.isTemplateElement = false;

	// Null file check.
	if (file == null) {
	    logger.fatal(this.classLogName + "::" + 
			 this.classLogName + "(OCAFile) - file must not be null.");
	    throw new NullPointerException(this.classLogName + "::" + 
					   this.classLogName + "(OCAFile) - file must not be null.");
	}

	// Negative rule evaluation check.
	if (ruleEvaluationCount < 0) {
	    logger.fatal(DOMessage.classLogName + "::" + DOMessage.classLogName + 
			 "(OCAFile) - ruleEvaluationCount must not be negative.");
	    throw new IllegalArgumentException(this.classLogName + "::" + 
					       this.classLogName + "(OCAFile) - ruleEvaluationCount must not be negative.");
	}

	// Files are ordered by OCAFileComparator, so fileSet.first() in getMessageIDString() is the
	// first file in that order. A file the comparator rates equal to one already present is not
	// added a second time.
	this.fileSet = 
	    new TreeSet<OCAFile>(OCAFileComparator.instance());
	this.fileSet.add(file);
	this.isVirtual = isVirtual;
	this.ruleEvaluationCount = ruleEvaluationCount;
    } // DOMessage(OCAFile, boolean, int)

    /**
     * Creates a message of type <code>DO_MSG_SINGLE_FILE</code>,
     * <code>DO_MSG_TEMPLATE</code>, <code>DO_MSG_DAYTIME</code> or
     * <code>DO_MSG_CALIBRATION_FILE_EXPIRY</code>.
     *
     * @param msgType The type of message to create.
     * @param fileSet The <code>TreeSet</code> of
     * <code>OCAFile</code> objects to use to initialize the message.
     * @throws <code>NullPointerException</code> if
     * <code>fileSet<code> is <code>null</code>.
     * @throws <code>IllegalArgumentException</code> if
     * <code>fileSet<code> is empty, <code>msgType</code> is invalid
     * or <code>ruleEvaluationCount</code> is negative.
     */
    DOMessage(final int msgType, final TreeSet<OCAFile> fileSet, final boolean isVirtual, final int ruleEvaluationCount) 
	throws IllegalArgumentException, NullPointerException {
	// The range check below accepts types 6 through 9 only, so the four DO types must stay
	// contiguous; a new type outside that range also needs the check changed.
	super(msgType);

	logger.trace(DOMessage.classLogName + "::" + DOMessage.classLogName + 
		     "(int, TreeSet<OCAFile>)");

	// Invalid msgType check.
	if ((msgType < DOMessage.DO_MSG_SINGLE_FILE) || (msgType > DOMessage.DO_MSG_CALIBRATION_FILE_EXPIRY)) {
	    logger.fatal(DOMessage.classLogName + "::" + DOMessage.classLogName + 
			 "(int, TreeSet<OCAFile>) - msgType must be DO_MSG_SINGLE_FILE, " + 
			 "DO_MSG_TEMPLATE, DO_MSG_DAYTIME or DO_MSG_CALIBRATION_FILE_EXPIRY.");
	    throw new IllegalArgumentException(DOMessage.classLogName + "::" + DOMessage.classLogName + 
					       "(int, TreeSet<OCAFile>) - msgType must be DO_MSG_SINGLE_FILE, " + 
					       "DO_MSG_TEMPLATE, DO_MSG_DAYTIME or DO_MSG_CALIBRATION_FILE_EXPIRY.");
	}

	// Null fileSet check.
	if (fileSet == null) {
	    logger.fatal(DOMessage.classLogName + "::" + DOMessage.classLogName + 
			 "(int, TreeSet<OCAFile>) - fileSet must not be null.");
	    throw new NullPointerException(DOMessage.classLogName + "::" + DOMessage.classLogName + 
					   "(int, TreeSet<OCAFile>) - fileSet must not be null.");
	}

	// Empty fileSet check.
	if (fileSet.isEmpty() == true) {
	    logger.fatal(DOMessage.classLogName + "::" + DOMessage.classLogName + 
			 "(int, TreeSet<OCAFile>) - fileSet must contain at least one element.");
	    throw new IllegalArgumentException(DOMessage.classLogName + "::" + DOMessage.classLogName + 
					       "(int, TreeSet<OCAFile>) - fileSet must contain at least one element.");
	}

	// Negative rule evaluation check.
	if (ruleEvaluationCount < 0) {
	    logger.fatal(DOMessage.classLogName + "::" + DOMessage.classLogName + 
			 "(int, TreeSet<OCAFile>) - ruleEvaluationCount must not be negative.");
	    throw new IllegalArgumentException(DOMessage.classLogName + "::" + DOMessage.classLogName + 
					       "(int, TreeSet<OCAFile>) - ruleEvaluationCount must not be negative.");
	}

	// The argument is a SortedSet, so this copy keeps the caller's comparator rather than
	// OCAFileComparator. Only the set is copied, not the OCAFile objects, so changes made to the
	// files through this message are also seen by the caller.
	this.fileSet = new TreeSet<OCAFile>(fileSet);
	// The flag is stored for every type, but isVirtual() reports it only for single file and
	// calibration file expiry messages.
	this.isVirtual = isVirtual;
	this.ruleEvaluationCount = ruleEvaluationCount;
    } // DOMessage(int, TreeSet<OCAFile>, boolean, int)

    /**
     * Returns a string describing the message type. Intercepts
     * <code>DO_MSG_SINGLE_FILE</code>, <code>DO_MSG_TEMPLATE</code>,
     * <code>DO_MSG_DAYTIME</code> and
     * <code>DO_MSG_CALIBRATION_FILE_EXPIRY</code> and returns the
     * appropriate string. For lower message types, it calls its
     * superclass method.
     *
     * @return The appropriate string describing this message
     * type. For unknown types, the string is "<code>UNKNOWN
     * (type)</code>'.
     */
    @Override
    public String getMessageTypeString() {
	logger.trace(DOMessage.classLogName + "::getMessageTypeString()");

	// Types below DO_MSG_SINGLE_FILE belong to the superclass. Any type above
	// DO_MSG_CALIBRATION_FILE_EXPIRY is shown as a number, for example "UNKNOWN (12)".
	int msgType = this.getMessageType();
	String toReturn;
	switch (msgType) {
	case DOMessage.DO_MSG_SINGLE_FILE:
	    toReturn = "SINGLE FILE";
	    break;
	case DOMessage.DO_MSG_TEMPLATE:
	    toReturn = "TEMPLATE";
	    break;
	case DOMessage.DO_MSG_DAYTIME:
	    toReturn = "DAYTIME";
	    break;
	case DOMessage.DO_MSG_CALIBRATION_FILE_EXPIRY:
	    toReturn = "CALIBRATION FILE EXPIRY";
	    break;
	default:
	    // Message types defined by the superclass.
	    if (msgType < DOMessage.DO_MSG_SINGLE_FILE) {
		toReturn = super.getMessageTypeString();
	    } else { // UNKNOWN message type
		toReturn = "UNKNOWN (" + msgType + ")";
	    }
	} // switch (msgType)

	return toReturn;
    } // public String getMessageTypeString()

    /**
     * Returns <code>true</code>, permitting fast forwarding of this
     * message.
     *
     * @return <code>true</code>.
     */
    public boolean permitsFastForwarding() {
	logger.trace(DOMessage.classLogName + "::permitsFastForwarding()");

	return true;
    } // public boolean permitsFastForwarding()

    /**
     * Returns a string identifying the message.
     */
    String getMessageIDString() {
	logger.trace(DOMessage.classLogName + "::getMessageIDString()");

	String toReturn;

	// Unknown message type => fall back to default.
	int msgType = this.getMessageType();
	// fileSet.first() always finds a file for messages built here, because both constructors leave
	// at least one file in the set. For a template of three files the result is "template
	// [<OLAS-ID>][TPL.START: <value>][3 files]"; a one-file set ends in "[1 file]".
	switch (msgType) {
	case DO_MSG_SINGLE_FILE:
	    toReturn = "single file [" + 
		OCAFileWrappers.getLeafFilename(this.fileSet.first(),
						"LINKNAME") + "]";
	    break;
	case DO_MSG_TEMPLATE:
	    toReturn = "template [" + 
		OCAFileWrappers.getValueString(this.fileSet.first(), 
					       "OLAS-ID") + 
		"][TPL.START: " + 
		OCAFileWrappers.getValueString(this.fileSet.first(), 
					       "TPL.START") + "]" +
		"[" + this.fileSet.size() + 
		((this.fileSet.size() != 1) ? " files]" : " file]");
	    break;
	case DO_MSG_DAYTIME:
	    toReturn = "daytime file set [" + 
		OCAFileWrappers.getValueString(this.fileSet.first(),
					       "OLAS-ID") +
		"][" + this.fileSet.size() + 
		((this.fileSet.size() != 1) ? " files]" : " file]");
	    break;
	case DO_MSG_CALIBRATION_FILE_EXPIRY:
	    toReturn = "calibration file expiry set [" +
		OCAFileWrappers.getLeafFilename(this.fileSet.first(),
						"LINKNAME") +
		"][" + this.fileSet.size() + 
		((this.fileSet.size() != 1) ? " files]" : " file]");
	    break;
	default:
	    // For a superclass type, the superclass name is nested inside the text, as in "UNKNOWN
	    // (<name>)".
	    toReturn = "UNKNOWN (" + this.getMessageTypeString() + ")";
	}

	return toReturn;
    } // String getMessageIDString()

    /**
     * Sets a meta keyword to the specified value for all the files in
     * the <code>fileSet</code>.
     *
     * @param metaName The meta keyword to set.
     * @param metaValue The value to set the <code>metaName</code>
     * keyword to.
     * @throws <code>NullPointerException</code> if
     * <code>OCAFile.setMetaCard()</code> rejects a <code>null</code>
     * argument.
     * @throws <code>IllegalArgumentException</code> if
     * <code>OCAFile.setMetaCard()</code> rejects
     * <code>metaName</code>.
     */
    void setMetaCardForAllFiles(String metaName, Object metaValue) 
	throws NullPointerException, IllegalArgumentException {
	logger.trace(DOMessage.classLogName + 
		     "::setMetaCardForAllFiles()");

	logger.debug(DOMessage.classLogName + 
		     "::setMetaCardForAllFiles() - setting metakeyword [" + 
		     metaName + "] to [" + metaValue + "] for all files.");

	// Iterate over all the files in the fileSet.
	for (OCAFile file : this.fileSet) {
	    // Files are changed one at a time. If setMetaCard() throws, the files before it in set
	    // order keep the new value and the rest are left unchanged.
	    file.setMetaCard(metaName, metaValue);
	} // for (OCAFile file : this.fileSet)

    } // void setMetaCardForAllFiles(String metaName, Object metaValue)

    /**
     * Returns <code>true</code> if <code>this</code> instance
     * is a template element.
     *
     * @return <code>true</code> if <code>this</code> instance is a
     * template element, <code>false</code> otherwise. Only messages of
     * type <code>DO_MSG_SINGLE_FILE</code> can be template elements.
     */
    boolean isTemplateElement() {
	logger.trace(DOMessage.classLogName + "::isTemplateElement()");

	boolean toReturn = false;

	// The flag only counts for single file messages; every other type reports false.
	if (this.getMessageType() == DOMessage.DO_MSG_SINGLE_FILE) {
	    toReturn = this.isTemplateElement; // use the flag
	} // if (this.getMessageType() == DO_MSG_SINGLE_FILE)

	return toReturn;
    } // boolean isTemplateElement()

    /**
     * Makes <code>this</code> instance a template element. This
     * operation is permitted only for messages of type
     * <code>DO_MSG_SINGLE_FILE</code> that do not carry a virtual
     * file.
     *
     * @throws <code>UnsupportedOperationException</code> if this
     * operation is attempted on a non <code>DO_MSG_SINGLE_FILE</code>
     * message.
     * @throws <code>IllegalStateException</code> if this operation is
     * attempted on a message carrying a virtual file.
     */
    void makeTemplateElement() 
	throws IllegalStateException, UnsupportedOperationException {
	logger.trace(DOMessage.classLogName + 
		     "::makeTemplateElement()");

	// The type is checked before the virtual flag, so a virtual message of another type gets
	// UnsupportedOperationException, not IllegalStateException.
	if (this.getMessageType() == DOMessage.DO_MSG_SINGLE_FILE) {
	    if (this.isVirtual == false) {
		this.isTemplateElement = true;
	    } else {
		logger.fatal(DOMessage.classLogName + 
			     "::makeTemplateElement() - this message is carrying a virtual file. " + 
			     "Virtual files cannot be template elements.");
		throw new IllegalStateException(DOMessage.classLogName + 
						"::makeTemplateElement() - this message is carrying a virtual file. " + 
						"Virtual files cannot be template elements.");
	    }
	} else {
	    logger.fatal(DOMessage.classLogName + 
			 "::makeTemplateElement() - this operation is only permitted for messages "+ 
			 "of type DO_MSG_SINGLE_FILE.");
	    throw new UnsupportedOperationException(DOMessage.classLogName + 
						    "::makeTemplateElement() - this operation is only permitted for " + 
						    "messages of type DO_MSG_SINGLE_FILE.");
	}

    } // void makeTemplateElement()

    /**
     * Returns <code>true</code> if <code>this</code> message is
     * carrying a virtual file.
     *
     * @return <code>true</code> if <code>this</code> message carries
     * a virtual file, <code>false</code> otherwise.
     */
    boolean isVirtual() {
	logger.trace(DOMessage.classLogName + 
		     "::isVirtual()");
	
	boolean toReturn = false;

	int msgType = this.getMessageType();
	// Template and daytime messages always report false here, even when they were built with
	// isVirtual set to true.
	if ((msgType == DOMessage.DO_MSG_SINGLE_FILE) || 
	    (msgType == DOMessage.DO_MSG_CALIBRATION_FILE_EXPIRY)) {
	    toReturn = this.isVirtual;
	} // if ((msgType == DOMessage.DO_MSG_SINGLE_FILE) || ...

	return toReturn;
    } // boolean isVirtual()

    /**
     * Returns the number of times <code>this</code> message has been
     * through the rule evaluator task.
     *
     * @return The value of the <code>ruleEvaluationCount</code> flag.
     */
    int getRuleEvaluationCount() {
	logger.trace(DOMessage.classLogName + 
		     "::getRuleEvaluationCount()");

	return this.ruleEvaluationCount;
    } // int getRuleEvaluationCount()

    /**
     * Increments the number of times <code>this</code> message has
     * been through the rule evaluator task.
     */
    void incrementRuleEvaluationCount() {
	logger.trace(DOMessage.classLogName + 
		     "::incrementRuleEvaluationCount()");

	// There is no upper bound. Past Integer.MAX_VALUE the count wraps to a negative value, which
	// neither constructor would accept.
	this.ruleEvaluationCount++;
    } // void incrementRuleEvaluationCount()

} // public class DOMessage extends Message
		     
// Local Variables:
// coding: iso-8859-15
// mode: Java
// End:
