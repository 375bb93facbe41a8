package org.renvivel.dataorganiser;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.util.stream.CrossOverTask;
import org.renvivel.util.stream.HoldingTask;
import org.renvivel.util.stream.Module;
import org.renvivel.util.stream.Stream;
import org.renvivel.util.stream.SystemPassThroughTask;

/**
 *
 * Stream containing a file receiver task, rule evaluator tasks,
 * template collator tasks, virtual product tasks, the Reception
 * Buffer file writer task, the DO completion task, the system pass
 * through task, and the holding task (the last two always positioned
 * last).
 */
public class DOStream extends Stream {
    /**
     * Logger for DOStream.
     */
    final static Logger logger = Logger.getLogger(DOStream.class);
    /**
     * The class name as it appears in log files.
     */
    private static final String classLogName = "DOStream";
    /**
     * Stores the DO configuration.
     */
    private final DOConfiguration configuration;

    /**
     * Constructs the Data Organiser stream.
     *
     * @param configuration A reference to the configuration that
     * should be used in the construction of the stream.
     * @throws NullPointerException if <code>configuration</code> is
     * <code>null</code>.
     * @throws RuntimeException if there are no instruments in
     * <code>configuration</code>, if an instrument has no frame
     * selectors (daemon mode) or if a called for default frame
     * selector does not exist.
     */
    DOStream(DOConfiguration configuration) throws RuntimeException {
	// Modules run in push order: the file receiver, then the per-instrument tasks, the Reception
	// Buffer file writer, the completion task, and finally the system pass through and holding
	// tasks, which must stay last.
	logger.trace(DOStream.classLogName + "::" + DOStream.classLogName + "()");
        logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - initialising DO stream.");

        // Null configuration check.
	if (configuration == null) {
	    logger.fatal(DOStream.classLogName + "::" + DOStream.classLogName + "() - configuration must not be null.");
	    // This check runs before any module is pushed, so a null configuration leaves the stream
	    // empty.
	    throw new NullPointerException(DOStream.classLogName + "::" + DOStream.classLogName + "() - configuration must not be null.");
	}

        // Store the configuration.
	this.configuration = configuration;

	// First module: cross-over task with the file receiver task.
	this.push(new Module(new CrossOverTask(),
			     new FileReceiverTask(configuration)));
	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - pushed CrossOverTask/" + "FileReceiverTask.");

        // Fetch the list of instrument names and number of
        // instruments from the configuration. The former is used to
        // obtain the configuration objects for each file collator and
	// rule evaluator.
	List instrumentNames = configuration.getInstrumentNames();
        // The list is raw, and each entry is cast to String below, so any non-String entry throws
        // ClassCastException.
        int numberOfInstruments = instrumentNames.size();
        // Having no instruments is an error.
        if (numberOfInstruments == 0) {
	    logger.fatal(DOStream.classLogName + "::" + DOStream.classLogName + 
			 "() - no instruments found in configuration.");
            throw new RuntimeException(DOStream.classLogName + "::" + DOStream.classLogName + 
				       "() - no instruments found in configuration.");
        }
        
        // Branch depending on whether we are in daytime mode or daemon
        // mode.
	FrameSelector[] frameSelectors = null;
	FrameSelector frameSelector = null;
	DOInstrumentConfiguration instrumentConfiguration = null;
	// Daytime mode builds one rule evaluator per instrument on its default selector. It creates no
	// template collator or virtual product tasks.
	if (configuration.getBoolean("do.daytime.mode")) {
	    for (int iInst = 0; iInst < numberOfInstruments; iInst++) {
		String instrumentName = (String)instrumentNames.get(iInst);
		// Get the default frame selector for the instrument.
		frameSelector = 
		    DOInstrumentConfiguration.getDefaultFrameSelector(instrumentName);
		// Failing here aborts construction after earlier modules have already been pushed.
		if (frameSelector == null) {
		    String errorMsg = DOStream.classLogName + "::" + DOStream.classLogName + 
			"() - no default frame selector found for instrument '" + 
			instrumentName + "'.";
		    logger.fatal(errorMsg);
		    throw new RuntimeException(errorMsg);
		}

		String instMessage = "[" + instrumentName + "][default]";
		// In daytime mode, just create a rule evaluator task for
		// each instrument, using the default frame selector. No
		// template collator tasks are created.
		this.push(new Module(null,
				     new RuleEvaluatorTask("RuleEvaluatorTask " + instMessage,
							   configuration, 
							   frameSelector)));		
	        logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + 
		    "() - pushed RuleEvaluatorTask " + instMessage + ".");	
	    } // for (int iInst = 0; iInst < numberOfInstruments; iInst++)
	} else {
	    // Daemon mode: a template collator task and a rule
	    // evaluator task for each frame selector of each instrument.
	    for (int iInst = 0; iInst < numberOfInstruments; iInst++) {
		String instrumentName = (String)instrumentNames.get(iInst);

		instrumentConfiguration = 
		    configuration.getInstrumentConfiguration(instrumentName);

		// Extract the array of frame selectors.
		frameSelectors = instrumentConfiguration.getFrameSelectors();
		int numberOfSelectors = frameSelectors.length;
		// An instrument with no frame selector is an error.
		if (numberOfSelectors == 0) {
		    String errorMsg = DOStream.classLogName + "::" + DOStream.classLogName + 
			"() - no frame selectors found for instrument '" + 
			instrumentName + "'.";
		    logger.fatal(errorMsg);
		    throw new RuntimeException(errorMsg);
		}

		// Each collator is pushed directly before its own rule evaluator. An instrument with two
		// selectors therefore gives collator 1, evaluator 1, collator 2, evaluator 2, followed by
		// any virtual product task.
		for (int iSelector = 0; iSelector < frameSelectors.length; 
		     iSelector++) {
		    // Selector labels are 1-based, so the first selector of an instrument appears as
		    // "[<instrument>][1]".
		    String instMessage = "[" + instrumentName + "][" + 
			(iSelector + 1) + "]";
		    // Prepare a template collator task for each frame selector.
		    this.push(new Module(null, 
					 new TemplateCollatorTask("TemplateCollatorTask " + instMessage, 
								  configuration, 
								  frameSelectors[iSelector])));
		    
	            logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + 
			"() - pushed TemplateCollatorTask " + instMessage + ".");
		    		    
		    // Then a rule evaluator task knowing about this frame
		    // selector.
		    this.push(new Module(null,
					 new RuleEvaluatorTask("RuleEvaluatorTask " + instMessage, 
							       configuration, 
							       frameSelectors[iSelector])));
		    
	            logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + 
			"() - pushed RuleEvaluatorTask " + instMessage + ".");
		} // for (int iSelector = 0; iSelectors < frameSelectors.length; 
		// iSelector++)

		// If enabled for this instrument, create a virtual
		// product task.
		boolean useVirtualProducts = 
		    instrumentConfiguration.getBoolean("do.instrument.use.virtual.products");

		// The virtual product task follows all selector pairs of its instrument and comes before
		// the next instrument's tasks.
		if (useVirtualProducts == true) {
		    // The virtual product task obeys the default frame
		    // selector of the instrument.
		    frameSelector = 
			DOInstrumentConfiguration.getDefaultFrameSelector(instrumentName);
		    if (frameSelector == null) {
			String errorMsg = DOStream.classLogName + "::" + DOStream.classLogName + 
			    "() - no default frame selector found for instrument '" + 
			    instrumentName + "'.";
			logger.fatal(errorMsg);
			throw new RuntimeException(errorMsg);
		    }
		    String instMessage = "[" + instrumentName + "][default]";

		    // The stream is passed to the task while this constructor is still running, so the
		    // modules pushed after this one do not yet exist when the task is built.
		    this.push(new Module(null,
					 new VirtualProductTask("VirtualProductTask " + instMessage,
								this, // Stream
								configuration, 
								frameSelector)));
		    
	            logger.debug(DOStream.classLogName + "::" + DOStream.classLogName +
			"() - pushed VirtualProductTask " + instMessage + ".");
		} // if (useVirtualProducts)

	    } // for (int iInst = 0; iInst < numberOfInstruments; iInst++)
	}

	// Reception Buffer file writer next.
	this.push(new Module(null, new RBFileWriterTask(configuration)));
	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - pushed RBFileWriterTask.");

	// Then the DO completion task.
	this.push(new Module(null, new DOCompletionTask(configuration)));

	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - pushed DOCompletionTask.");

	// Final tasks at the very end of the stream.
	this.push(new Module(null, new SystemPassThroughTask()));
	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - pushed SystemPassThroughTask.");	

	this.push(new Module(null, new HoldingTask()));
	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - pushed HoldingTask.");

	logger.debug(DOStream.classLogName + "::" + DOStream.classLogName + "() - DO stream initialisation complete.");
    } // DOStream(DOConfiguration)

} // public class DOStream extends Stream

// Local Variables:
// coding: iso-8859-15
// mode: Java
// End:
