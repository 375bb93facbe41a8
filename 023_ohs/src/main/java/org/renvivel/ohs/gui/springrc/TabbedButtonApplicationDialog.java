package org.renvivel.ohs.gui.springrc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandRegistry;
import org.springframework.richclient.command.CommandServices;
import org.springframework.richclient.command.config.CommandFaceDescriptor;
import org.springframework.richclient.command.config.DefaultCommandButtonConfigurer;
import org.springframework.richclient.command.support.DefaultCommandServices;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ButtonFactory;
import org.springframework.richclient.factory.DefaultButtonFactory;
import org.springframework.richclient.util.Assert;
import org.springframework.richclient.util.GuiStandardUtils;

/**
 * This is just another re-implementation of ApplicationDialog which has a toolbar interface
 * that holds the panels rather than a tabbed pane.
 * The toolbar is populated from the panels that the dialog is initialised with.
 *
 */
public class TabbedButtonApplicationDialog extends ApplicationDialog {
   /**
    * Backs the tool bar, with one command per panel in the order the panels were given.
    */
   private CommandGroup        toolBarCommandGroup;

   /** The name of the panel currently displayed below the tool bar. */
   private String              currentPanelName;

   /** This hash references the real panels that may be displayed. */
   private Hashtable<String, JPanel>   dialogPanels;

   /**
    * Built lazily. Null means the control has not been created yet, which is what isControlCreated
    * checks.
    */
   private JDialog             dialog;

   private JToolBar            toolBar;

   private JPanel              buttonBar;

   /**
    * Whether this dialog is modal. Defaults to <code>true</code>.
    */
   private boolean             modal         = true;

   /**
    * Whether this dialog is resizable. Defaults to <code>true</code>.
    */
   private boolean             resizable     = true;

   /** The minimum size of the dialog. */
   private Dimension           minimumSize   = new Dimension(1024, 768);

   private CommandGroup        dialogCommandGroup;

   private String              title;

   /**
    * Initialises the dialog panels and creates a tool bar command for each of them.
    *
    * @param panels
    */
   protected void init(JPanel[] panels, CommandGroup commandGroup) {
      // Both checks run before any state changes, so a rejected call leaves the dialog as it was.
      if (panels == null) {
         throw new IllegalArgumentException("Parameter cannot be null.");
      }

      if (panels.length < 1) {
         throw new IllegalArgumentException("Array has no elements");
      }

      // Each call starts a new panel map, so panels from an earlier init are dropped.
      dialogPanels = null;
      dialogPanels = new Hashtable<String, JPanel>();

      dialogCommandGroup = commandGroup != null ? commandGroup : CommandGroup.createCommandGroup(getCommandGroupMembers());

      // Command group that backs the tool bar.
      toolBarCommandGroup = new CommandGroup() {
         @Override
         public CommandRegistry getCommandRegistry() {
            return super.getCommandRegistry();
         }
      };

      for (final JPanel panel : panels) {
         final String panelName = panel.getName();

         // Every panel needs a name. It keys the map, becomes the command id, and prefixes the
         // ".label", ".icon" and ".caption" message keys. With duplicate names the later panel
         // replaces the earlier one in the map, but both commands are added.
         if (panelName == null) {
            throw new IllegalStateException("Panel doesn't have a name.");
         }

         final JPanel titledPanel = createTitledPanel(panel);
         dialogPanels.put(panelName, titledPanel);
         final ActionCommand command = createCommand(titledPanel);
         toolBarCommandGroup.add(command);
      }

      // The first panel is the default - if no current panel name set.
      if (currentPanelName == null) {
         // A current name that was already set is kept even if no new panel has it.
         // createDialogContentPane then falls back to another panel.
         currentPanelName = panels[0].getName();
      }
   }

   private JPanel createTitledPanel(JPanel panel)
   {
      // For a panel named "general" the key is "general.caption".
      final String caption = getMessage(panel.getName() + ".caption");

      final JPanel titledPanel = new JPanel(new BorderLayout());
      titledPanel.setName("titledPanel");
      titledPanel.setBorder(new TitledBorder(caption));
      titledPanel.add(panel);
      // The wrapper takes the inner panel's name, so the command built from it uses the same id
      // and message keys.
      titledPanel.setName(panel.getName());

      return titledPanel;

   }

   /**
    * Get the dialog content pane for this dialog.
    *
    * @return the content pane of the dialog
    * @throws IllegalStateException if the control has not yet been created
    */
   protected Container getDialogContentPane() {
      Assert.state(isControlCreated(), "The wrapped JDialog control has not yet been created.");
      return dialog.getContentPane();
   }

   /**
    * Indicates whether the control behind this dialog has been created.
    *
    * @return <code>true</code> if the control has been created.
    */
   public boolean isControlCreated() {
      return dialog != null;
   }

   protected boolean onFinish() {
      // FIXME - design and implement me please
      return true;
   }

   private ActionCommand createCommand(JPanel panel) {
      final JPanel finalPanel = panel;

      // Executing the command swaps the lower pane and records the name, so a later rebuild shows
      // the same panel again.
      final ActionCommand command = new ActionCommand(panel.getName()) {
         @Override
         public void doExecuteCommand() {
            refreshLowerPane(finalPanel);
            currentPanelName = finalPanel.getName();
         }
      };

      // Set the face of the command from the panel's messages.
      command.setLabel(getMessage(panel.getName() + ".label"));
      command.setIcon(getIconSource().getIcon(panel.getName() + ".icon"));
      command.setCaption(getMessage(panel.getName() + ".caption"));

      return command;
   }

   /**
    * The dialog must exist before components are added to it, and validate runs only after they
    * are in place.
    */
   protected void createToolbarDialog() {
      constructDialog();

      addDialogComponents();

      onInitialized();
   }

   /**
    * Simple method to just add button and tab components.
    *
    */
   protected void addDialogComponents() {
      // A new content pane each time means that rebuilding, as showDialog does for an existing
      // dialog, does not stack old components.
      dialog.setContentPane(new JPanel(new BorderLayout()));
      // init must have been called first. Otherwise dialogPanels is null and this throws
      // NullPointerException.
      final JComponent dialogContentPane = createDialogContentPane();

      createToolbar();
      createButtonBar();

      dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
      dialog.getContentPane().add(dialogContentPane, BorderLayout.CENTER);
      dialog.getContentPane().add(buttonBar, BorderLayout.SOUTH);

   }

   /**
    * Creates the button bar component for this dialog's configured form. The
    * button bar will be constructed from the various controls contained in the
    * <code>CommandGroup</code> that was provided during construction.
    *
    * @return newly created button bar component
    */
   protected JComponent createButtonBar() {
      // The command group passed to init (else the finish/cancel group); its button bar must be a JPanel.
      buttonBar = (JPanel) dialogCommandGroup.createButtonBar();
      buttonBar.setBorder(GuiStandardUtils.createEvenlySpacedBorder(5));
      buttonBar.revalidate();
      return buttonBar;
   }

   protected Object[] getCommandGroupMembers() {
      return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
   }

   /**
    * Constructs the wrapped dialog and sets its properties.
    */
   private void constructDialog() {
      dialog = new JDialog(new JFrame());
      dialog.setName("OBEditor Dialog...");
      dialog.setModal(modal);
      dialog.setTitle(title);
      dialog.setResizable(resizable);
      // Closing only hides the dialog, so it and its components are reused by the next showDialog.
      dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      dialog.setLayout(new BorderLayout());

   }

   protected void onInitialized() {
      dialog.validate();

   }

   private void refreshLowerPane(JPanel panel) {
      // The three parts are re-added in the same positions that addDialogComponents uses. validate
      // lays out the new panel before repaint draws it.
      getDialog().getContentPane().removeAll();

      getDialog().getContentPane().add(toolBar, BorderLayout.NORTH);
      getDialog().getContentPane().add(panel, BorderLayout.CENTER);
      getDialog().getContentPane().add(buttonBar, BorderLayout.SOUTH);

      getDialog().validate();
      getDialog().repaint();
   }

   private void createToolbar() {
      // Command services must be a DefaultCommandServices. The configurer is set on the shared
      // service, so it applies to every tool bar button configured through it after this call.
      final DefaultCommandServices commandServices = (DefaultCommandServices) Application.services()
            .getService(CommandServices.class);

      commandServices.setToolBarButtonConfigurer(new DefaultCommandButtonConfigurer() {
         // Show the text as well as the icon and have a white background.
         @Override
         public void configure(AbstractButton button, AbstractCommand command, CommandFaceDescriptor faceDescriptor)
         {
            super.configure(button, command, faceDescriptor);
            button.putClientProperty("hideActionText", Boolean.FALSE);
            button.setMargin(new Insets(2, 5, 2, 5));
            button.setBorderPainted(false);
            button.setBackground(ColorUIResource.WHITE);
         }

      });

      // Place the button text below the icon.
      final ButtonFactory buttonFactory = new DefaultButtonFactory() {
         @Override
         public JButton createButton() {
            final JButton button = new JButton();
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            return button;
         }
      };

      toolBar = (JToolBar) toolBarCommandGroup.createToolBar(buttonFactory);
      toolBar.setBackground(ColorUIResource.WHITE);
   }

   /**
    * Builds the dialog on first access.
    */
   public JDialog getDialog() {
      if (!isControlCreated()) {
         createToolbarDialog();
      }

      return dialog;
   }

   /**
    * The first call builds the dialog, places it at the set location or relative to the parent,
    * and shows it. Later calls rebuild the components and show the dialog only if it is hidden.
    */
   public void showDialog(String title) {
      if (!isControlCreated()) {
         createToolbarDialog();
         onAboutToShow();
         if (getLocation() != null) {
            getDialog().setLocation(getLocation());
         } else {
            getDialog().setLocationRelativeTo(getParentComponent());
         }
         doShowDialog(title);
      } else {
         addDialogComponents();
         onInitialized();
         if (!isShowing()) {
            onAboutToShow();
            doShowDialog(title);
         }
      }

      // For a modal dialog this runs only after the dialog has been hidden. The title shown comes
      // from the title field, which constructDialog applies.
      dialog.setTitle(title);
   }

   protected void doShowDialog(String title) {
      // The dialog's parent must be a JFrame here. It is shown so the dialog has a visible window
      // on the desktop.
      if ((getParentComponent() == null) && (getActiveWindow() == null)) {
         // Need to enclose the dialog in a frame which can be seen on the Desktop
         final JFrame frame = (JFrame) dialog.getParent();
         frame.setTitle(title);
         frame.setLocation(dialog.getLocation());
         frame.setSize(dialog.getSize());
         frame.setIconImage(this.getApplication().getImage());

         // Keeps the frame in step with the dialog's visibility, position and size.
         final ComponentListener componentListener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
               frame.setVisible(false);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
               frame.setLocation(dialog.getLocation());
            }

            @Override
            public void componentResized(ComponentEvent e) {
               frame.setSize(dialog.getSize());
            }
         };
         dialog.addComponentListener(componentListener);

         // Use a holder to give the window closed handler a reference to itself.
         final List<WindowListener> closeHandlerHolder = new ArrayList<WindowListener>();

         // On close the frame is disposed and both listeners are removed, so repeated shows do not
         // pile up listeners.
         final WindowListener closeHandler = new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
               frame.dispose();
               // Index 0 is this handler. It is added to the holder before being registered with
               // the dialog.
               final WindowListener closeHandler = closeHandlerHolder.get(0);
               dialog.removeWindowListener(closeHandler);
               dialog.removeComponentListener(componentListener);
            }
         };
         closeHandlerHolder.add(closeHandler);

         dialog.addWindowListener(closeHandler);

         frame.setVisible(true);
      }

      // pack sizes the dialog from the current preferred size. The stored size is set as preferred
      // afterwards, so it takes effect from the next pack.
      dialog.pack();
      dialog.setPreferredSize(minimumSize);

      // For a modal dialog this call blocks until the dialog is hidden.
      dialog.setVisible(true);
   }

   /**
    * This method closes this dialog.
    */
   public void close() {
      if (isControlCreated()) {
         // Hides the dialog without disposing it, so the next showDialog reuses it.
         dialog.setVisible(false);
      }

   }

   /**
    * Set the new dialog title.
    *
    * @param title
    */
   public void setTitle(String title) {
      this.title = title;
      // Before the dialog exists the title is only stored, and constructDialog applies it later.
      if (isControlCreated()) {
         dialog.setTitle(title);
      }
   }

   /**
    * Query whether the underlying <code>JDialog</code> is showing.
    * This will return <code>false</code> if the control has not
    * yet been created.
    *
    * @return <code>true</code> if the dialog is showing;
    *         <code>false</code> otherwise.
    */
   public boolean isShowing() {
      if (!isControlCreated()) {
         return false;
      }

      return dialog.isShowing();
   }

   protected JComponent createDialogContentPane() {

      // Hashtable key order is not insertion order, so the fallback need not be the first panel.
      // init guarantees that at least one panel exists.
      if (dialogPanels.get(currentPanelName) == null) {
         currentPanelName = dialogPanels.keys().nextElement();
      }

      return dialogPanels.get(currentPanelName);
   }

   /**
    * Indicates whether this dialog is modal.
    *
    * @return <code>true</code> is modal; <code>false</code> otherwise.
    */
   public boolean isModal() {
      return modal;
   }

   /**
    * Set whether this dialog is modal.
    *
    * @param modal <code>true</code> is modal; <code>false</code> otherwise.
    */
   public void setModal(boolean modal) {
      this.modal = modal;
   }

   /**
    * Indicates whether this dialog is resizable.
    *
    * @return <code>true</code> if it is resizable; <code>false</code>
    *         otherwise.
    */
   public boolean isResizable() {
      return resizable;
   }

   /**
    * Set whether this dialog is resizable.
    *
    * @param resizable <code>true</code> if it is resizable;
    *            <code>false</code> otherwise.
    */
   public void setResizable(boolean resizable) {
      this.resizable = resizable;
   }

   /**
    * Set the minimum size.
    * 
    * @param minimumSize
    */
   public void setMinimumSize(Dimension minimumSize) {
      // Applied as the dialog's preferred size in doShowDialog.
      this.minimumSize = minimumSize;
   }

}
