/*
 * Loads the cycle selected in the main window from the database, makes it the current cycle of the
 * shared CycleManager, and turns that cycle and the cycle defaults into a block of TeX-style \def
 * macros shown in a text window. Most macros are written by appendMacroList in one shape: the
 * macro name, a prefix, one \\{value} group per entry, then a suffix. Any exception while loading
 * or building is logged and shown in a message dialog, and then the previous cursor is put back.
 */
package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * Launch the cycle configuration action.
 *
 */
public class CreateCycleConfigAction extends ActionSuperclass {

  /** The CycleToolDbWin */
  private CycleToolDbWin cycleMainWin_ = null;

  /** The DbbView */
  private DbbView view_ = null;

  /** The name of the application */
  private String appName_ = null;

  /** The title of the action. */
  private String title_ = null;

  /**
   * Constructor.
   *
   * @param cycleMainWin The CycleToolDbWin.
   * @param view         The DbbView.
   * @param appName      The name of the application.
   * @param title        The title of the action.
   */
  public CreateCycleConfigAction(CycleToolDbWin cycleMainWin, DbbView view,
                                 String appName,
                                 String title) {

    // Set the parent object and title (ActionSuperClass constructor)
    //----------------------------------------------------------------
    super(cycleMainWin, title);

    // Assigns the data
    //-----------------
    cycleMainWin_ = cycleMainWin;
    view_ = view;
    appName_ = appName;
    title_ = title;
  }


  /**
   * Action when menu is selected:
   * - shows the cycle configuration macros.
   *
   * @param evt The action event.
   */
  public void actionPerformedImpl(ActionEvent evt) {

    // Changes cursor
    //---------------
    Cursor previousCursor = cycleMainWin_.getCursor();
    // The previous cursor is kept so it can be restored after the try block, whether the lookup
    // succeeds or fails.
    cycleMainWin_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {

      // Retrieve the cycle
      //-------------------
      Cycle cycle = retrieveCycleObj(cycleMainWin_.getSelectedCycleId());

      // showText also sets the shared CycleManager's current cycle, so later readers of the
      // manager see this cycle.
      showText(cycle);
    }
    catch (Exception ex) {
      stdlog_.error("Error saving cycle", ex);
      // Any failure, including an unknown cycle id, ends here, and no text window is shown.
      JOptionPane.showMessageDialog(cycleMainWin_, ex.getMessage());
    }
    // Reset cursor
    //--------------
    cycleMainWin_.setCursor(previousCursor);
  }

  /**
   * Turns the table id into the persistence layer's unique id and fetches the object; a null id
   * throws on longValue, which the caller's catch reports.
   */
  private Cycle retrieveCycleObj(final Integer id) throws ObjectNotFoundException, ObjectIOException {

    // The Cycle class serves both to build the unique id from the table id and to fetch the object.
    return (Cycle) OpcDbaseMgr.getInstance().getObj(
            Config.getCfg().tableToUniqueId(id.longValue(), Cycle.class),
            Cycle.class);

  }

  private void showText(Cycle cycle) {

    CycleManager cycman = CycleManager.getInstance();
    // Must come before the getCurrentCycle calls below, which read the country, instrument and
    // month lists back through the manager.
    cycman.setCurrentCycle(cycle);

    StringBuffer out = new StringBuffer();

    final String nl = "\n";

    // Example: a label of P99 gives the line \def\thePeriod{P99} between blank lines.
    out.append(nl).append("\\def\\thePeriod{").append(cycle.getLabel()).append("}").append(nl).append(nl);

    String[] panels = cycman.getCycleDefaults().getAllCategories();
    appendMacroList(out, "{", "}\n", "Panels", panels);

    String[] countries = cycman.getCurrentCycle().getCountries();
    appendMacroList(out, "{", "}\n", "Countries", countries);

    // Telescope macros are fixed text and are not taken from the cycle.
    out.append(nl).append("\\def\\Telescopes{\\\\{ALLTELESCOPES}}").append(nl).append(nl);

    out.append(nl).append("\\def\\RemoteTelescopes{}").append(nl).append(nl);

    String[] visitorInstruments = cycman.getCycleDefaults().getVisitorInstruments();
    appendMacroList(out, "{", "}\n", "VisitorInstrumentList", visitorInstruments);

    String[] instruments = cycman.getCurrentCycle().getAllInstruments();
    // The extra brace and group wrap the whole list, so instruments A and B give
    // \def\Instruments{\\{\\{A}\\{B}}}.
    appendMacroList(out, "{\\\\{", "}}\n", "Instruments", instruments);

    out.append(nl).append("\\def\\VisitorTelescopes{\\\\{ALLTELESCOPES}}").append(nl).append(nl);
    out.append(nl).append("\\def\\ServiceTelescopes{\\\\{ALLTELESCOPES}}").append(nl).append(nl);

    String[] months = cycman.getCurrentCycle().getValidMonths();
    // The month groups are built once and reused for every instrument below.
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < months.length; i++) {
      final String macroValue = months[i];
      buf.append("\\\\{").append(macroValue).append("}");
    }
    // One group of valid months per instrument
    out.append(nl).append("\\def\\").append("Months").append("{");
    // The Months macro gets one copy of the month groups per instrument; months Apr and May with
    // two instruments give \def\Months{\\{\\{Apr}\\{May}}\\{\\{Apr}\\{May}}}, and no instruments
    // gives \def\Months{}.
    for (int i = 0; i < instruments.length; i++) {
      out.append("\\\\{").append(buf).append("}");
    }
    out.append("}").append(nl);

    String[] runCodes = cycman.getCycleDefaults().getRunIdList();
    String[] altRunCodes = new String[runCodes.length];
    // Each alternate code keeps the order of its run code, so A becomes A/alt.
    for (int i = 0; i < runCodes.length; i++) {
      altRunCodes[i] = runCodes[i] + "/alt";
    }

    appendMacroList(out, "{", "}\n", "RunCodeValues", runCodes);
    appendMacroList(out, "{", "}\n", "AltRunCodeValues", altRunCodes);

    String[] insModes = cycman.getCycleDefaults().getObsModes();
    appendMacroList(out, "{", "}\n", "ObsModeValues", insModes);

    String[] moonvals = cycman.getCycleDefaults().getMoonValues();
    appendMacroList(out, "{", "}\n", "MoonList", moonvals);

    String[] pleg = cycman.getCycleDefaults().getPeriodLarge();
    appendMacroList(out, "{", "}\n", "PeriodList", pleg);

    String[] seeingVals = cycman.getCycleDefaults().getSeeingValues();
    appendMacroList(out, "{", "}\n", "SeeingValues", seeingVals);

    String[] transparencies = cycman.getCycleDefaults().getTransparencyValues();
    appendMacroList(out, "{", "}\n", "SkyTransparencyValues", transparencies);

    out.append(nl).append(nl);



    // The text is only displayed; nothing is written back to the cycle.
    TextDisplayWidget tdw = new TextDisplayWidget(title_, true, false, true);

    tdw.setCurrentPathAsLast();
    tdw.setTextArea(out.toString());

    tdw.setSize(new Dimension(600, 400));
    tdw.setVisible(true);

  }

  private void appendMacroList(StringBuffer inOut, final String preAppend, final String postAppend,
          final String macroName, final String[] macroParameters) {

    // Each macro starts on a new line; an empty array gives only the prefix and suffix, for
    // example \def\Countries{} followed by a newline.
    inOut.append("\n").append("\\def\\").append(macroName).append(preAppend);
    for (int i = 0; i < macroParameters.length; i++) {
      final String macroValue = macroParameters[i];
      // Each value becomes its own \\{value} group, in array order, with no escaping of the value
      // text.
      inOut.append("\\\\{").append(macroValue).append("}");
    }
    inOut.append(postAppend);
  }
}
