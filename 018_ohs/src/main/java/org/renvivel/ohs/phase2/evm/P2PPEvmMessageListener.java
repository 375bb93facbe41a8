package org.renvivel.ohs.phase2.evm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * EVM message Listener implementation for P2PP use.
 *
 */

    class P2PPEvmMessageListener implements EVMMessageListener {
	/**
	 * Message superclass.  This is an interface so that clients need not
	 * be concerned with the message implementation.
	 */
	public interface Message { public String toString(); }

        /**
         * Informative message.
         */
        public static class InfoMessage implements Message {
            private String msg_;
            protected InfoMessage(String msg) { msg_ = msg; }
            public String toString() { return msg_; }
        }

        /**
         * Warning message.
         */
        public static class WarningMessage implements Message {
            private String msg_;
            protected WarningMessage(String msg) { msg_ = msg; }
            public String toString() { return msg_; }
        }

        /**
         * Error message.
         */
        public static class ErrorMessage implements Message {
            private String msg_;
            protected ErrorMessage(String msg) { msg_ = msg; }
            public String toString() { return msg_; }
        }


	// The following store P2PPEvmMessageListener.Message objects.

	private Vector allMessages_ = new Vector();
	/**
	 * Header and footer buffers stay null until the first header or footer message arrives, which
	 * is how getHeader and getFooter tell "none received" apart.
	 */
	private Vector headers_ = null;
	private Vector footers_ = null;


	/**
	 * Informative message handler.  Stores these in a buffer.
	 * @param msg message from EVM
	 */
	public void infoMessage(String msg) {
	    // Every stored message carries its own trailing newline, so the getters join them with no
	    // separator.
	    allMessages_.addElement(new InfoMessage(msg + "\n"));
	}

	/**
	 * Warning message handler.  Stores these in a buffer.
	 * @param msg message from EVM
	 */
	public void warningMessage(String msg) {
	    // The "warning: " prefix is stored in the message itself, so both getWarnings and
	    // getAllMessages return it.
	    allMessages_.addElement(new WarningMessage("warning: " + msg + "\n"));
	}

	/**
	 * Header message handler.  Stores these in the header buffer.
	 * @param msg message from EVM
	 */
	public void headerMessage(String msg) {
	    if (headers_ == null) headers_ = new Vector();
	    headers_.addElement(new InfoMessage(msg + "\n"));
	}

	/**
	 * Footer message handler.  Stores these in the footer buffer.
	 * @param msg message from EVM
	 */
	public void footerMessage(String msg) {
	    if (footers_ == null) footers_ = new Vector();
	    footers_.addElement(new InfoMessage(msg + "\n"));
	}
	/**
	 * Error message handler.  Stores these in a buffer.
	 * @param msg message from EVM
	 */
	public void errorMessage(String msg) {
	    allMessages_.addElement(new ErrorMessage("error: " + msg + "\n"));
	}

	/**
	 * Clears all EVM errors from the EVM messages.
	 */
	public void errorsWereCleared() {
	    // A new vector is built instead of removing in place, so the remaining info and warning
	    // messages keep their arrival order.
	    Vector nonErrorMessages = new Vector();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		if (!( msg instanceof ErrorMessage )) {
		    nonErrorMessages.addElement(msg);
		}
	    }

	    // The reference is replaced, not mutated, so an enumeration taken before this call keeps
	    // walking the old contents.
	    allMessages_ = nonErrorMessages;
	}


	/**
	 * Clear all EVM Warnings from the EVM messages.
	 */
	public void warningsWereCleared() {
	    Vector nonWarningMessages = new Vector();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		if (!( msg instanceof WarningMessage )) {
		    nonWarningMessages.addElement(msg);
		}
	    }

	    allMessages_ = nonWarningMessages;
	}


	/**
	 * Return a formatted string of all plain "info" type messages.
	 * @return formatted string of info messages
	 */
	public String getMessages() {
	    StringBuffer msgs = new StringBuffer();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		// Header and footer entries are also InfoMessage objects, but they live in their own
		// vectors and never appear here.
		if (msg instanceof InfoMessage) {
		    msgs.append(msg.toString());
		}
	    }
	    return msgs.toString();
	}

	public String getWarnings() {
	    StringBuffer msgs = new StringBuffer();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		if (msg instanceof WarningMessage) {
		    msgs.append(msg.toString());
		}
	    }
	    return msgs.toString();
	}

	public String getErrors() {
	    StringBuffer msgs = new StringBuffer();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		if (msg instanceof ErrorMessage) {
		    msgs.append(msg.toString());
		}
	    }
	    return msgs.toString();
	}

	/**
	 * Returns null if no header was ever received. It never returns an empty string, because each
	 * stored header has at least its newline.
	 */
	public String getHeader() {
	    if (headers_ != null) {
		StringBuffer msgs = new StringBuffer();
		Enumeration emsgs = headers_.elements();
		while (emsgs.hasMoreElements()) {
		    Message msg = (Message)emsgs.nextElement();
		    msgs.append(msg.toString());
		}
		return msgs.toString();
	    }
	    return null;
	}

	public String getFooter() {
	    if (footers_ != null) {
		StringBuffer msgs = new StringBuffer();
		Enumeration emsgs = footers_.elements();
		while (emsgs.hasMoreElements()) {
		    Message msg = (Message)emsgs.nextElement();
		    msgs.append(msg.toString());
		}
		return msgs.toString();
	    }
	    return null;
	}

	/**
	 * Info, warning and error messages in arrival order, with their prefixes; headers and footers
	 * are not included.
	 */
	public String getAllMessages() {
	    StringBuffer msgs = new StringBuffer();
	    Enumeration emsgs = allMessages_.elements();
	    while (emsgs.hasMoreElements()) {
		Message msg = (Message)emsgs.nextElement();
		msgs.append(msg.toString());
	    }
	    return msgs.toString();
	}

    }
