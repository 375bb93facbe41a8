/*
 * Collects what the script engine reports during one call. Info, warning and error messages go
 * into one ordered list as typed wrappers; warnings get the prefix "warning: ", errors get "error:
 * ", and each message ends with a newline. Headers and footers go into separate lists that are
 * created on first use. The getters filter the main list by wrapper type and join the texts.
 * getHeader and getFooter return null when nothing arrived, so callers can skip appending. The
 * clearing callbacks rebuild the list without the cleared type.
 */
package org.renvivel.ohs.phase2.evm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The EVMMessageListener interface is implemented in order to provide methods
 * for custom processing of events sent by an EVM engine
 */
class P2PPEvmMessageListener implements EVMMessageListener {

    /**
     * The three wrapper classes hold text the same way. Only their type differs, and getters and
     * clearing callbacks use instanceof on it to filter.
     */
    public static class InfoMessage implements Message {
        protected InfoMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }

        private String msg_;
    }

    public static class WarningMessage implements Message {
        protected WarningMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }

        private String msg_;
    }

    public static class ErrorMessage implements Message {
        protected ErrorMessage(String msg) {
            msg_ = msg;
        }

        public String toString() {
            return msg_;
        }

        private String msg_;
    }

    public interface Message {
        public String toString();
    }

    
    public void infoMessage(String message) {
        // Info text is stored without a prefix, so getMessages returns it as sent plus a newline.
        allMessages_.addElement(new P2PPEvmMessageListener.InfoMessage(message + '\n'));
    }

    
    public void warningMessage(String message) {
        allMessages_.addElement(new P2PPEvmMessageListener.WarningMessage("warning: " + message + '\n'));
    }

    
    public void errorMessage(String message) {
        allMessages_.addElement(new P2PPEvmMessageListener.ErrorMessage("error: " + message + '\n'));
    }

    
    public void headerMessage(String message) {
        // The vector is created on the first header, so getHeader can tell "none received" (null)
        // from received text.
        if (headers_ == null)
            headers_ = new Vector();
        InfoMessage msg = new P2PPEvmMessageListener.InfoMessage(message + '\n');
        headers_.addElement(msg);
    }

    
    public void footerMessage(String message) {
        if (footers_ == null)
            footers_ = new Vector();
        InfoMessage msg = new P2PPEvmMessageListener.InfoMessage(message + '\n');
        footers_.addElement(msg);
    }

    
    /**
     * Builds a new vector instead of removing in place, so the enumeration never runs over a list
     * that is changing. Info and warning messages keep their order.
     */
    public void errorsWereCleared() {
        Vector allMsgs = new Vector();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            if (!(msg instanceof ErrorMessage))
                allMsgs.addElement(msg);
        }
        allMessages_ = allMsgs;
    }

    
    public void warningsWereCleared() {
        Vector allMsgs = new Vector();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            if (!(msg instanceof WarningMessage))
                allMsgs.addElement(msg);
        }
        allMessages_ = allMsgs;
    }

    /**
     * Compress messages received so far into a single string
     */
    public String getMessages() {
        // Picks only InfoMessage entries. For info "a" then warning "b", this returns "a\n", while
        // getAllMessages returns "a\nwarning: b\n".
        StringBuffer result = new StringBuffer();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            if (msg instanceof InfoMessage)
                result.append(msg.toString());
        }
        return result.toString();
    }

    
    public String getWarnings() {
        StringBuffer result = new StringBuffer();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            if (msg instanceof WarningMessage)
                result.append(msg.toString());
        }
        return result.toString();
    }

    
    public String getErrors() {
        StringBuffer result = new StringBuffer();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            if (msg instanceof ErrorMessage)
                result.append(msg.toString());
        }
        return result.toString();
    }

    /**
     * Returns null rather than an empty string when no header arrived; the verify methods rely on
     * this to skip appending.
     */
    public String getHeader() {
        if (headers_ != null) {
            StringBuffer result = new StringBuffer();
            Enumeration msgEnum = headers_.elements();
            while (msgEnum.hasMoreElements()) {
                Message msg = (Message) msgEnum.nextElement();
                result.append(msg.toString());
            }
            return result.toString();
        } else
            return null;
    }

    public String getFooter() {
        if (footers_ != null) {
            StringBuffer result = new StringBuffer();
            Enumeration msgEnum = footers_.elements();
            while (msgEnum.hasMoreElements()) {
                Message msg = (Message) msgEnum.nextElement();
                result.append(msg.toString());
            }
            return result.toString();
        } else
            return null;
    }

    /**
     * Joins all three kinds in arrival order, prefixes included; headers and footers are not part
     * of it.
     */
    public String getAllMessages() {
        StringBuffer result = new StringBuffer();
        Enumeration msgEnum = allMessages_.elements();
        while (msgEnum.hasMoreElements()) {
            Message msg = (Message) msgEnum.nextElement();
            result.append(msg.toString());
        }
        return result.toString();
    }

    private Vector allMessages_;

    private Vector headers_;

    private Vector footers_;

    private final void initFields() {
        // Only the main list starts empty; headers and footers stay null until the first one
        // arrives.
        allMessages_ = new Vector();
        headers_ = null;
        footers_ = null;
    }

    P2PPEvmMessageListener() {
        initFields();
    }
}
