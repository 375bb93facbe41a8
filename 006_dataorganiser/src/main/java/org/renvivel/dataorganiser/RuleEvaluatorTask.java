/*
 * Runs the instrument's rule set over frame, template and daytime messages whose files all pass a
 * frame selector, and stores the resulting association blocks on each message. The constructor
 * fixes the instrument configuration, the rule set and the virtual-product switch once, from the
 * selector's instrument. For each message, process first flags its kind as SIG.* meta cards. It
 * then calls classify, organize and associate in that order, each feeding the next, with the
 * instrument's calibration files as an input to association. After a successful evaluation with
 * virtual products enabled, every product of every block gets a LINKNAME card and joins the shared
 * calibration file set, where later evaluations can match against it.
 */
package org.renvivel.dataorganiser;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

public class RuleEvaluatorTask extends ProcessingTask {
    
    static final Logger logger = Logger.getLogger( RuleEvaluatorTask.class );
    
    private static final String classLogName = "RuleEvaluatorTask";
    
    private final DOConfiguration           configuration;
    /**
     * Resolved once for the selector's instrument. It supplies the rule set and the calibration
     * files and also receives virtual products, so its calibration set grows over the life of the
     * task.
     */
    private final DOInstrumentConfiguration instrumentConfiguration;
    private final FrameSelector             selector;
    /**
     * Parsed rule tree. Its classify, organize and associate methods together make up one
     * evaluation.
     */
    private final ASTStart                  ruleSet;
    /**
     * Read from do.instrument.use.virtual.products. When true, the products of each successful
     * evaluation are fed back into the calibration file set.
     */
    private final boolean                   useVirtualProducts;
    
    /**
     * A null configuration or selector throws NullPointerException and a selector without criteria
     * throws IllegalArgumentException, both before any field is assigned. Otherwise the instrument
     * configuration is looked up by the selector's instrument name.
     */
    RuleEvaluatorTask( String taskName, DOConfiguration configuration,
                       FrameSelector selector )
        throws NullPointerException, IllegalArgumentException {
        super( taskName, 1, 0L );
        final String logName = "RuleEvaluatorTask::RuleEvaluatorTask() " + taskName;
        logger.trace( logName );
        if ( configuration == null || selector == null ) {
            final String errMsg = logName + " - configuration [" + configuration +
                "] and selector [" + selector + "] must not be null.";
            logger.fatal( errMsg );
            throw new NullPointerException( errMsg );
        }
        if ( selector.isNullFrameSelector() ) {
            final String errMsg = logName + " - selector has no criteria.";
            logger.fatal( errMsg );
            throw new IllegalArgumentException( errMsg );
        }
        this.configuration = configuration;
        this.selector      = selector;
        instrumentConfiguration = 
            configuration.getInstrumentConfiguration( selector.getInstrumentName() );
        ruleSet            = instrumentConfiguration.getRuleSet();
        useVirtualProducts = instrumentConfiguration.getBoolean( 
            "do.instrument.use.virtual.products" );
    }
    
    @Override
    protected boolean canProcessMessage( Message message ) {
        final String logName = "RuleEvaluatorTask::canProcessMessage() " +
            getTaskName();
        logger.trace( logName );
        final int msgType = message.getMessageType();
        // Accept frame (6), template (7) and daytime (8) messages.
        if ( (message instanceof DOMessage) &&
            (msgType == 6 || msgType == 7 || msgType == 8) ) {
            final DOMessage msg = (DOMessage) message;
            boolean accept = true;
            // Every file of the message must pass the selector, and the loop stops at the first
            // rejected file. A message with an empty file set keeps accept at true and is
            // accepted.
            final Iterator<OCAFile> iter = msg.fileSet.iterator();
            while ( accept && iter.hasNext() ) {
                accept = selector.selects( iter.next() );
            }
            logger.debug( logName + " - " + (accept ? "accepted" : "rejected") +
                " message [" + msg.getMessageIDString() + "]." );
            return accept;
        }
        logger.debug( logName + " - rejected message [" + 
            message.getMessageTypeString() + "]." );
        return false;
    }
    
    @Override
    protected void process( List<Message> messageList ) {
        final String logName = "RuleEvaluatorTask::process() " +
            getTaskName();
        logger.trace( logName );
        // The cast relies on canProcessMessage having let only DOMessage instances into the batch.
        for ( DOMessage msg : (List<DOMessage>) (List<?>) messageList ) {
            final int msgType = msg.getMessageType();
            // All three flags are cleared first so that exactly one of them ends up as 1. For a
            // template message (7), for example, SIG.FRAME, SIG.TEMPLATE and SIG.DAYTIME end up as
            // 0, 1 and 0.
            msg.setMetaCardForAllFiles( "SIG.FRAME",    BigInteger.ZERO );
            msg.setMetaCardForAllFiles( "SIG.TEMPLATE", BigInteger.ZERO );
            msg.setMetaCardForAllFiles( "SIG.DAYTIME",  BigInteger.ZERO );
            switch ( msgType ) {
            case 6:
                msg.setMetaCardForAllFiles( "SIG.FRAME", BigInteger.ONE );
                break;
            case 7:
                msg.setMetaCardForAllFiles( "SIG.TEMPLATE", BigInteger.ONE );
                break;
            case 8:
                msg.setMetaCardForAllFiles( "SIG.DAYTIME", BigInteger.ONE );
                break;
            // canProcessMessage admits only types 6, 7 and 8, so any other type reaching this
            // point is treated as an internal error.
            default:
                final String errMsg = logName + " - unable to evaluate rules for " +
                    msg.getMessageTypeString() + " message.";
                logger.fatal( errMsg );
                throw new AssertionError( errMsg );
            }
            final OCAFile[] frameSet = msg.fileSet.toArray( 
                new OCAFile[ msg.fileSet.size() ] );
            AssociationBlock[] associations = new AssociationBlock[0];
            // Get calibration frames.
            final OCAFile[] calibs = instrumentConfiguration.getCalibrationFiles();
            logger.info( logName + " - evaluating rules for " + msg.getMessageIDString() +
                "." );
            try {
                // classify works on the message's frames, organize groups the classified frames
                // into blocks, and associate pairs those blocks with the calibration frames.
                final OCAFile[] classifiedFrames = 
                    ruleSet.classify( frameSet );
                if ( msgType == 7 ) {
                    // Before organizing, record the header card DO.CATG of the last frame
                    // of a template on all frames of the template.
                    msg.setMetaCardForAllFiles( "LF.DO.CATG", 
                        OCAFileWrappers.getValueObject( msg.fileSet.last(), "DO.CATG" ) );
                }
                final AssociationBlock[] organizedBlocks = 
                    ruleSet.organize( classifiedFrames );
                associations = 
                    ruleSet.associate( organizedBlocks, classifiedFrames, calibs );
                logger.info( logName + " - rule evaluation for " +
                    msg.getMessageIDString() + " generated " + associations.length +
                    (associations.length != 1 ? " association blocks." :
                    " association block." ) );
            } catch ( Exception exc ) {
                // On any failure the message is passed on with its association blocks and rule
                // evaluation count unchanged, and no virtual products are registered for it.
                logger.error( logName + " - error during rule evaluation for " +
                    msg.getMessageIDString() + ": " +
                    exc.getMessage() );
                continue;
            }
            logger.debug( logName + " - rule evaluation complete for " +
                msg.getMessageIDString() + "." );
            // VirtualProductTask reads these blocks from the message to resubmit their products.
            msg.associationBlocks = associations;
            // VirtualProductTask compares this count against its recursion limit.
            msg.incrementRuleEvaluationCount();
            if ( useVirtualProducts ) {
                OCAFile[] products = null;
                for ( int i = 0; i < associations.length; ++i ) {
                    products = associations[i].getProductFiles();
                    for ( int j = 0; j < products.length; ++j ) {
                        // Use the value of the PIPEFILE keyword as the link name
                        // of the virtual product.
                        products[j].setMetaCard( "LINKNAME", 
                            OCAFileWrappers.getValueObject( products[j], "PIPEFILE" ) );
                    }
                    logger.info( logName + " - adding " + products.length +
                        (products.length != 1 ? " virtual products" :
                        " virtual product" ) + " from association block " +
                        (i + 1) + " for " + msg.getMessageIDString() + " to the " +
                        "calibration file set." );
                    // Adds this block's products to the instrument's calibration set, where they
                    // stay until removed, for example by VirtualProductTask when their expiry
                    // message returns.
                    instrumentConfiguration.addCalibrationFiles( products );
                }
            }
        }
    }
}
