/*
 * Connects editors, the model and subscribers. Editors report widget events, and widgetUpdated
 * sends each value first through the editor's hook, then through Model.update, then out to every
 * change subscriber. Status subscribers also receive change notices, and they additionally hear
 * fieldValid and fieldInvalid reports. Both subscriber lists are Vectors kept free of duplicates
 * and notified in subscription order.
 */
package alma.obops.mvc;

import java.util.Iterator;
import java.util.Vector;

public class Controller {
   ////////////////////////////////////////////////////////////////////
   // State
   ////////////////////////////////////////////////////////////////////

   private Model model;

   /**
    * These are notified on each modelChanged call, in the order they subscribed.
    */
   private Vector changeSubscribers;

   /**
    * These get field validity reports; every member was also added to changeSubscribers.
    */
   private Vector statusSubscribers;

   ////////////////////////////////////////////////////////////////////
   // Constructor(s)
   ////////////////////////////////////////////////////////////////////

   public Controller (Model m) {
      this.model = m;
      this.changeSubscribers = new Vector();
      this.statusSubscribers = new Vector();
   }

   ////////////////////////////////////////////////////////////////////
   // Knowing thyself
   ////////////////////////////////////////////////////////////////////

   public Model getModel () {
      return model;
   }

   ////////////////////////////////////////////////////////////////////
   // Subscriptions
   ////////////////////////////////////////////////////////////////////

   public void subscribe (ModelChangeSubscriber subscriber) {
      if (subscriber == null) {
         throw new IllegalArgumentException("subscriber == null");
      }
      // contains compares with equals, so subscribing the same object again has no effect.
      if (!changeSubscribers.contains(subscriber)) {
         changeSubscribers.add(subscriber);

      }
   }

   public void subscribe (ModelStatusSubscriber subscriber) {
      if (subscriber == null) {
         throw new IllegalArgumentException("subscriber == null");
      }

      if (!statusSubscribers.contains(subscriber)) {
         statusSubscribers.add(subscriber);

      }
      // A status subscriber is also registered for change notices. The cast throws
      // ClassCastException if the object is not a ModelChangeSubscriber, and by then it has
      // already been added to statusSubscribers.
      subscribe((ModelChangeSubscriber) subscriber);
   }

   public void modelChanged (FieldID fid, Object value) {

      // Vector iterators are fail-fast, so a subscriber that subscribes during this loop makes the
      // next step throw ConcurrentModificationException.
      for (Iterator i = changeSubscribers.iterator(); i.hasNext();) {
         ModelChangeSubscriber s = (ModelChangeSubscriber) i.next();

         s.modelChanged(model, fid, value);
      }
   }

   ////////////////////////////////////////////////////////////////////
   // Service routines for Editors
   ////////////////////////////////////////////////////////////////////

   public void widgetUpdated (Editor e, FieldID fid, Object value) {
      Object newval = null;
      newval = e.widgetUpdated(fid, value);
      // The editor hook runs first, then the model. With AutoModel, the text "42" for an int
      // property becomes Integer 42, and that converted value is what subscribers receive.
      newval = model.update(e, fid, newval);
      modelChanged(fid, newval);

   }

   /**
    * Keystroke-level valid and invalid reports from JTextField editing end in these empty methods
    * and never reach the model.
    */
   public void widgetChanged (Editor e, FieldID fid, Object value) {
   }

   public void widgetInvalid (Editor e, FieldID fid, Object value) {
   }

   ////////////////////////////////////////////////////////////////////
   // Services for those Views that don't care about widget
   // information but want to know when fields have become valid
   // or invalid.
   ////////////////////////////////////////////////////////////////////

   public void fieldInvalid (FieldID key, String message) {
      // Every status subscriber gets the message for the invalid field.
      for (Iterator i = statusSubscribers.iterator(); i.hasNext();) {
         ModelStatusSubscriber s = (ModelStatusSubscriber) i.next();
         s.fieldInvalid(model, key, message);
      }
   }

   public void fieldValid (FieldID key) {

      for (Iterator i = statusSubscribers.iterator(); i.hasNext();) {
         ModelStatusSubscriber s = (ModelStatusSubscriber) i.next();

         s.fieldValid(model, key);
      }
   }

}
