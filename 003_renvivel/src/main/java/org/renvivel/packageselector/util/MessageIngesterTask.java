package org.renvivel.packageselector.util;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.replicationagent.RAConfiguration;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * Source task that feeds the messages set through setMessages into the stream once, then closes.
 */
public class MessageIngesterTask extends ProcessingTask {
	
	static final Logger logger = Logger.getLogger(MessageIngesterTask.class);

	private static final String classLogName = "MessageIngesterTask";
	/**
	 * Static, so it is shared by all instances and must be set before process runs; otherwise the
	 * iteration throws.
	 */
	private static List<PSMessage> d_messages;

	/**
	 * Creates an instance of this MessageIngesterTask.
	 * The configuration argument is ignored.
	 * 
	 * @param config an RAConfiguration instance.
	 */
	public MessageIngesterTask(RAConfiguration config)throws NullPointerException   
	{
		super("MessageIngesterTask", 1, 1);

	        String methodLogName = classLogName + "::PollingTask(NTSConfiguration)";
	        logger.trace(methodLogName);

	}
	
    @Override
    protected boolean canProcessMessage(Message message)
    {
        String methodLogName = classLogName + "::canProcessMessage()";
        logger.trace(methodLogName);
        // Always false, since this task only emits messages.
        boolean retStatus = false;
        
        /* This task never processes incoming messages.
         */ 
        if(false == retStatus)
        {
            logger.debug(methodLogName + " - cannot process message [" + message.getMessageTypeString() + "].");
        }
        
        return retStatus;
    }
	
	/**
	 * Method that adds each message stored in an internal list to the message list,
	 * followed by a terminating message, and then closes the task.
	 * @param msgList List<Message> msgList
	 */
    protected void process(List<Message> msgList)
    {
	    String methodLogName = classLogName + "::process()";
        logger.trace(methodLogName);
        
        Iterator<PSMessage> iter;
        PSMessage currentMessage;
        
        iter = d_messages.iterator();
        while (iter.hasNext()) {
            currentMessage = iter.next();
            // Return value is unused.
            currentMessage.getReplicationRequest();
            msgList.add(currentMessage);
        }
        
        /*
         * After all stored messages, add the terminating message.
         */
        msgList.add(new Message(Message.MSG_SHUTDOWN));
        
        // Close the task
        close();
	}

    public static void setMessages(List<PSMessage> messages) {
        d_messages = messages;
    }
}
