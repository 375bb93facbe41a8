/*
 * Shows a centred "No memory" window whose OK button hides it and whose Quit button exits through
 * P2PP.quitWithoutAsking. The window is built once in a static initializer, so it exists before
 * showMessage can run. Creating an instance registers it as the shared Runnable. The first
 * showMessage call after that schedules the instance on the Swing event thread, and from then on
 * it reschedules itself through SlightPause about every five seconds.
 */
package org.renvivel.ohs.utilities;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.p2pp.P2PP;

public class OutOfMemoryReport
  implements Runnable
{
  private static JFrame outOfMemDialog_;

  private static OutOfMemoryReport instance_;

  /**
   * Set on the first showMessage call that finds an instance, so the repeating cycle is started
   * only once.
   */
  private static boolean alreadyQuitting_;

  public OutOfMemoryReport()
  {
    instance_ = this;
  }

  public static void showMessage()
  {
    System.gc();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = outOfMemDialog_.getPreferredSize();
    // Centres the window using its preferred size; for example, a 1280x1024 screen and a 400x100
    // window give position (440, 462).
    int i = (screenSize.width - dialogSize.width) / 2;
    int j = (screenSize.height - dialogSize.height) / 2;
    outOfMemDialog_.setLocation(i, j);
    outOfMemDialog_.pack();
    outOfMemDialog_.setVisible(true);
    if(instance_ != null && !alreadyQuitting_)
    {
      alreadyQuitting_ = true;
      SwingUtilities.invokeLater(instance_);
    }
  }

  static
  {
    initOutOfMemoryMessage();
  }

  public static class SlightPause extends Thread
  {

    Runnable runner_;

    public SlightPause(Runnable runner)
    {
      runner_ = runner;
      // The thread starts itself from the constructor, so creating the object is enough to
      // schedule the runner.
      start();
    }

    public void run()
    {
      try
      {
        sleep(5000L);
      }
      catch(InterruptedException _ex) { }
      SwingUtilities.invokeLater(runner_);
    }
  }

  public void run()
  {
    // Re-shows the window only when it is already showing, so a window hidden with OK stays
    // hidden.
    if(outOfMemDialog_.isVisible())
    {
      outOfMemDialog_.setVisible(true);
    }
    if(instance_ != null)
    {
      new SlightPause(instance_);
    }
  }

  public static synchronized void initOutOfMemoryMessage()
  {
    outOfMemDialog_ = new JFrame("No memory");
    JButton okButton = new JButton("OK");
    JButton quitButton = new JButton("Quit");
    outOfMemDialog_.getContentPane().setLayout(new GridLayout(0, 1));
    outOfMemDialog_.getContentPane().add(new JLabel(" The system does not have enough memory for that action "));
    outOfMemDialog_.getContentPane().add(new JLabel(" You may find it useful to quit and restart the program. "));
    outOfMemDialog_.getContentPane().add(new JLabel(""));
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(okButton);
    box.add(Box.createHorizontalGlue());
    box.add(quitButton);
    box.add(Box.createHorizontalGlue());
    outOfMemDialog_.getContentPane().add(box);
    outOfMemDialog_.addNotify();
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        outOfMemDialog_.setVisible(false);
      }

    });
    quitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        P2PP.quitWithoutAsking();
      }

    });
  }

  public static void useUpAllMemory()
  {
    Object chain[] = null;
    Object previous[] = null;
    do
    {
      previous = chain;
      chain = new Object[10240];
      chain[0] = previous;
    } while(true);
  }

}
