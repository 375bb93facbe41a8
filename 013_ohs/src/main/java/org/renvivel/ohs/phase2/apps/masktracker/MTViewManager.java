package org.renvivel.ohs.phase2.apps.masktracker;

import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
* <code>MTViewManager</code> class 
* <p> 
* The MTViewManager manages the MaskQueueView instances 
* represent the mask queues of available queue windows. 
*/
public class MTViewManager extends OTViewManager 
{
   /**
    * Created eagerly when the class loads, and getInstance always returns this one instance. The
    * constructor is protected, so other classes outside the package can only reach it through
    * getInstance.
    */
   private static MTViewManager mtViewMgr = new MTViewManager();
   
   protected MTViewManager()
   {
   }

    public static MTViewManager getInstance()
    {
       return mtViewMgr;
    }

   /**
    * The Class argument is ignored, and busObj must be a MaskQueue or the cast throws
    * ClassCastException.
    */
   public void showObject(BusinessObject busObj, Class c)
   {
      MaskQueueView queueView = new MaskQueueView((MaskQueue)busObj);
      addQueueView(queueView);
      queueView.setMaskListenerType();
      ((MaskQueue)busObj).setUpdate(false);
   }

   //find the queue Viewer that represents the queue with the given id
   public QueueView getQueueView(long queueId)
   {
      Vector queueViewMgrVector = getQueueViews();
      for(int i=0; i<queueViewMgrVector.size(); i++)
      {
         MaskQueueView mgr = (MaskQueueView)queueViewMgrVector.elementAt(i);
         // Every registered view is cast to MaskQueueView, so a view of any other type here throws
         // ClassCastException.
         if(mgr.getQueue().getId() == queueId)
         {
            return mgr;
         }
      }

      // No registered view shows a queue with this id.
      return null;
   }
}
