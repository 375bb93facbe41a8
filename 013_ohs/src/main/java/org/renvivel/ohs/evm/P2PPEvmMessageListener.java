package org.renvivel.ohs.evm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A message container. Messages can be of three categories, infos, warnings, 
 * and errors.
 */
class P2PPEvmMessageListener implements EVMMessageListener {
    // Vector of all messages
    private Vector allMessages_ = new Vector();
    
    // List of headers. Usually there should only be one, but
    // we will permit multiples.
    private Vector headers_ = null;
    
    // List of footers. Usually there should only be one
    private Vector footers_ = null;

 
    // interface Message
    static public interface Message {
                /**
                 * Convert the message to a string for printing.
                 *
                 * @return The message string.
                 */
                public String toString();
    }

    // class InfoMessage
    static public class InfoMessage implements Message {

        private String msg_;

        protected InfoMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }
    }

    // class WarningMessage
    static public class WarningMessage implements Message {

        private String msg_;

        protected WarningMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }
    }

    // class ErrorMessage
    static public class ErrorMessage implements Message {

        private String msg_;

        protected ErrorMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }
    }


    /**
     * Notification of an information message coming from the virtual machine.
     *
     * @param msg The message.
     */
    public void infoMessage(String msg) {
        // Every stored message ends in a newline, so the concatenating getters yield one message
        // per line.
        allMessages_.addElement(new InfoMessage(msg + "\n"));
    }


    /**
     * Notification of a warning message coming from the virtual machine.
     *
     * @param msg The message
     */
    public void warningMessage(String msg) {
        // Warnings and errors get a prefix. For example, errorMessage("bad") stores "error:
        // bad\n".
        allMessages_.addElement(new WarningMessage("warning: " + msg + "\n"));
    }


    /**
     * Notification of an error message coming from the virtual machine.
     *
     * @param msg The message.
     */
    public void errorMessage(String msg) {
        allMessages_.addElement(new ErrorMessage("error: " + msg + "\n"));
    }

    /**
     * Notification of a header message coming from the virtual machine.
     *
     * @param msg The message.
     */
    public void headerMessage(String msg) {
        // The list is created lazily so that getHeader can tell "no header sent" (null) apart from
        // an empty header.
        if (headers_ == null) {
            headers_ = new Vector();
        }
        // Headers and footers are stored as InfoMessage but in their own lists, so getMessages and
        // getAllMessages never include them.
        headers_.addElement(new InfoMessage(msg + "\n"));
    }

    /**
     * Notification of a footer message coming from the virtual machine.
     *
     * @param msg The message.
     */
    public void footerMessage(String msg) {
        if (footers_ == null) {
            footers_ = new Vector();
        }
        footers_.addElement(new InfoMessage(msg + "\n"));
        

    }


    /**
     * Notification that the errors have been purged.
     */
    public void errorsWereCleared() {
        // The list is rebuilt rather than edited in place. This keeps the order of the remaining
        // messages and leaves warnings and infos intact.
        Vector msgs = new Vector();

        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            if (!(m instanceof ErrorMessage)) {
                msgs.addElement(m);
            }
        }

        allMessages_ = msgs;
    }


    /**
     * Notification that the warnings have been purged.
     */
    public void warningsWereCleared() {
        // Removes only warnings, keeping the order of the rest.
        Vector msgs = new Vector();

        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            if (!(m instanceof WarningMessage)) {
                msgs.addElement(m);
            }
        }

        allMessages_ = msgs;
    }


    /**
     * Get all the infomessages.
     *
     * @return All the information messages of this container
     */
    public String getMessages() {
        StringBuffer msgs = new StringBuffer();

        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            // The three message classes are unrelated, so each message is counted in exactly one
            // category.
            if (m instanceof InfoMessage) {
                msgs.append(m.toString());
            }
        }

        return msgs.toString();
    }


    /**
     * Get all the warnings.
     *
     * @return All the warnings of this container
     */
    public String getWarnings() {
        StringBuffer msgs = new StringBuffer();

        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            if (m instanceof WarningMessage) {
                msgs.append(m.toString());
            }
        }

        return msgs.toString();
    }


    /**
     * Get all the errors.
     *
     * @return All the error messages of this container
     */
    public String getErrors() {
        StringBuffer msgs = new StringBuffer();

        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            if (m instanceof ErrorMessage) {
                msgs.append(m.toString());
            }
        }

        return msgs.toString();
    }

    /**
     * Get the header message.
     *
     * @return The header message of this container or null if not included
     */
    public String getHeader() {
        // Null when headerMessage was never called. Several headers are joined in arrival order.
        String rc = null;
        if (headers_ != null) {
            StringBuffer msgs = new StringBuffer();

            for (Enumeration e = headers_.elements(); e.hasMoreElements(); ) {
                Message m = (Message) e.nextElement();
                
                msgs.append(m.toString());
                
            }
            rc = msgs.toString();
        }
        return rc;
    }

    /**
     * Get the footer message.
     *
     * @return The footer message of this container or null if not included
     */
    public String getFooter() {
        // Null when footerMessage was never called. Several footers are joined in arrival order.
        String rc = null;
        if (footers_ != null) {
            StringBuffer msgs = new StringBuffer();

            for (Enumeration e = footers_.elements(); e.hasMoreElements(); ) {
                Message m = (Message) e.nextElement();
            
                msgs.append(m.toString());
            }
            rc = msgs.toString();
        }
        return rc;
    }

    /**
     * Get all messages.
     *
     * @return All messages of this container.
     */
    public String getAllMessages() {
        // Keeps the interleaved arrival order across all categories, unlike the per-category
        // getters.
        StringBuffer msgs = new StringBuffer();
        for (Enumeration e = allMessages_.elements(); e.hasMoreElements(); ) {
            Message m = (Message) e.nextElement();
            
            msgs.append(m.toString());
            
        }
        return msgs.toString();
    }
  
}
