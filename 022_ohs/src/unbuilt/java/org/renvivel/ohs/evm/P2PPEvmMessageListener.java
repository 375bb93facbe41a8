/*
 * Collects the messages the engine reports during one verification and turns them into text. Info,
 * warning and error callbacks are stored in one Vector in arrival order as typed Message objects.
 * Each message ends in a newline, and warnings are prefixed "warning: " and errors "error: ".
 * Header and footer lines go into separate lists that are created on first use. The getters either
 * filter the main list by type or join everything, and the two clear callbacks rebuild the list
 * without one type.
 */
package org.renvivel.ohs.evm;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Collects the messages sent by the EVM.
 *
 */
class P2PPEvmMessageListener implements EVMMessageListener
{
  /**
   * The three classes below differ only by type; the getters and clear methods test that type with
   * instanceof, while the text itself is returned unchanged.
   */
  public interface Message {
    public String toString();
  }
  public static class InfoMessage implements Message {
    private String msg_;
    protected InfoMessage(String msg)
      {
        msg_ = msg;
      }
    public String toString()
      {
        return msg_;
      }
  }
  public static class WarningMessage implements Message {
    private String msg_;
    protected WarningMessage(String msg)
      {
        msg_ = msg;
      }
    public String toString()
      {
        return msg_;
      }
  }
  public static class ErrorMessage implements Message {
    private String msg_;
    protected ErrorMessage(String msg)
      {
        msg_ = msg;
      }
    public String toString()
      {
        return msg_;
      }
  }

  /**
   * Holds every info, warning and error message in arrival order; headers and footers are never
   * placed here.
   */
  private Vector allMessages_;
  /**
   * These two lists stay null until the first header or footer arrives, which lets getHeader and
   * getFooter tell none sent (null) from content received.
   */
  private Vector headers_;
  private Vector footers_;


  P2PPEvmMessageListener()
    {
      allMessages_ = new Vector();
    }


  public void infoMessage(String msg)
    {
      // The added newline makes concatenated messages come out one per line.
      allMessages_.addElement(new InfoMessage(new StringBuffer().
                          append(msg).
                          append("\n").
                          toString()));
    }

  public void warningMessage(String msg)
    {
      allMessages_.addElement(new WarningMessage(new StringBuffer().
                               append("warning: ").
                               append(msg).
                               append("\n").
                               toString()));
    }

  public void errorMessage(String msg) 
    {
      allMessages_.addElement(new ErrorMessage(new StringBuffer().
                               append("error: ").
                               append(msg).
                               append("\n").
                               toString()));
    }

  
  public void headerMessage(String msg) {
    if (headers_ == null)
      headers_ = new Vector();

    // Header lines reuse InfoMessage only as a holder; they appear in getHeader, not in
    // getMessages.
    headers_.addElement(new InfoMessage(new StringBuffer().
                        append(msg).
                        append("\n").
                        toString()));
    }


  public void footerMessage(String msg) {
    if (footers_ == null)
      footers_ = new Vector();

    footers_.addElement(new InfoMessage(new StringBuffer().
                        append(msg).
                        append("\n").
                        toString()));
    }


  /**
   * Removes every error received so far by building a new list that keeps the other messages in
   * order; errors arriving later are collected again.
   */
  public void errorsWereCleared()
    {
      Vector newMessages = new Vector();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements()) {
        Message msg = (Message)en.nextElement();
        if (!(msg instanceof ErrorMessage))
          newMessages.addElement(msg);
      }

      allMessages_ = newMessages;

    }

  public void warningsWereCleared()
    {
      Vector newMessages = new Vector();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements()) {
        Message msg = (Message)en.nextElement();
        if (!(msg instanceof WarningMessage))
          newMessages.addElement(msg);
      }

      allMessages_ = newMessages;
    }

  /**
   * Returns only info lines, so a listener that received only errors gives an empty string here.
   */
  public String getMessages()
    {
      StringBuffer result = new StringBuffer();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements()) {
        Message msg = (Message)en.nextElement();
        if (msg instanceof InfoMessage)
          result.append(msg.toString());
      }
      return result.toString();
    }

  public String getWarnings()
    {
      StringBuffer result = new StringBuffer();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements()) {
        Message msg = (Message)en.nextElement();
        if (msg instanceof WarningMessage)
          result.append(msg.toString());
      }
      return result.toString();
    }

  public String getErrors()
    {
      StringBuffer result = new StringBuffer();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements()) {
        Message msg = (Message)en.nextElement();
        if (msg instanceof ErrorMessage)
          result.append(msg.toString());
      }
      return result.toString();
    }

  /**
   * Returns null, not an empty string, when headerMessage was never called.
   */
  public String getHeader()
    {
        String ret = null;
        if (headers_ != null) {
            StringBuffer result = new StringBuffer();
            Enumeration en = headers_.elements();
            while (en.hasMoreElements())
                result.append(((Message)en.nextElement()).toString());
            ret = result.toString();
        }
        return ret;
    }

  public String getFooter()
    {
        String ret = null;
        if (footers_ != null) {
            StringBuffer result = new StringBuffer();
            Enumeration en = footers_.elements();
            while (en.hasMoreElements())
                result.append(((Message)en.nextElement()).toString());
            ret = result.toString();
        }
        return ret;
    }
  
  /**
   * Joins all three types in arrival order: infoMessage("a") then errorMessage("b") gives
   * "a\nerror: b\n".
   */
  public String getAllMessages()
    {
      StringBuffer result = new StringBuffer();
      Enumeration en = allMessages_.elements();
      while (en.hasMoreElements())
        result.append(((Message)en.nextElement()).toString());
      return result.toString();
    }

}
