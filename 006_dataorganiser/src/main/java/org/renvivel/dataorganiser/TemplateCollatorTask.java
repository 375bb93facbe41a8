/*
 * Groups single-frame messages into templates keyed by their TPL.START value, using TPL.EXPNO and
 * TPL.NEXP to decide when a template is complete. The ongoing template is kept in fields between
 * batches: its TPL.START, the last exposure number accepted, the expected exposure count and the
 * sorted file set. Each frame is checked, then either appended to the ongoing template or made to
 * close it and open a new one. Whenever a template closes, a template message (type 7) carrying
 * its file set is queued and appended to the batch after the frame messages. Frames without
 * template keywords or with impossible numbers are logged and left out of every template, without
 * changing the ongoing one.
 */
package org.renvivel.dataorganiser;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Collects all exposed files for a template into a {@code TreeSet} file set. The
 * file set will be forwarded for rule evaluation once it has been constructed
 * completely, or when a file from another template arrives.
 */
public class TemplateCollatorTask extends ProcessingTask {
    
    static final Logger logger = Logger.getLogger( TemplateCollatorTask.class );
    
    private static final String classLogName = "TemplateCollatorTask";
    
    private final DOConfiguration configuration;
    private final FrameSelector   selector;
    
    /**
     * Kept ordered and free of comparator-equal duplicates by OCAFileComparator. It is replaced
     * only when a new template begins, and frames of a closed template are refused, so a set
     * already sent on is never added to again.
     */
    private TreeSet<OCAFile> currentTemplate = new TreeSet<OCAFile>( 
        OCAFileComparator.instance() );
    private String           currentTplStart = new String( "" );
    /**
     * Expected exposure count of the ongoing template. Later frames of the same template can raise
     * or lower it.
     */
    private int              currentTplNExp  = 0;
    /**
     * Exposure number of the last frame accepted into the ongoing template. The template counts as
     * closed once this equals currentTplNExp. Both counters start at 0, so the very first template
     * frame never triggers a premature close.
     */
    private int              currentTplExpNo = 0;
    
    /**
     * Equal to Integer.MAX_VALUE. Rejecting TPL.EXPNO and TPL.NEXP above it makes the later
     * intValue() conversions exact.
     */
    static final BigInteger MAX_EXPOSURES = BigInteger.valueOf( 2147483647 );
    
    /**
     * Argument checks match the other tasks of this stream. A null configuration or selector
     * throws NullPointerException, and a selector without criteria throws
     * IllegalArgumentException.
     */
    TemplateCollatorTask( String taskName, DOConfiguration configuration,
                          FrameSelector selector )
        throws NullPointerException, IllegalArgumentException {
        super( taskName, 1, 0L );
        final String logName = "TemplateCollatorTask::TemplateCollatorTask() " + taskName;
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
    }
    
    @Override
    protected boolean canProcessMessage( Message message ) {
        final String logName = "TemplateCollatorTask::canProcessMessage() " +
            getTaskName();
        logger.trace( logName );
        final int msgType = message.getMessageType();
        if ( (message instanceof DOMessage) &&
            msgType == 6 ) {
            final DOMessage msg = (DOMessage) message;
            // Only the first file of the set goes to the selector. Virtual messages are refused,
            // so resubmitted products never join a template.
            final OCAFile singleFile = msg.fileSet.first();
            final boolean keep = !msg.isVirtual() && selector.selects( singleFile );
            logger.debug( logName + " - " + (keep ? "accepted" : "rejected") +
                " message [" + msg.getMessageIDString() + "]." );
            return keep;
        }
        logger.debug( logName + " - rejected message [" + 
            message.getMessageTypeString() + "]." );
        return false;
    }
    
    @Override
    protected void process( List<Message> messageList ) {
        final String logName = "TemplateCollatorTask::process() " +
            getTaskName();
        logger.trace( logName );
        // Accumulate template messages into a local list.
        final List<Message> tplMsgList = new LinkedList<Message>();
        
        String     singleFileName  = null;
        String     singleFileTplId = null;
        BigInteger singleFileExpNo = null;
        BigInteger singleFileNexp  = null;
        int        singleFileExpNoInt = 0;
        int        singleFileNexpInt  = 0;
        OCAFile[]  duplicateArray  = null;
        
        for ( DOMessage msg : (List<DOMessage>) (List<?>) messageList ) {
            final OCAFile singleFile = msg.fileSet.first();
            singleFileName  = OCAFileWrappers.getLeafFilename( singleFile, "LINKNAME" );
            singleFileTplId = OCAFileWrappers.getValueString(singleFile,"TPL.START");
            singleFileExpNo = OCAFileWrappers.getTypedValueObject( singleFile, 
                "TPL.EXPNO", BigInteger.class );
            singleFileNexp  = OCAFileWrappers.getTypedValueObject( singleFile, 
                "TPL.NEXP", BigInteger.class );
            // An empty TPL.START, or a missing TPL.EXPNO or TPL.NEXP, leaves the frame in the
            // batch unchanged and the ongoing template untouched.
            if ( "".equals( singleFileTplId ) ||
                singleFileExpNo == null || singleFileNexp == null ) {
                logger.info( logName + " - file [" + singleFileName +
                    "] is not part of a template." );
                continue;
            } else if ( singleFileExpNo.compareTo( BigInteger.ONE ) < 0 || 
                singleFileExpNo.compareTo( MAX_EXPOSURES ) > 0 || 
                singleFileNexp.compareTo( BigInteger.ONE ) < 0 ||
                singleFileNexp.compareTo( MAX_EXPOSURES ) > 0 ) {
                logger.error( logName + " - file [" + singleFileName +
                    "] is faulty. The exposure number [" + singleFileExpNo + 
                    "] or total number of exposures [" + singleFileNexp +
                    "] is invalid." );
                continue;
            } else {
                singleFileExpNoInt = singleFileExpNo.intValue();
                singleFileNexpInt  = singleFileNexp.intValue();
                // An exposure number above its own template's total, such as exposure 4 of 3, is
                // refused in the same way.
                if ( singleFileExpNoInt > singleFileNexpInt ) {
                    logger.error( logName + " - file [" + singleFileName +
                        "] is faulty. The exposure number [" + singleFileExpNoInt + 
                        "] is larger than the total number of exposures [" + 
                        singleFileNexpInt + "] in its template." );
                    continue;
                }
                // Frames belong to the same template only when their TPL.START strings are equal.
                if ( singleFileTplId.equals( currentTplStart ) ) {
                    // The file is part of the ongoing template.
                    if ( currentTplExpNo == currentTplNExp ) {
                        logger.error( logName + " - file [" + singleFileName +
                            "] arrived after template [TPL.START: " + currentTplStart +
                            "] was closed; dropping file from template." );
                        continue;
                    }
                    // A changed TPL.NEXP is accepted but never set below the exposures counted so
                    // far, this frame included. With 3 exposures seen and NEXP dropping from 5 to
                    // 2, the total becomes 4; a rise from 5 to 7 is taken as is.
                    if ( singleFileNexpInt != currentTplNExp ) {
                        if ( singleFileNexpInt < currentTplExpNo + 1 ) {
                            logger.error( logName + " - file [" + singleFileName +
                                "] attempts to reduce the number of exposures [" + 
                                currentTplNExp + " -> " + singleFileNexpInt + 
                                "] in template [TPL.START: " + currentTplStart + 
                                "] to less than the number of exposures already seen [" +
                                (currentTplExpNo + 1) + "]. Forcing number of " +
                                "exposures to " + (currentTplExpNo + 1) + "." );
                            currentTplNExp = currentTplExpNo + 1;
                        } else {
                            logger.info( logName + " - template [TPL.START: " + 
                                 currentTplStart + "] now has " + singleFileNexpInt + 
                                " exposures (was " + currentTplNExp + ")." );
                            currentTplNExp = singleFileNexpInt;
                        }
                    }
                    // A gap or repeat in the sequence only produces a warning. The frame is still
                    // added and the count jumps to its number, for example from 2 straight to 4,
                    // which closes a 4-exposure template holding 3 files.
                    if ( singleFileExpNoInt != currentTplExpNo + 1 ) {
                        logger.warn( logName + " - template [TPL.START: " + 
                            currentTplStart + "] exposure number changed oddly to " + 
                            singleFileExpNoInt + " (expected " + (currentTplExpNo + 1) +
                            ")." );
                    }
                    // The counter advances before the insertion below, so a frame dropped as a
                    // duplicate still moves the template towards closing.
                    currentTplExpNo = singleFileExpNoInt;
                    // TreeSet.add returns false when the comparator finds an existing file equal
                    // to this one.
                    if ( currentTemplate.add( new OCAFile( singleFile ) ) ) {
                        logger.info( logName + " - added file [" + singleFileName + 
                            "] to ongoing template [TPL.START: " + currentTplStart + 
                            "] as exposure " + currentTplExpNo + " of " + 
                            currentTplNExp + "." );
                        // Mark the message as a template element.
                        msg.makeTemplateElement();
                    } else {
                        // The file has been rejected for insertion into the TreeSet
                        // because of identical keys, i.e. duplicate OLAS-ID and
                        // MJD-OBS, so drop the file.
                        duplicateArray = currentTemplate.toArray( 
                            new OCAFile[ currentTemplate.size() ] );
                        // The conflicting file is found by binary search with the same comparator
                        // that refused the add, so it can be named in the log. Failing to find it
                        // would contradict that refusal and is treated as an internal error.
                        Arrays.sort( duplicateArray, OCAFileComparator.instance() );
                        final int idx = Arrays.binarySearch( duplicateArray, singleFile,
                            OCAFileComparator.instance() );
                        if ( idx < 0 ) {
                            final String errMsg = logName + " - file [" +
                                singleFileName + "] could not be added to the current " +
                                "template set, but no conflicting file could be found.";
                            logger.fatal( errMsg );
                            throw new AssertionError( errMsg );
                        }
                        logger.error( logName + " - file [" + singleFileName + 
                            "] has the same OLAS ID [" + 
                            OCAFileWrappers.getValueString( singleFile, "OLAS-ID" ) +
                            "] and MJD-OBS [" +
                            OCAFileWrappers.getValueString( singleFile, "MJD-OBS" ) + 
                            "] as file [" + OCAFileWrappers.getValueString( 
                            duplicateArray[idx], "LINKNAME" ) + "]. This is not permitted; " +
                            "dropping file [" + singleFileName + "] from template." );
                    }
                } else {
                    // The file is not part of the ongoing template, so close the
                    // ongoing template.
                    if ( currentTplExpNo != currentTplNExp ) {
                        // Close the ongoing template prematurely.
                        // Send it for processing.
                        tplMsgList.add( new DOMessage( 7, 
                            currentTemplate, false, 0 ) );
                        logger.warn( logName + " - closing template [TPL.START: " + 
                            currentTplStart + "] prematurely with " + currentTplExpNo + 
                            " exposure" + (currentTplExpNo != 1 ? "s" : "") +
                            " (expected " + currentTplNExp + ")." );
                    }
                    // Begin a new template.
                    logger.info( logName + " - beginning new template [TPL.START: " + 
                        singleFileTplId + "]." );
                    // Opening a template resets all four state fields with a fresh set. If the
                    // previous template was still short, for example 2 of 3 exposures, its set was
                    // just queued with a warning. If it was complete, it was already queued when
                    // it closed, so it is never sent twice.
                    currentTplStart = singleFileTplId;
                    currentTplExpNo = singleFileExpNoInt;
                    currentTplNExp  = singleFileNexpInt;
                    currentTemplate = new TreeSet<OCAFile>( 
                        OCAFileComparator.instance() );
                    logger.info( logName + " - added file [" + singleFileName + 
                        "] to new template [TPL.START: " + currentTplStart + 
                        "] as exposure " + currentTplExpNo + " of " + currentTplNExp +
                        "." );
                    currentTemplate.add( new OCAFile( singleFile ) );
                    // Mark the message as a template element.
                    msg.makeTemplateElement();
                    // A template whose first frame seen is not exposure 1 is still opened, with
                    // its counter starting at that number. For example, a first frame with EXPNO 2
                    // of 3 needs only one more frame to close.
                    if ( currentTplExpNo != 1 ) {
                        // At least one exposure is missing; collate the template
                        // regardless.
                        logger.error( logName + " - template [TPL.START: " + 
                            currentTplStart + "] started with exposure " + currentTplExpNo +
                            " (expected 1). At least one exposure has gone missing; " +
                            "attempting to collate template regardless." );
                    }
                }
                // This check follows both branches, so a one-exposure template (EXPNO 1, NEXP 1)
                // opens and closes on the same frame.
                if ( currentTplExpNo == currentTplNExp ) {
                    // Close the ongoing template, either complete or not.
                    // Send it for processing.
                    tplMsgList.add( new DOMessage( 7, 
                        currentTemplate, false, 0 ) );
                    // The set can hold fewer files than expected when exposures were skipped or
                    // duplicates dropped. For example, NEXP 3 closed after exposures 1 and 3 holds
                    // 2 files.
                    if ( currentTemplate.size() != currentTplNExp ) {
                        logger.error( logName + " - closing template [TPL.START: " + 
                            currentTplStart + "] with " + currentTemplate.size() + 
                            " exposure" + (currentTemplate.size() != 1 ? "s" : "") + 
                            " (expected " + currentTplNExp + ")." );
                    } else {
                        logger.info( logName + " - closing template [TPL.START: " + 
                            currentTplStart + "] with " + currentTplNExp + " exposure" +
                            (currentTplNExp != 1 ? "s" : "") + "." );
                    }
                }
            }
        }
        // Template messages go after all frame messages of this batch, which stay in the list. A
        // template still open at the end of the batch carries over in the fields to later batches.
        messageList.addAll( tplMsgList );
    }
}
