package org.renvivel.archivereplicator;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

/**
 *  
 * Raw file transfer message. Specialized implementation of {@link Message}
 * providing all necessary features needed to manage transfers of raw files.
 * 
 */
public class ARMessage extends Message implements StatsProvider {
    
    /** Logger */
    static final Logger logger = Logger.getLogger(ARMessage.class);

    /** Associated transfer request */
    private final TransferRequest transReq_;
    
    /** Creation time in milliseconds */
    private final long creationTime_;
    
    /** Constructor 
     *
     * @param transReq associated transfer request
     * @throws IllegalArgumentException if transReq is null
     */
    ARMessage(TransferRequest transReq) {     
        // Message type 6 is passed straight to Message; the two-argument constructor is the one
        // for any other type.
        super(MSG_USER);
        
        // The message holds the request for its whole life and every getter dereferences it, so a
        // null request is refused here rather than failing later.
        if (transReq == null) {
            final String message = "No transaction request was provided";
            logger.error(message);
            
            throw new IllegalArgumentException(message);
        }

        transReq_ = transReq;
        
        // Taken when the message is built, not when the request was created; getStartTime reports
        // this value to the statistics.
        creationTime_ = System.currentTimeMillis();
    }
    
    /** Constructor
     * 
     * Builds a message of the given type.
     * 
     * @param msgType message type
     * @param transReq associated transfer request
     * @throws IllegalArgumentException if transReq is null
     */
    ARMessage(int msgType, TransferRequest transReq) {
        // Unlike the one-argument constructor, this path throws on a null request, so no message
        // of any type can be built without one.
        super(msgType);
        
        if (transReq == null) {
            final String message = "No transaction request was provided";
            logger.error(message);
            
            throw new IllegalArgumentException(message);
        }
        
        transReq_ = transReq;
        
        creationTime_ = System.currentTimeMillis();
    }
    
    /* (non-Javadoc)
     * @see org.renvivel.util.stream.Message#permitsFastForwarding()
     * A request may pass the tasks that do not take it; the shutdown of the single pass mode queues
     * behind the requests sent before it.
     */
    public boolean permitsFastForwarding() {
        return getMessageType() == MSG_USER;
    }

    /** Return a memory clone of the associated transfer request.
     *  
     * @return memory clone of the associated transfer request
     */
    public TransferRequest getTransferRequest() {
        // Callers get a clone, so changes they make to the returned request do not reach this
        // message; setPriority is the only way to change the held request.
        return(transReq_.clone());
    }
    
    /** Return the request id of the associated transfer request.
     *  
     * @return the request id of the associated transfer request
     */
    public String getRequestId() {
        return(transReq_.getRequestId());
    }
    
    /** Return the raw file name of the associated transfer request.
     *  
     * @return the raw file name of the associated transfer request
     */
    public String getRawFileName() {
        return(transReq_.getFileName());
    }

    /** Return the raw file id of the associated transfer request.
     *  
     * @return the raw file id of the associated transfer request
     */
    public String getRawFileId() {
        return(transReq_.getFileId());
    }
    
    /** Return the category of the associated transfer request.
     *  
     * @return the category of the associated transfer request
     */
    public String getTransReqCatg() {
        return(transReq_.getTransferCatg());
    }
    
    /** Return the transfer user parameter of the associated transfer request
     *  
     * @return the transfer user parameter of the associated transfer request
     */
    public String getTransferUser() {
        return(transReq_.getUser());
    }
    
    /** Return the transfer destination directory of the associated transfer request
     *  
     * @return the transfer destination directory of the associated transfer request
     */
    public String getTransferDestDir() {
        return(transReq_.getDestDir());
    }
    
    /** Get the current priority of the message
     * 
     * @return the current priority of the message
     */
    public Integer getPriority() {
        // A request with no priority reads as 0 here, but the comparator treats a missing priority
        // as equal to any other priority.
        Integer trPriority = transReq_.getTransferPriority();
        if (trPriority == null) {
            Integer DEFAULT_PRIORITY = 0; 
            trPriority = DEFAULT_PRIORITY;
        }
        return(trPriority);
    }
    
    
    /** Set a new  priority to the message
     * 
     * @param priority the new priority
     */
    public void setPriority(Integer priority) {
        // Writes through to the held request, so the comparator sees the new priority when the
        // list is sorted again.
        transReq_.setTransferPriority(priority);
        return;
    }

    /** Query for package transfer requests 
     * 
     * @return true if the transfer request is a package, else false
     */
    public Boolean hasPackageTransfertRequest() {
        Boolean isPackage = new Boolean(false);
        
        String transferCatg = transReq_.getTransferCatg();
        if (transferCatg != null) {
            // Matching ignores case, so "MultiFile" also counts as a package; a null category is
            // never a package.
            isPackage = transferCatg.equalsIgnoreCase("multifile");
        }
        return(isPackage);        
    }
    
    /** Query for too transfer requests 
     * 
     * @return true if the transfer request is a too request, else false
     */
    public Boolean hasTooTransferRequest() {
        Boolean isTooRequest = new Boolean(false);
        
        String transferCatg = transReq_.getTransferCatg();
        if (transferCatg != null) {
            // A null category is never a to-do request; "TOO" and "too" both match.
            isTooRequest = transferCatg.equalsIgnoreCase("too");
        }
        return(isTooRequest);        
    }
    
    /* (non-Javadoc)
     * @see org.renvivel.util.misc.StatsProvider#canProvideStats()
     */
    public boolean canProvideStats() {
        // Package requests are left out of the statistics; every other message counts as one file
        // of getSize bytes.
        return(! hasPackageTransfertRequest());
    }

    /* (non-Javadoc)
     * @see org.renvivel.util.misc.StatsProvider#getNumElements()
     */
    public int getNumElements() {
        /** Number of raw files */
        final int NB_RAW_FILE = 1;
        // Each message stands for exactly one raw file.
        return(NB_RAW_FILE);
    }

    /* (non-Javadoc)
     * @see org.renvivel.util.misc.StatsProvider#getSize()
     */
    public long getSize() {
        long size = 0;
        // A request with no size counts as 0 bytes, so it adds nothing to the volume statistics.
        if (transReq_.getSize() != null) {
            size = transReq_.getSize().longValue();
        }
        return(size);
    }

    /* (non-Javadoc)
     * @see org.renvivel.util.misc.StatsProvider#getStartTime()
     */
    public long getStartTime() {
        return(creationTime_);
    }
   
}
