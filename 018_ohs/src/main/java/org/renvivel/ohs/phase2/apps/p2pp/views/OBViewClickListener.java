/*
 * Mouse listener that calls addTemplate on its OBView when the component it is attached to is
 * double-clicked.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OBViewClickListener extends MouseAdapter
  {
    private final OBView view;

    OBViewClickListener( OBView view_ )
      {
        view = view_;
      }

    public void mouseClicked(MouseEvent event)
      {
        // A click count of three or more does not match, so triple clicks add nothing.
        if(event.getClickCount() == 2)
          {
            // It was a double click

            view.addTemplate();
          }
      }
  }
