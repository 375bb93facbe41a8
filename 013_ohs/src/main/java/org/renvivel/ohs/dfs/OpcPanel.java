package org.renvivel.ohs.dfs;

/**
 * This class represents the OPC Peanel and some associated parameters controlling its behaviour.
 *
 *
 */
public class OpcPanel extends BusinessObject
{
  /**
   * opcSubpanel_ attribute
   */
  private int opcSubpanel_;

  /**
   * panel_ attribute
   */
  private String panel_;

  /**
   * cycleId_ attribute
   */
  private int cycleId_;

  /**
   * Construct OpcPanel object
   */
  public OpcPanel()
  {
    // -1 marks subpanel and cycle as not assigned. The panel name starts empty rather than null.
    opcSubpanel_ = -1;
    panel_ = "";
    cycleId_ = -1;
  }

  /**
   * Assigns a numerical identifier to the OPC subpanel
   * @param opcSubpanel A positive integer represent the OPC subpanel number
   */
  public void setOpcSubpanel(int opcSubpanel)
  {
    opcSubpanel_ = opcSubpanel;
  }

  /**
   * Retrieves the value of the opcSubpanel_ attribute
   * @return An int representing the OPC subpanel number
   */
  public int getOpcSubpanel()
  {
    return opcSubpanel_;
  }

  /**
   * Assigns the name of the OPC panel to the OPC subpanel
   * @param panel A string containing the panel name
   */
  public void setPanel(String panel)
  {
    panel_ = panel;
  }

  /**
   * Retrieves the value of the panel_ attribute
   * @return A String representing the OPC panel name
   */
  public String getPanel()
  {
    return panel_;
  }

  /**
   * Assigns the cycle identifier
   * @param cycleId An int containing the cycle id
   */
  public void setCycleId(int cycleId)
  {
    cycleId_ = cycleId;
  }

  /**
   * Retrieves the value of the cycleId_ attribute
   * @return An int representing the cycle id
   */
  public int getCycleId()
  {
    return cycleId_;
  }

  /**
   * Retrieves the value of the opcSubpanelName attribute
   * @return A String representing the OPC subpanel name
   */
  public String getOpcSubpanelName()
  {
    // Panel name followed by subpanel number: panel "A" with subpanel 2 gives "A2", while a new
    // object gives "-1".
    return new String(panel_ + opcSubpanel_);
  }

  /**
   * Visitors are not dispatched for this type; accept always returns null.
   */
  public Object accept(BusinessVisitor v, Object arg) {
      return null;
  }

  public void postProecess() {
      return;
  }

}
