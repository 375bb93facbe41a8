package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Component;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

// This subclass factorises application dependent functionality.
//

public class MyIcdVcsCfg
        extends IcdVcsCfg
{

  /** Find the object type to send
  * @return the type that a subclass of this interface wants to provide
  * If none is provided then it is assumed that the default will be used
  */
  public Class getObjectClassToSend()
  {

    // This assumes a principal window exists; only hasValidSelection checks for a missing view.
    FolderGridView grView = getFolderGridView();
    Class sendType = grView.getDisplayedObjectClass();

    // only allow calibration blocks or obs-blocks
    if (!sendType.equals(org.renvivel.ohs.dfs.CalibrationBlock.class))
    {
      // Any displayed class other than CalibrationBlock is replaced by ObservationBlock, and the
      // view is switched to show it.
      sendType = org.renvivel.ohs.dfs.ObservationBlock.class;
      grView.setDisplayedObjectClass(sendType);
    }

    // get the selected item, ensure only one is chosen
    Long[] selected = grView.getAllSelected();
    // Only the first selected id is kept and the rest are deselected in the view. With an empty
    // selection the loop does nothing.
    for (int i = 1; i < selected.length; i++)
    {
      grView.deselectObject(sendType, selected[i]);
    }

    return sendType;
  }


  /**
   * returns true if there is a selection
   * The subclasses will then ask for more information
   */
  public boolean hasValidSelection()
  {
    FolderGridView grView = getFolderGridView();
    if (grView == null)
      return false;
    // This is called for its side effects, which switch the view and trim the selection to one
    // item before it is checked.
    getObjectClassToSend();
    return (grView.getSelected() != null);
  }


  /**
   * getSelection give a selection back the application framework
   * @param boClass the class of the selected Business Object
   * @return the selected ID, or 0 if nothing is selected
   */
  public long getSelection(Class boClass)
  {
    FolderGridView grView = getFolderGridView();
    Long selection = grView.getSelected();

    // need not convert null/default
    if (selection == null)
    {
      // 0 stands for no selection. boClass is not used.
      return 0;
    }
    else
    {
      return selection.longValue();
    }
  }

  
  /**
   * The selection in multiple
   */
  public long[] getSelections(int platformHandle)
  {
    // The array always has one element, which is 0 when nothing is selected. platformHandle is
    // ignored.
    long[] ll = {getSelection(getObjectClassToSend())};
    return ll;
  }

  /**
   * returns the object type from this id
   * @param id the selection id
   * @return the object type
   */
  public Class getObjType(long id)
  {
    // only one is selected
    return getObjectClassToSend();
  }


  private FolderGridView getFolderGridView()
  {
    MainWindow mw = MainWindow.getPrincipalWindow();
    return (mw != null) ? mw.getFolderView() : null;
  }


  /**
   * @return the component
   */
  public Component getContainer()
  {
    return getFolderGridView();
  }


  /**
  * get the CCS server as a string
  */
  public String getCCSServer()
  {
    return AppConfig.getAppConfig().getCCSServer();
  }


  /**
  * Are we in visitor mode ?
  */
  public boolean isInVisitorMode()
  {
    return Config.getCfg().isInVisitorMode();
  }


  /**
  * Are we in engineering mode ?
  */
  public boolean isInEngineeringMode()
  {
    return Config.getCfg().isInEngineeringMode();
  }


  /**
  * Are we in clone mode ?
  */
  public boolean isInCloneMode()
  {
    return Config.getCfg().isInCloneMode();
  }
}
