package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * <p>The message class, for passing information between different
 * streams. Each message has an integer message type, one of the
 * <code>MSG_&lt;TYPE&gt;</code> constants.</p>
 */
public class Message
{
    /**
     * Logger for this class
     */
    static final Logger logger = Logger.getLogger(Message.class);

    /**
     * Name of the class, used for logging.
     */
    private static final String classLogName = "Message";

    /**
     * Message type constant for a shutdown.
     */
    public static final int MSG_SHUTDOWN = 0;

    /**
     * Message type constant for the end of a message stream.
     */
    public static final int MSG_FINISH = 1;

    /**
     * Message type constant for standby.
     */
    public static final int MSG_STANDBY = 2;

    /**
     * Message type constant for continue.
     */
    public static final int MSG_CONTINUE = 3;

    /**
     * Message type constant for an error condition.
     */
    public static final int MSG_ERROR = 4;

    /**
     * Message type constant for a fatal error condition.
     */
    public static final int MSG_FATAL_ERROR = 5;

    /**
     * Message type constant for a user message.
     */
    public static final int MSG_USER = 6;

    /*
     * Private attributes
     * ``````````````````
     */

    private final int messageType;

    /**
     * Creates a message of the given type.
     */
    public Message(final int messageType) {
        final String methodLogName = classLogName + "::"  + classLogName + "()";
        logger.trace(methodLogName);

        // Any int is accepted, including values outside the MSG_ constants. getMessageTypeString
        // shows those as UNKNOWN.
        this.messageType = messageType;
    }

    /**
     * <p>Retrieves the type of this message, as the constant
     * <code>public static final int MSG_&lt;TYPE&gt; value</code> given to
     * the constructor.</p>
     */
    public final int getMessageType() {
        final String methodLogName = classLogName + "::getMessageType()";
        logger.trace(methodLogName);

        return messageType;
    }

    /**
     * <p>Returns a user-friendly representation of the message type.</p>
     */
    public String getMessageTypeString() {
        final String methodLogName = classLogName + "::getMessageTypeString()";
        logger.trace(methodLogName);

        final String result;
        // Each case uses one of the MSG_ constants, so a new constant needs its own case here or
        // it shows as UNKNOWN.
        switch (messageType) {
            case MSG_SHUTDOWN:
                result = "SHUTDOWN";
                break;
            case MSG_FINISH:
                result = "FINISH";
                break;
            case MSG_STANDBY:
                result = "STANDBY";
                break;
            case MSG_CONTINUE:
                result = "CONTINUE";
                break;
            case MSG_ERROR:
                result = "ERROR";
                break;
            case MSG_FATAL_ERROR:
                result = "FATAL ERROR";
                break;
            case MSG_USER:
                result = "USER";
                break;
            default:
                // The raw number is kept in the text. For example, type 9 shows as "UNKNOWN (9)".
                result = "UNKNOWN (" + messageType + ")";
                break;
        }

        return result;
    }

    /**
     * <p>If <code>true</code>, a processing stream should permit this
     * message to be fast forwarded through any accumulation points,
     * such as buffers or merging tasks. This implementation always
     * returns <code>false</code>.</p>
     */
    public boolean permitsFastForwarding() {
        final String methodLogName =
                classLogName + "::permitsFastForwarding()";
        logger.trace(methodLogName);

        logger.debug(methodLogName +
                     " - message does not permit fast forwarding.");

        // Subclasses may override this to return true, so that accumulation points let the message
        // jump ahead. The base message never does.
        return false;
    }
}
