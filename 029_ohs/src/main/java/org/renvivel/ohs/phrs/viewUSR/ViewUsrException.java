package org.renvivel.ohs.phrs.viewUSR;

/**
 * Custom Exception for possible problems while running ViewUSR
 */
public class ViewUsrException extends Exception
{
  
  public ViewUsrException(String msg) { super(msg); }
  public ViewUsrException(Exception ex) { super(ex); }
  
  
}
