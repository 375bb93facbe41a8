/*
 * Resubmits the products of each evaluated frame or template message to the data organiser stream,
 * each as its own virtual single-frame message. A limit on the message's rule evaluation count
 * stops products of products from being resubmitted without end. Expiry messages (type 9) are made
 * per association block and travel through a private DelayTask that loops back into this task.
 * When one returns, process removes its files from the instrument's calibration set and takes the
 * message out of the batch. Frame and template messages pass through the batch unchanged.
 */
package org.renvivel.dataorganiser;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.stream.DelayTask;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * This task takes in frame and template messages, including virtual ones.
 * The products in their association blocks are submitted to the processing
 * stream as virtual products.
 * If a persistence period is configured, an "expiry" message is sent back to this
 * task through a {@link DelayTask} after that period, upon which the products are
 * removed from the calibration file set.
 */
public class VirtualProductTask extends ProcessingTask {
    
    static final Logger logger = Logger.getLogger( VirtualProductTask.class );
    
    private static final String classLogName = "VirtualProductTask";
    
    private final DOStream                  stream;
    private final DOConfiguration           configuration;
    private final DOInstrumentConfiguration instrumentConfiguration;
    private final FrameSelector             selector;
    
    /**
     * Taken from do.maximum.virtual.product.recursions; a value of 0 or less disables the check.
     */
    private final int maxRuleEvaluations;
    /**
     * In seconds, from do.virtual.product.persistence.period. With 0 or less, no expiry is
     * scheduled and products stay in the calibration set.
     */
    private final int virtualProductPersistencePeriod;
    /**
     * Holds expiry messages for the persistence period, then hands them to this task as its next
     * task. It is created and opened in the constructor.
     */
    private final DelayTask delayTask;
    /**
     * Used only to format the expected expiry time in log messages.
     */
    private final SimpleDateFormat dateFormat = 
        new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS" );
    
    /**
     * After the usual argument checks, reads both settings and wires the DelayTask back to this
     * task with the persistence period as its delay in seconds.
     */
    VirtualProductTask( String taskName, DOStream stream, DOConfiguration configuration,
                        FrameSelector selector )
        throws NullPointerException, IllegalArgumentException {
        super( taskName, 1, 0L );
        final String logName = "VirtualProductTask::VirtualProductTask() " + taskName;
        logger.trace( logName );
        if ( stream == null || configuration == null || selector == null ) {
            final String errMsg = logName + " - stream [" + stream +
                "], configuration [" + configuration + "] and selector [" + selector + 
                "] must not be null.";
            logger.fatal( errMsg );
            throw new NullPointerException( errMsg );
        }
        if ( selector.isNullFrameSelector() ) {
            final String errMsg = logName + " - selector has no criteria.";
            logger.fatal( errMsg );
            throw new IllegalArgumentException( errMsg );
        }
        this.stream                         = stream;
        this.configuration                  = configuration;
        this.selector                       = selector;
        this.instrumentConfiguration        = 
            configuration.getInstrumentConfiguration( selector.getInstrumentName() );
        this.virtualProductPersistencePeriod =
            configuration.getInteger( "do.virtual.product.persistence.period" );
        this.maxRuleEvaluations = configuration.getInteger( 
            "do.maximum.virtual.product.recursions" );
        delayTask = new DelayTask( virtualProductPersistencePeriod, TimeUnit.SECONDS );
        delayTask.setNextTask( this );
        delayTask.open();
    }
    
    @Override
    protected boolean canProcessMessage( Message message ) {
        final String logName = "VirtualProductTask::canProcessMessage() " +
            getTaskName();
        logger.trace( logName );
        final int msgType = message.getMessageType();
        // Accept frame (6), template (7) and expiry (9) messages.
        if ( (message instanceof DOMessage) && 
            (msgType == 6 || msgType == 7 || msgType == 9) ) {
            final DOMessage msg = (DOMessage) message;
            boolean accept = true;
            // Uses the same all-files selector rule as RuleEvaluatorTask. It also applies to
            // returning expiry messages, so an expiry message is accepted only if its products
            // pass the selector.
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
        final String logName = "VirtualProductTask::process() " +
            getTaskName();
        logger.trace( logName );
        // An explicit iterator lets expiry messages be removed from the batch during the loop.
        for ( Iterator<Message> iter = messageList.iterator(); iter.hasNext(); ) {
            final DOMessage msg = (DOMessage) iter.next();
            final int msgType = msg.getMessageType();
            switch ( msgType ) {
            case 6:
            case 7:
                processVirtualProducts( msg );
                break;
            case 9:
                logger.info( logName + " - removing " + msg.getMessageIDString() +
                    " from the calibration file set." );
                // Removes the products this message carried when it was scheduled from the
                // calibration set, the same set that RuleEvaluatorTask adds virtual products to.
                instrumentConfiguration.removeCalibrationFiles( msg.fileSet );
                // Expiry messages end here and are not passed along with the batch.
                iter.remove();
                break;
            default:
                final String errMsg = logName + " - unable to process " +
                    msg.getMessageTypeString() + " message.";
                logger.fatal( errMsg );
                throw new AssertionError( errMsg );
            }
        }
    }

    private void processVirtualProducts( DOMessage msg ) {
        final String logName = "VirtualProductTask::processVirtualProducts()";
        logger.trace( logName );
        final int ruleEvaluationCount = msg.getRuleEvaluationCount();
        // With a limit of 3, for example, messages at counts 0 to 2 have their products
        // resubmitted and count 3 is logged and skipped. Count 4 would mean the limit was bypassed
        // and is treated as an internal error.
        if ( maxRuleEvaluations > 0 && ruleEvaluationCount >= maxRuleEvaluations ) {
            if ( ruleEvaluationCount > maxRuleEvaluations ) {
                final String errMsg = logName + " - rule evaluation count for " +
                    msg.getMessageIDString() + " exceeded.";
                logger.fatal( errMsg );
                throw new AssertionError( errMsg );
            }
            logger.error( logName + " - the file set carried by " +
                msg.getMessageIDString() + " has undergone the maximum of " +
                maxRuleEvaluations + " rule evaluations." );
            return;
        }
        AssociationBlock[] associationBlocks = msg.associationBlocks;
        logger.info( logName + " - " + associationBlocks.length +
            (associationBlocks.length != 1 ? " association blocks found for " :
            " association block found for ") + msg.getMessageIDString() + "." );
        OCAFile[] virtualProducts = null;
        TreeSet<OCAFile> vpSet    = new TreeSet<OCAFile>();
        DOMessage localMsg        = null;
        for ( int i = 0; i < associationBlocks.length; ++i ) {
            virtualProducts = associationBlocks[i].getProductFiles();
            vpSet.clear();
            logger.info( logName + " - " + virtualProducts.length +
                (virtualProducts.length != 1 ? " product files found in " + 
                "association block " : " product file found in association block ") +
                (i + 1) + " for " + msg.getMessageIDString() + "." );
            for ( int j = 0; j < virtualProducts.length; ++j ) {
                // Submit each product separately to the stream.
                localMsg = new DOMessage( virtualProducts[j], true, ruleEvaluationCount );
                stream.put( localMsg );
                logger.info( logName + " - submitted virtual product [" + 
                    OCAFileWrappers.getLeafFilename( virtualProducts[j], "LINKNAME" ) +
                    "] for DO processing." );
                vpSet.add( virtualProducts[j] );
            }
            // Schedule expiry only for a non-empty set of products.
            if ( ! vpSet.isEmpty() ) {
                // One expiry message per block carries that block's product set, so those products
                // leave the calibration set together after the persistence period.
                if ( virtualProductPersistencePeriod > 0 ) {
                    localMsg = new DOMessage( 9, vpSet,
                        true, ruleEvaluationCount );
                    delayTask.put( localMsg );
                    // The logged time adds the period in milliseconds to the current time. A
                    // period of 600 s, for example, adds 600000 ms.
                    logger.info( logName + " - the " + virtualProducts.length +
                        (virtualProducts.length != 1 ? " product files from " :
                        " product file from ") + "association block " + (i + 1) + 
                        " for " + msg.getMessageIDString() + " will expire from " +
                        "the calibration file set by: " + dateFormat.format( 
                        System.currentTimeMillis() + 
                        (virtualProductPersistencePeriod * 1000) ) + "." );
                } else {
                    logger.info( logName + " - the " + virtualProducts.length +
                        (virtualProducts.length != 1 ? " product files from " : 
                        " product file from ") + "association block " + (i + 1) +
                        " for " + msg.getMessageIDString() + " will not expire " +
                        "from the calibration file set." );
                }
            }
        }
    }
}
