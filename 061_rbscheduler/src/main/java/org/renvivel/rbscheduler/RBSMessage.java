package org.renvivel.rbscheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

/**
RBSMessage has reduction blocks and associated jobs as contents.

See also {@link JobMessage}.
*/

public class RBSMessage extends Message implements StatsProvider {
    
    /** Logger for this class. */
    static final Logger logger = Logger.getLogger(RBSMessage.class);
    
    /** The $name, for use in log messages. */
    private static final String classLogName = "RBSMessage";
        
    /** RBSMessage type - reduction block (only). */
    static final int REDUCTION_BLOCK = 6;
    
    /**
    Constant holding the next available value for a message type code.
    This should be used by any subclass to avoid overlap in the types
    of messages an SMS can handle.
    */
    static final int MSG_NEXT_TYPE = REDUCTION_BLOCK + 1;
    
    /** Message creation time in milliseconds. */
    private final long creationTime = System.currentTimeMillis();
    
    /** The contents of the message. */
    private final ReductionBlock reductionBlock;

    /**
    RBJobs contains a list for each of the five job stages (0 to 4).
    Each list contains the jobs in use for that stage.
    */    
    private final List<LinkedList<JobMessage>> rbJobs;

    /** Job stage indicating the progress of the <code>reductionBlock</code>. */
    private int currentJobStage;
    
   
    /**
    Initialise this <code>RBSMessage</code> with the specified 
    <code>ReductionBlock</code> object.
    <p>
    Construct the rbJobs list to be unmodifiable even through the inner lists 
    are modifiable.

    @param reductionBlock the reduction block carried by this message.
    @throws NullPointerException if <code>reductionBlock</code> is 
            <code>null</code>.
    */
    RBSMessage(ReductionBlock reductionBlock)
    throws NullPointerException {
    
        super(REDUCTION_BLOCK);
    
        // Each of the five stage lists is created up front, so getJobMessages() never returns null
        // for a valid stage.
        ArrayList<LinkedList<JobMessage>> listOfLists = 
                                        new ArrayList<LinkedList<JobMessage>>();
            
        // Valid job stages are 0 through 4. Every stage check in this class uses the bounds 0 and
        // 4, so changing the count means updating all of them.
        for (int jobStage = 0; jobStage < 5; jobStage++) {
            listOfLists.add(new LinkedList<JobMessage>());
        }
            
        // Only the outer list is wrapped. Stage lists cannot be added or removed, but the
        // LinkedLists inside can still be changed.
        rbJobs = Collections.unmodifiableList(listOfLists);
            
        currentJobStage = 0;
            
        logger.trace(classLogName + "::" + classLogName + "()");            
            
        // The job lists are built before the null check. Reaching the throw therefore costs only
        // that setup and leaves no partially valid message.
        if (reductionBlock == null) {                
        
        logger.fatal(classLogName + "::" + classLogName + "() - " +
                     "reductionBlock must not be null.");
        
        throw new NullPointerException(classLogName + "::" + classLogName + "() - " +
                                       "reductionBlock must not be null.");
        }
        
        this.reductionBlock = reductionBlock;
    }
    
    
  
    /**
    getMessageTypeString() identifies the message type as a string.

    @return a <code>String</code> indicating the message type.
    */
    @Override
    public String getMessageTypeString() {
    
        logger.trace(classLogName + "::getMessageTypeString()");
                    
        String messageTypeString = null;
    
        // Get the message type ...
        int messageType = getMessageType();
    
        // Identify the type ...
        if (messageType < REDUCTION_BLOCK) {
            
            messageTypeString = super.getMessageTypeString();
        } 
        else {
          
            switch (messageType) {
                            
                case REDUCTION_BLOCK:
                            
                    messageTypeString = "REDUCTION BLOCK";
                    break;
                                            
                default:
                            
                    messageTypeString = "UNKNOWN (" + messageType + ")";
            }
        }
            
        return messageTypeString;
    }

    
    /**
    permitsFastForwarding() returns <code>true</code>.

    @return <code>true</code>
    */
    public boolean permitsFastForwarding() {
        
        logger.trace(classLogName + "::permitsFastForwarding()");
    
        logger.debug(classLogName + "::permitsFastForwarding() - " +
                     "message permits fast forwarding.");
    
        return true;
    }

    
    /**
    getMessageIDString() returns a string describing this 
    <code>RBSMessage</code>.

    @return a <code>String</code> describing the ID of this <code>RBSMessage</code>.
    */
    String getMessageIDString() {
        
        logger.trace(classLogName + "::getMessageIDString()");
    
        String messageIDString = null;
    
        switch (getMessageType()) {
            
            case REDUCTION_BLOCK:

                // This assumes the type is REDUCTION_BLOCK, for which the constructor guarantees
                // reductionBlock is not null.
                messageIDString =  "reduction block [" + reductionBlock.getRBName() + "]";
                break;

            default:
        
            messageIDString = "UNKNOWN (" + getMessageTypeString() + ")";
        }
    
        return messageIDString;
    }

    
    /**
    getReductionBlock() returns the Reduction Block associated with 
    this <code>RBSMessage</code>.

    @return the Reduction Block in the message.
    */
    ReductionBlock getReductionBlock() {
        
        logger.trace(classLogName + "::getReductionBlock()");
        
        return reductionBlock;
    }
    
    
    /**
    getRBState() returns the state of the reduction block in this message.

    @return the reduction block state.
    */
    int getRBState() {
        
        logger.trace(classLogName + "::getRBState()");
        
        return reductionBlock.getRBState();
    }

    
    /**
    getJobMessages(...) returns the list of <code>JobMessages</code> of the 
    requested <code>jobStage</code>.

    <p>The returned list is the modifiable list held by this message, not
    a copy.</p>
    
    @param jobStage the jobStage count required.    
    @return a list of jobs for the job stage, possibly empty.
    @throws IllegalArgumentException if <code>jobStage</code> is invalid.
    */
    List<JobMessage> getJobMessages(int jobStage)
    throws IllegalArgumentException {
        
        logger.trace(classLogName + "::getJobMessages()");        
    
        if (jobStage < 0 || jobStage > 4) {
    
            String errorText = classLogName + "::getJobMessages() - jobStage " +
                               "[" + JobMessage.getJobStageString(jobStage) + "] not recognised.";

            logger.fatal(errorText);
    
            throw new IllegalArgumentException(errorText);
        }
    
        // The live list is returned, so callers' changes affect this message directly.
        return rbJobs.get(jobStage);
    }
    

    /**
    addJobMessage(...) adds a <code>JobMessage</code> of the requested 
    <code>jobStage</code>.
    
    @param jobMessage the JobMessage to be added.
    @param jobStage the jobStage count required.    
    @throws IllegalArgumentException if <code>jobStage</code> is invalid.
    */
    void addJobMessage(JobMessage jobMessage, int jobStage)
    throws IllegalArgumentException {
        
        logger.trace(classLogName + "::addJobMessage()");

        if (jobStage < 0 || jobStage > 4) {
            
            String errorText = classLogName + "::addJobMessage() - jobStage " +
                               "[" + JobMessage.getJobStageString(jobStage) + "] not recognised.";
            
            logger.fatal(errorText);
            
            throw new IllegalArgumentException(errorText);
        }
        
        // Entries are neither checked for null nor de-duplicated. The same JobMessage added twice
        // appears twice.
        rbJobs.get(jobStage).add(jobMessage);
    }
    

    /**
    addJobMessages(...) adds a <code>List</code> of a requested 
    <code>jobStage</code>.

    @param jobMessages the <code>List</code> to be added.
    @param jobStage the stage of the jobMessages.
    @throws IllegalArgumentException if <code>jobStage</code> is invalid.
    */
    void addJobMessages(List<JobMessage> jobMessages, int jobStage) 
    throws IllegalArgumentException {
        
        logger.trace(classLogName + "::addJobMessages()");

        if (jobStage < 0 || jobStage > 4) {
            
            String errorText = classLogName + "::addJobMessages() - jobStage " +
                               "[" + JobMessage.getJobStageString(jobStage) + "] not recognised.";            
            logger.fatal(errorText);
            
            throw new IllegalArgumentException(errorText);
        }
        
        // A null jobMessages list throws NullPointerException from addAll once the stage check has
        // passed.
        rbJobs.get(jobStage).addAll(jobMessages);
    }
    
    
    /**
    getCurrentJobStage() returns the current job stage in this 
    <code>RBSMessage</code>.

    @return an <code>int</code> indicating the current job stage.
    */
    int getCurrentJobStage() {
        
        logger.trace(classLogName + "::getCurrentJobStage()");

        return currentJobStage;
    }
    
    
    /**
    setCurrentJobStage(...) sets the current job stage for this 
    <code>RBSMessage</code>.

    @param jobStage an <code>int</code> indicating the current job stage.
    @throws IllegalArgumentException if <code>jobStage</code> is invalid.
    */
    void setCurrentJobStage(int jobStage)
    throws IllegalArgumentException {
        
        logger.trace(classLogName + "::setCurrentJobStage()");
    
        if (jobStage < 0 || jobStage > 4) {
    
            String errorText = classLogName + "::setCurrentJobStage() - jobStage " +
                               "[" + JobMessage.getJobStageString(jobStage) + "] not recognised.";
    
            logger.fatal(errorText);
    
            throw new IllegalArgumentException(errorText);
        }
    
        // The stage may stay the same or move forward, but never go back. For example, moving from
        // 2 to 2 or to 4 is allowed, while moving from 3 to 1 throws.
        if (jobStage < currentJobStage) {

        String errorText = classLogName + "::setCurrentJobStage() - jobStage " +
                           "[" + JobMessage.getJobStageString(jobStage) + "] " +
                           "must not precede the current job stage " +
                           "[" + JobMessage.getJobStageString(currentJobStage) + "].";

        logger.fatal(errorText);

        throw new IllegalArgumentException(errorText);
        }
        
        currentJobStage = jobStage;
    }
    
    
    /**
    Indicates that this message is capable of providing statistics regarding
    the time taken to pass through modules within a stream.
    @return <code>true</code>
    */
    public boolean canProvideStats() {
        
        logger.trace(classLogName + "::canProvideStats()");
        return true;
    }

    
    /**
    Provides the start time, in 'milliseconds since the epoch', of the
    creation of the RBSMessage. 
    @return the start time.
    */
    public long getStartTime() {
        
        logger.trace(classLogName + "::getStartTime()");
        // The time is fixed when the message is constructed, so statistics measure from creation
        // rather than from entry into any module.
        return creationTime;
    }
    

    /**
    Provides the size of the message, in bytes. In this case a dummy
    value is returned.
    @return -1
    */
    public long getSize() {
        
        logger.trace(classLogName + "::getSize()");
        // -1 means the size is not measured. Consumers must not treat it as a real byte count.
        return -1L;
    }
    

    /**
    Provides the number of elements of the message. In this case a dummy
    value is returned.
    @return -1
    */
    public int getNumElements() {
        
        logger.trace(classLogName + "::getNumElements()");
        return -1;
    }
}
