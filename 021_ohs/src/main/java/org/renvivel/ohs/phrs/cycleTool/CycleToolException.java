package org.renvivel.ohs.phrs.cycleTool;

/**
 * Exception specific to the cycle tool.
 */
public class CycleToolException extends Exception
{
  /**
   * Constructor.
   */
  public CycleToolException(String message)
  {
    super(message);
  }

  /**
   * Constructor.
   */
  public CycleToolException(Exception e)
  {
    super(e);
  }
}
