/*
 * Builds a Swing window for browsing, ranking and checking observing runs in a phase-1 database
 * for one panel and subpanel. The constructor sets up persistence config, then builds the SQL
 * tables, the query engine and RankUpdater on one DbbSession, and the DbbView with its column,
 * criteria and sort panels. Later steps depend on earlier ones: tables feed the engine, the engine
 * feeds the view, and the view holds every panel. Buttons trigger printing, rank updates, cutoff
 * marking and verification. Rank-changing actions rerun the query through refreshData, and each
 * finished query comes back to queryTerminatedAction to fill subtotals and, on request, mark the
 * cutoff line.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.config.PanelToolVersion;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.gui.widgets.Print;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.AppConfig;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;

public class PanelBrowser extends JFrame implements DbbQueryTerminatedListener, DbbWidgetListener
{
      /**
       * Current observing period, passed to RankUpdater. The constructor overwrites it from
       * AppConfig, and the period spinner keeps it in step with the user's choice.
       */
      int Period = 67;  // default

      public   static final  boolean   debug = true;

      public static String  dbNamePhase1 = "opc63";
      public static String  dbNamePhase2 = "obrep2";

      public static String  dbOwner = "";

      DbbSqlTable         progsTable;
      DbbSqlTable         runsTable;
      DbbSqlTable         usersTable;
      DbbSqlTable         avgsTable;
      DbbSqlTable         propTable;

      public    static    String            RMI_SERVER_URL = "";
      DbbSqlEngine                         engine_;
      DbbView                              view_;

      private   DbbSpinnerInt                  periodWidget_;
      private   DbbCheckBox                    largeWidget_;
      private   DbbComboBox                    typeWidget_;

      private   RankUpdater                rankUpdater_;
      private   CutoffLineManager          cutoffMgr_;
      private   JButton                    rankUpdateButton_;
      private   JButton                    cutoffButton_;

      private   DbbWidget                  panelWidget_;
      private   DbbWidget                  opcSubpanelWidget_;
      private   DbbWidget                  telescopeWidget_;

      private   ListListener               listListener_;
      /**
       * Cleared by the programme-type listener when "Large" or "ToO" is picked, so
       * queryTerminatedAction then skips cutoff marking.
       */
      private   boolean                    doCutoffLine_ = true;
      /**
       * One-shot request set by showCutoffLine and cleared in queryTerminatedAction once the line
       * has been marked.
       */
      private   boolean                    showCutoff_ = false;

      private   String                     noCutoffMsg =
      "No cutoff line defined in this mode";

      ObjectManager      objectManager_;
      protected static boolean REMOTE;


      /*-------------------------------------------------------------------------*/
      /*                                Columns index                            */
      /*-------------------------------------------------------------------------*/

      public static final    Object[]  PANELS = {"A","B","C","D"};

      public static final    Object[]  SUBPANELS = {"1","2"};

      /**
       * Model column positions, counted in setSqlDefaults in the order chunks are added to the
       * engine; displayDetailView and the cutoff logic read the table with them.
       */
      public    static       int       ID_COLUMN;
      public    static       int       PROPOSALID_COLUMN;
      public    static       int       RUNDESC_COLUMN;
      public    static       int       TYPE_COLUMN;
      public    static       int       TELESCOPE_COLUMN;
      public    static       int       INSTRUMENT_COLUMN;
      public    static       int       RANK_COLUMN;
      public    static       int       GRADE_COLUMN;
      public    static       int       TIME_COLUMN;
      public    static       int       OBSMODE_COLUMN;
      public    static       int       SUBTOTAL_COLUMN;
      /**
       * Timestamp format for the printed table header.
       */
      private   static final SimpleDateFormat   dateFmt_ =
           new SimpleDateFormat ("dd MMM yyyy - HH:mm:ss (zzzz)");

      private   PanelObsRunDetailView   detail_view;

      private   JMenuBar                menuBar_;
      private   DbbCheckBox             rankSort_;
      private   DbbCheckBox             gradeSort_;
      private   DbbCheckBox             ignoredCheckBox_;

      private   DbbPanel                sortPanel_;

      private static String URL_;
      private static String DB_NAME_;
      private static String DB_USER_;
      private static String DB_PWD_;


      private    boolean             keyProgrammes_ = false;
      private    boolean             tooProgrammes_ = false;


      /**
       * Class objects for the types bound to SQL chunks; each is resolved by name through class$
       * on first use and cached in its field.
       */
      static Class class$org$eso$ohs$phrs$paneltool$RankType;
      static Class class$org$eso$ohs$phrs$paneltool$GradeType;
      static Class class$org$eso$ohs$phrs$common$DecimalType;
      static Class class$org$eso$ohs$phrs$common$ProposalType;
      static Class class$java$lang$Integer;
      static Class class$java$lang$String;
      static Class class$org$eso$ohs$dfs$PanelObsRun;

      /**
       * Runs the build steps in dependency order: persistence config first, then tables, engine,
       * view, menu and panels, then the cutoff manager, detail view and buttons; reordering these
       * calls leaves later steps with null fields.
       */
      public PanelBrowser(int period)
      {
      	// Must initialise config here, before the registry goes off
      	// building any business objects
      	try {
      		// Config, AppConfig and the object manager storage are set before anything else; a
      		// failure is only printed and construction goes on.
      		Config.setCfg(new PhrsPersistCfg());

				AppConfig.initialiseAppConfig("config");

				objectManager_ = ObjectManager.getObjectManager();

      		objectManager_.setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
      	} catch (ObjectIOException exc) {
				exc.printStackTrace();
			} catch (Exception exc) {
				exc.printStackTrace();
				
			}
      	
      	// Replaces the field default with the configured period before buildRows seeds the period
      	// spinner with it.
      	Period = AppConfig.getAppConfig().getDefaultPeriod();

         // The tables must exist before buildSqlEngine, whose setSqlDefaults builds chunks and
         // joins on them.
         buildTables();
         buildSqlEngine();
         // The view needs engine_, which buildSqlEngine creates; createMenuBar and the build*
         // methods below then attach their parts to this view.
         view_  = new  DbbView(engine_);

         view_.hideResetButton();
         view_.hideSortButton();

         createMenuBar();
         buildColumns();
         buildRows();
         buildSort();

         // rankUpdater_ comes from buildSqlEngine, so this must follow it.
         cutoffMgr_ = new CutoffLineManager(view_, rankUpdater_);

         detail_view = new PanelObsRunDetailView("Observing Run",
                       new PanelObsRunView());

         detail_view.setDbbView(view_);
         detail_view.setBrowser(this);
         view_.setDetailView(detail_view, BorderLayout.SOUTH);

         // Add listener for selection changes in the table
         listListener_  = new ListListener(this);
         // Selecting a row shows that run in the detail view through ListListener.
         view_.addListSelectionListener(listListener_);
         getContentPane().add(view_);

         // Add to the control button panel an additional "Print" button

         JButton printButton = new JButton("Print");

         printButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    printTable();
                }
            }
        );

         view_.addSummaryButton(printButton);

          // Create the "Update Rank" button

         rankUpdateButton_ = new JButton("Update Rank");
         ActionListener updateRankAction = new ActionListener()
         {
                public void actionPerformed(ActionEvent evt)
                {
                   updateRank();
                } // actionPerformed()
          };

          rankUpdateButton_.addActionListener(updateRankAction);
          view_.addSummaryButton(rankUpdateButton_);

          // Create the "Cutoff Line" button

          cutoffButton_ = new JButton("Cutoff Line");
          ActionListener cutoffAction = new ActionListener()
          {
                public void actionPerformed(ActionEvent evt)
                {
                   showCutoffLine();
                } // actionPerformed()
          };

          cutoffButton_.addActionListener(cutoffAction);
          view_.addSummaryButton(cutoffButton_);

          // Create the "Verify" button

          JButton verifyButton = new JButton("Verify");
          verifyButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    verify();
                }
            }
        );

         view_.addSummaryButton(verifyButton);

         setTitle("Panel Tool V."+PanelToolVersion.getVersion()+" - "+DB_NAME_);
         pack();
         setVisible(true);

         System.out.println("ID column: " + ID_COLUMN);
         System.out.println("PROPOSALID column: " + PROPOSALID_COLUMN);
         System.out.println("RUNDESC column: " + RUNDESC_COLUMN);
         System.out.println("TIME column: " + TIME_COLUMN);
         System.out.println("OBSMODE column: " + OBSMODE_COLUMN);
         System.out.println("SUBTOTAL column: " + SUBTOTAL_COLUMN);

         // Keeps columns in the positions counted in setSqlDefaults, which ID_COLUMN and the other
         // indexes assume.
         view_.getTable().setReorderingAllowed(false);

         // From here on each finished query calls queryTerminatedAction.
         view_.addQueryTerminatedListener(this);

         // Turns the "Leave out ignored" restriction on again now that the view is fully built.
         ignoredCheckBox_.set("true");
         ignoredCheckBox_.actionPerformed(
                new ActionEvent(this, 0, null));


      }

      /**
       * Puts the sort back to rank then grade and reruns the query; the results come back through
       * queryTerminatedAction. It is synchronized so overlapping callers do not interleave the
       * reset and the restart.
       */
      private synchronized void refreshData()
      {
         // Deselect from the Rank
         sortPanel_.reset();

         // Select in the Rank
         rankSort_.set("true");
         rankSort_.actionPerformed(
                new ActionEvent(this, 0, null));


         // Select in the Grade
          gradeSort_.set("true");
          gradeSort_.actionPerformed(
                new ActionEvent(this, 0, null));

         view_.sqlStartAction(null);
      }


      /**
       * Runs after every query: passes the current panel, subpanel and telescope to the cutoff
       * manager, then computes the subtotal column and adds time units. It marks the cutoff line
       * only when one was requested and the programme type allows it.
       */
      public void queryTerminatedAction(DbbQueryTerminated qtermEvent)
      {
         String panel    = panelWidget_.get();
         String subpanel = opcSubpanelWidget_.get() ;
         String telescope = telescopeWidget_.get();
         cutoffMgr_.setPanel(panel,subpanel, telescope);

         if (debug)
         {
           System.out.println("query terminated action");
         }

         cutoffMgr_.calculateSubtotal();

         cutoffMgr_.addTimeUnit();

         // While the listener is detached, selection changes made during marking do not call
         // displayDetailView; it is attached again afterwards, and the request is cleared so later
         // refreshes do not mark again.
         if (showCutoff_ && doCutoffLine_)
         {
            disableSelection(true);
            cutoffMgr_.mark();
            disableSelection(false);
            showCutoff_ = false;
         }


      } // queryTerminatedAction



      /**
       * Detaches ListListener from the inner table's selection model when flag is true and
       * attaches it again when false; calls must come in pairs or the listener is lost or added
       * twice.
       */
      private void disableSelection(boolean flag)
      {
         ListSelectionModel   model;
         model = view_.getTable().getTable().getSelectionModel();
         if (flag)
         {
            model.removeListSelectionListener(listListener_);
         }
         else
         {
            model.addListSelectionListener(listListener_);
         }
      } // disableSelection

      /**
       * Asks RankUpdater for the runs of the chosen panel, subpanel and period that still lack a
       * rating. An empty result means all are rated; anything else is shown as a warning. The
       * subpanel combo offers only "1" and "2", so the parse succeeds.
       */
      public void verify()
      {
         String panel    = panelWidget_.get();
         String subpanelStr = opcSubpanelWidget_.get() ;
         int    subpanel = Integer.parseInt(subpanelStr);

         String ids = rankUpdater_.verify(panel, subpanel, Period);

         if (!(ids.length() == 0))
         {
            JOptionPane.showMessageDialog(null,
              "Observing Runs still to be rated:\n\n" + ids,
                              "Verify Result",
                              JOptionPane.WARNING_MESSAGE);
         }
         else
         {
            JOptionPane.showMessageDialog(null,
                              "All the Observing Runs have been rated",
                              "Verify Result",
                              JOptionPane.INFORMATION_MESSAGE);
         }

      } // verify


      /**
       * Only sets the flag; the marking itself happens when the refreshed query ends in
       * queryTerminatedAction.
       */
      public void showCutoffLine()
      {
         showCutoff_ = true;
         refreshData();
      } // showCutoffLine


      /**
       * Prefixes the view's text dump with panel, telescope and time, then sends it to Print. For
       * panel "A" and subpanel "2" the first line reads "PANEL:     A2".
       */
      public void printTable()
      {
          String tableText = view_.printTable();

          String panel     = panelWidget_.get();
          String subpanel  = opcSubpanelWidget_.get();
          String telescope = telescopeWidget_.get();
          Date date = new Date(System.currentTimeMillis());
          String dateStr = dateFmt_.format(date);

          String toPrint = "PANEL:     " + panel + subpanel +"\n"+
                           "TELESCOPE: " + telescope + "\n" +
                           "DATE:      " + dateStr   + "\n\n" +
                           tableText;

          if (debug)
          {
              System.out.println();
              System.out.println(toPrint);
          }

          Print.print(this, toPrint);
      }

      /**
       * Recomputes ranks for the current selection and then reruns the query so the new ranks and
       * the cutoff show. The run in the detail view supplies the telescope, with the telescope
       * combo as fallback.
       */
      public void  updateRank()
      {
         if (debug)
         {
            System.out.println("BEGIN: Update rank");
         }

         PanelObsRunDetailView  detailView;
         detailView   = (PanelObsRunDetailView)view_.getDetailView();
         PanelObsRun            obsRun;
         obsRun       = (PanelObsRun)detailView.getObject();

         // Get the panel letter/id (A,B,C,D) represented as String
         String panel = panelWidget_.get();
         // Get the subpanel id represented as String
         String subpanelStr = opcSubpanelWidget_.get() ;
         // The run's own telescope takes precedence. The telescope widget is used when no run is
         // shown (obsRun is null) or the run has none.
         String telescope   = (obsRun == null) ? null : obsRun.getTelescope();

         // An empty or missing run telescope falls back to the combo, whose extra blank entry can
         // still leave it empty.
         if (telescope == null || telescope.equals(""))
         {
            telescope = telescopeWidget_.get();
         }

         int   subpanel = Integer.parseInt(subpanelStr);

         // The updater's state must be set before startUpdateRank, which works on these values.
         rankUpdater_.setRankUpdaterInternal(Period,
                                        panel, subpanel, telescope,
                                        keyProgrammes_, tooProgrammes_);


         // With no telescope at all the update is skipped, but the data is still refreshed.
         if (telescope != null && !telescope.equals(""))
         {
            rankUpdater_.startUpdateRank();
         }



         // Reruns the query so the table shows the ranks just written.
         refreshData();

         if (debug)
         {
            System.out.println("END: Update rank");
         }
      }

      /**
       * Moves the run with idSelected to the given rank and position, with its grade and observing
       * time, inside the current panel, subpanel and telescope. Unlike updateRank, it reads the
       * telescope straight from the run in the detail view and refreshes only when a telescope is
       * known.
       */
      public void reassignRank(long idSelected, int rank, int position,
                                          float grade, float observingTime)
      {
         PanelObsRunDetailView  detailView;
         detailView   = (PanelObsRunDetailView)view_.getDetailView();
         PanelObsRun            obsRun;
         obsRun       = (PanelObsRun)detailView.getObject();

         // Get the panel letter/id (A,B,C,D) represented as String
         String panel = panelWidget_.get();

         // Get the subpanel id represented as String
         String subpanelStr = opcSubpanelWidget_.get() ;
         String telescope   = obsRun.getTelescope();

         if (telescope == null || telescope.equals(""))
         {
            telescope = telescopeWidget_.get();
         }


         int   subpanel = Integer.parseInt(subpanelStr);

         rankUpdater_.setRankUpdaterInternal(Period,
                                        panel, subpanel, telescope,
                                        keyProgrammes_, tooProgrammes_);

         // Without a telescope nothing is written and the table is left as it is.
         if (telescope != null && !telescope.equals(""))
         {
             rankUpdater_.reassignRank(idSelected, rank, position,
                                                    grade, observingTime);

             refreshData();
         }


      } // reassignRank

      /**
       * Sets the panel combo and runs its item handler with a null event so the new value is
       * processed as if the user had picked it; main uses this to apply the -panel argument.
       */
      public void setPanel(String newPanel)
      {
        panelWidget_.set(newPanel);
        ( (DbbComboBox) panelWidget_).itemStateChanged(null);
      }


      /**
       * Same as setPanel, for the subpanel combo and the -subpanel argument.
       */
      public void setSubPanel(String newSubPanel)
      {
        opcSubpanelWidget_.set(newSubPanel);
        ( (DbbComboBox) opcSubpanelWidget_).itemStateChanged(null);
      }


   public void setMessage(String message)
   {
      view_.setMessage(message);
   }

   /**
    * Copies connection URL, server name, user and password from AppConfig into static fields; it
    * relies on AppConfig having been initialised in the constructor.
    */
   private void init()
   {
     URL_          = AppConfig.getAppConfig().getUrl("");
     DB_NAME_      = AppConfig.getAppConfig().getDBServer();
     DB_USER_      = AppConfig.getAppConfig().getDbUserName();
     DB_PWD_       = AppConfig.getAppConfig().getDbPassword();
   }


   /**
    * Opens one session and shares it between the query engine and RankUpdater, then registers the
    * default columns and joins. Any exception is printed and construction continues.
    */
   private void buildSqlEngine()
   {



        try
        {

           init();
           if (debug)
           {
           System.out.println("DEBUG: Direct connection to the database");
           System.out.println("URL:     " + URL_);
           System.out.println("DB_NAME: " + DB_NAME_);
           }
           // Single user mode
           // -----------------------
           DbbSession dbSession = new DbbSession(URL_,   DB_NAME_,
                                                 DB_USER_,  DB_PWD_);

           // The engine and rankUpdater_ work on the same dbSession object.
           engine_ = new DbbSqlEngineImpl( dbSession, false);
           rankUpdater_ = new RankUpdater( dbSession);

           setSqlDefaults();
           if (debug)
           {
              System.out.println("DEBUG: After building sql defaults");
           }
        }
        catch(Exception exc)
        {exc.printStackTrace();}

   }


   /**
    * Declares the five phase-1 tables that the engine, panels and joins refer to.
    */
   private void buildTables()
   {
      runsTable    = new DbbSqlTable(dbNamePhase1, dbOwner, "obs_runs");
      progsTable   = new DbbSqlTable(dbNamePhase1, dbOwner, "obs_programmes");
      usersTable   = new DbbSqlTable(dbNamePhase1, dbOwner, "eso_users");
      avgsTable    = new DbbSqlTable(dbNamePhase1, dbOwner, "referee_avg");
      propTable    = new DbbSqlTable(dbNamePhase1, dbOwner, "proposed");
   }

   /**
    * Adds the fixed result columns in display order and records each position. With this order ID
    * is 0, Rank 1, Grade 2, Time 3, obs_mode 4, Subtotal 5, Prog.ID 6, run_desc 7, Type 8, Tel 9
    * and Inst 10. Moving a chunk shifts every index after it.
    */
   private void setSqlDefaults() throws Exception
   {

      DbbSqlChunk      chunk;
      DbbSqlOperator   op = null;

      int              columnCount = 0;

      //**************************
      // *   table obsruns
      //**************************

      chunk = new DbbSqlChunk(runsTable, "id", "ID");
      engine_.addDefaultColumnsChunk(chunk);
      // columnCount++ stores the current count and then moves to the next slot, so the first chunk
      // gets index 0.
      ID_COLUMN = columnCount++;

      chunk = new DbbSqlChunk(runsTable, "rank", "Rank",
         (class$org$eso$ohs$phrs$paneltool$RankType == null ? (class$org$eso$ohs$phrs$paneltool$RankType = class$("org.renvivel.ohs.phrs.paneltool.RankType")) : class$org$eso$ohs$phrs$paneltool$RankType));
      engine_.addDefaultColumnsChunk(chunk);
      RANK_COLUMN = columnCount++;

      chunk =  new DbbSqlChunk(runsTable, "grade", "Grade",
         (class$org$eso$ohs$phrs$paneltool$GradeType == null ? (class$org$eso$ohs$phrs$paneltool$GradeType = class$("org.renvivel.ohs.phrs.paneltool.GradeType")) : class$org$eso$ohs$phrs$paneltool$GradeType));
      engine_.addDefaultColumnsChunk(chunk);
      GRADE_COLUMN = columnCount++;

      chunk = new DbbSqlChunk(runsTable, "assigned_time", "Time",
         (class$org$eso$ohs$phrs$common$DecimalType == null ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType")) : class$org$eso$ohs$phrs$common$DecimalType));
      engine_.addDefaultColumnsChunk(chunk);
      TIME_COLUMN = columnCount++;

      chunk = new DbbSqlChunk(runsTable, "obs_mode", "");
      engine_.addDefaultColumnsChunk(chunk);
      OBSMODE_COLUMN = columnCount++;

      // This is the Subtotal column - no chunk for it!
      // Its values are computed in queryTerminatedAction

      SUBTOTAL_COLUMN = columnCount++;

      //**************************
      // * table programmes
      //**************************
      chunk = new DbbSqlChunk(progsTable, "proposalID", "Prog.ID");
      engine_.addDefaultColumnsChunk(chunk);
      // Counts on from the slot kept for Subtotal, so the programme id lands at 6.
      PROPOSALID_COLUMN = columnCount++;

      chunk = new DbbSqlChunk(runsTable, "run_desc", "-");
      engine_.addDefaultColumnsChunk(chunk);
      RUNDESC_COLUMN = columnCount++;

      chunk = new DbbSqlChunk(progsTable, "gto", "Type",
         (class$org$eso$ohs$phrs$common$ProposalType == null ? (class$org$eso$ohs$phrs$common$ProposalType = class$("org.renvivel.ohs.phrs.common.ProposalType")) : class$org$eso$ohs$phrs$common$ProposalType));

      engine_.addDefaultColumnsChunk(chunk);
      TYPE_COLUMN       = columnCount++;

      //**************************
      // * table obsruns
      //**************************
      chunk = new DbbSqlChunk(runsTable,"tel_code","Tel");
      engine_.addDefaultColumnsChunk(chunk);
      // Telescope and instrument come from the runs table even though they follow the programme
      // columns.
      TELESCOPE_COLUMN  = columnCount++;

      chunk = new DbbSqlChunk(runsTable,"inst_code","Inst");
      engine_.addDefaultColumnsChunk(chunk);
      INSTRUMENT_COLUMN = columnCount++;



      //*******************************
      // * join conditions
      //*******************************

      engine_.addJoinCondition(runsTable,  "programme_id",
                               progsTable, "id");

      // With the join above, these link runs to programmes, programmes to the proposed table,
      // proposed entries to users and averages to runs, so PI, average and title columns can be
      // added to the query.
      engine_.addJoinCondition(propTable,   "programme_id",
                               progsTable, "id");


      engine_.addJoinCondition(propTable, "user_id",
                               usersTable, "id");

      engine_.addJoinCondition(avgsTable,  "run_id",
                               runsTable,  "id");
   }


   /**
    * Builds a single File menu with Quit and hangs it on the view; view_ must already exist.
    */
   private void createMenuBar()
   {
      menuBar_ = new JMenuBar();
      menuBar_.setBorder(new BevelBorder(BevelBorder.RAISED));


      Color topBackgroundColour = Color.pink;

      JMenu menu;
      JMenuItem item;
      // Lighter colour 30,144,255
      Color topForegroundColour = Color.white;

      // If decoding the colour string fails, the error is printed and the pink set above stays as
      // the background.
      try
      {
	 topBackgroundColour = Color.decode("#1e90ff");
      }
      catch (Exception exc)
      {
	exc.printStackTrace();
      }

      menuBar_.setBackground(topBackgroundColour);
      menuBar_.setForeground(topForegroundColour);

      menu = new JMenu("File");
      menu.setMnemonic('F');
      menu.setBackground(topBackgroundColour);
      menu.setForeground(topForegroundColour);

      // Quit goes through ExitAction.exitAction and is bound to Ctrl+Q as well as the Q mnemonic.
      item = menu.add(
         new AbstractAction("Quit") {
         public final void actionPerformed(ActionEvent evt) {
            ExitAction.exitAction();
         }
         });

      item.setMnemonic('Q');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
         InputEvent.CTRL_MASK,
         false));

      menuBar_.add(menu);

      view_.setMenuBar(menuBar_);

   }


   /**
    * Builds the "Selected Columns" panel of checkboxes for extra columns: averages, requested
    * time, sigma, PI and title.
    */
   private void buildColumns()
   {
      DbbSqlChunk         chunk = null;
      DbbSqlOperator      op = null;
      DbbWidget           widget = null;
      String              widgetName = "";
      String              columnLabel = "";
      // The second argument is passed to DbbPanel together with the title; the sort panel passes 0
      // instead of 5.
      DbbPanel aPanel  = new DbbPanel("Selected Columns",
                         5);
      try
      {
         op = new DbbSqlOperator("=");
      } catch ( Exception exc) { exc.printStackTrace(); }

      widgetName   = "Avg.Grade";
      columnLabel  = "Avg.Grade";
      // The average columns come from the averages table through its join on run id.
      chunk = new DbbSqlChunk(avgsTable, "av_grade", columnLabel,
         (class$org$eso$ohs$phrs$paneltool$GradeType == null ? (class$org$eso$ohs$phrs$paneltool$GradeType = class$("org.renvivel.ohs.phrs.paneltool.GradeType")) : class$org$eso$ohs$phrs$paneltool$GradeType));
      aPanel.addWidget(new DbbCheckBox(widgetName, chunk));

      widgetName   = "Avg.Time";
      columnLabel  = "Avg.Time";
      chunk = new DbbSqlChunk(avgsTable, "av_nights", columnLabel,
         (class$org$eso$ohs$phrs$common$DecimalType == null ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType")) : class$org$eso$ohs$phrs$common$DecimalType));
      aPanel.addWidget(new DbbCheckBox(widgetName, chunk));

      widgetName   = "Req.Time";
      columnLabel  = "Req.Time";
      chunk = new DbbSqlChunk(runsTable, "requested_time", columnLabel);
      aPanel.addWidget(new DbbCheckBox(widgetName, chunk));

      widgetName   = "Sigma";
      columnLabel  = "Sigma";
      chunk = new DbbSqlChunk(runsTable, "sigma", columnLabel,
         (class$org$eso$ohs$phrs$common$DecimalType == null ? (class$org$eso$ohs$phrs$common$DecimalType = class$("org.renvivel.ohs.phrs.common.DecimalType")) : class$org$eso$ohs$phrs$common$DecimalType));
      aPanel.addWidget(new DbbCheckBox(widgetName, chunk));

      widgetName   = "PI";
      columnLabel  = "PI";
      chunk = new DbbSqlChunk(usersTable, "surname_dl", columnLabel);
      // The PI checkbox carries two chunks: the surname column and the pi_flag condition added
      // below.
      widget = new DbbCheckBox(widgetName, chunk);

      // restrict on 0 which is pi flag..

      chunk = new DbbSqlChunk(propTable, "pi_flag", widgetName, op,
         (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));
      // The restriction value is fixed here and is not edited in the GUI.
      chunk.setValue("0");
      widget.addSqlChunk(chunk);
      aPanel.addWidget(widget);


      widgetName = "Title";
      columnLabel = "Title";
      chunk = new DbbSqlChunk(progsTable, "title", columnLabel);
      aPanel.addWidget(new DbbCheckBox(widgetName, chunk));

      view_.setColumnsPanel(aPanel, BorderLayout.NORTH);

   }


   /**
    * Builds the "Selection Criteria" panel: period, panel, subpanel, proposal id, telescope,
    * programme type and the fixed ignored filter. The panel, subpanel, telescope and type widgets
    * report to dbbWidgetAction.
    */
   private void buildRows()
   {
      DbbSqlOperator    eq = null;
      DbbSqlOperator    ne = null;
      DbbSqlOperator    like = null;
      DbbSqlOperator    in = null;
      DbbSqlOperator    lt = null;
      DbbSqlOperator    gt = null;

      DbbSqlChunk       chunk = null;
      DbbWidget         widget = null;

      String            widgetName;

      String            columnLabel = "";
      String            columnName = "";

      DbbPanel wherePanel  = new DbbPanel("Selection Criteria",
                             5);
      // An operator that fails to build stays null and the error is only printed.
      try
      {
         eq             = new DbbSqlOperator("=");
         ne             = new DbbSqlOperator("!=");
         like           = new DbbSqlOperator("LIKE");
         in             = new DbbSqlOperator("in");
         lt             = new DbbSqlOperator("<=");
         gt             = new DbbSqlOperator(">=");
      } catch ( Exception exc) { exc.printStackTrace(); }

      // Period restricts programmes by equality.
      chunk = new DbbSqlChunk(progsTable, "period", "Period",
         eq, (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));


      //period widget definition: start, min, max, step, defaultValid
      // ------------------------
      periodWidget_ = new DbbSpinnerInt("Period", chunk,
                                                Period,
                                                1,60,70,true);

      // Resize the Minimum Width of the JSpinnerInt
      periodWidget_.setPreferredCharWidth(10);
      // The initial fire happens before this frame is registered as a listener, so dbbWidgetAction
      // is not reached while detail_view does not yet exist.
      wherePanel.addWidget(periodWidget_);

      // Fire the default period
      periodWidget_.fireDbbWidgetAction();

      // action listeners
      periodWidget_.addListener(this);

      // Register a watcher on the JSpinnerInt widget to keep Period in sync
      Object     obj;
      // Reaches the underlying spinner so each change also updates the Period field, which verify
      // and the rank methods use.
      obj = periodWidget_.getWidget();
      JSpinnerInt spinner = (JSpinnerInt)obj;
      spinner.addActionListener(
      new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            String period = periodWidget_.get();
            Period = Integer.parseInt(period);
         }
      }
      );

      // -------------------------------------------------------
      // Panel symbolic labels
      // -------------------------------------------------------

      chunk = new DbbSqlChunk(progsTable, "panel", "Panel",
         eq, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));

      // The combo shows the panel letters and uses them as SQL values.
      widget = new DbbComboBox("Panel", chunk, PANELS, PANELS, false);
      ((DbbComboBox)widget).setPreferredCharWidth(10);
      wherePanel.addWidget(widget);
      panelWidget_ = widget;
      panelWidget_.addListener(this);

      // -------------------------------------------------------


      chunk = new DbbSqlChunk(progsTable, "opc_subpanel", "Subpanel",
         eq, (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));

      // Subpanel labels double as values, bound to an Integer column.
      widget = new DbbComboBox("Subpanel", chunk, SUBPANELS, SUBPANELS, false);

      ((DbbComboBox)widget).setPreferredCharWidth(10);
      wherePanel.addWidget(widget);
      opcSubpanelWidget_ = widget;
      opcSubpanelWidget_.addListener(this);

      chunk = new DbbSqlChunk(progsTable, "proposalID", "Proposal ID",
         like, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));

      widget = new DbbTextField("Proposal ID", chunk);
      ((DbbTextField)widget).setPreferredCharWidth(10);
      wherePanel.addWidget(widget);



      // Telescope
      chunk = new DbbSqlChunk(runsTable, "tel_code", "Telescope",
         like, (class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String));

      widgetName   = "Telescope";
      // The last entry is blank, and the final constructor argument is true for this combo alone.
      Object[] telescopes =
         {"UT1", "UT2", "UT3", "UT4", "3.6", "NTT", "2.2", "1.5", "1.5D", "SEST", ""};

      // An empty entry is offered as an additional choice
      widget = new DbbComboBox(widgetName, chunk, telescopes, telescopes, true);
      ((DbbComboBox)widget).setPreferredCharWidth(10);
      wherePanel.addWidget(widget);
      telescopeWidget_= widget;
      telescopeWidget_.addListener(this);


      // New line
      wherePanel.addWidget();



      //**************************
      // * table programmes
      //**************************

      widgetName    = "Programme Type";
      columnLabel   = "Programme Type";
      columnName    = "gto";

      // Programme type uses an IN test, so each option value below is a bracketed list.
      chunk = new DbbSqlChunk(progsTable, columnName, columnLabel,
         in, (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));

      // Labels and values pair by position: "Normal + GTO" gives gto in (0,1), "ToO" gives (3),
      // and "Large" gives (0).
      Object[] valueLabels = { "Normal + GTO", "ToO", "Large" };
      Object[] values      = { "(0,1)",         "(3)", "(0)" };

      typeWidget_ = new DbbComboBox(widgetName, chunk,
                                valueLabels, values, false);

      // Add Key Programme Listener for the Large (combo) Item
      // ................................................
      ((JComboBox) typeWidget_.getWidget()).addItemListener(
                       new ItemListener()
		       {

		       // Reads the chosen value and sets the key_prog chunk with the mode flags. For
		       // "(0)", Large, key_prog becomes 1, the cutoff is off and keyProgrammes_ is on. For
		       // "(3)", ToO, key_prog becomes 0, the cutoff is off and tooProgrammes_ is on. Any
		       // other value sets key_prog to 0, turns the cutoff back on and clears both flags.
		       public void itemStateChanged(ItemEvent evt)
                       {
                               DbbSqlChunk    chunk;
			       String         selected;
			       DbbSqlChunk[]  chunks;

			       selected = typeWidget_.get();

			       if (debug)
			       {
			       	  System.out.println("ItemStateChanged: "+selected);
			       }

                               try
			       {

				 // The key_prog chunk is added only after this listener is attached; until then
				 // there are no extra chunks and the listener changes nothing.
				 chunks  = typeWidget_.getAdditionalSqlChunks();

				 if (chunks != null && chunks.length > 0)
				 {
				   chunk    = chunks[0];

                                   // The comparison is against the option value, not its label.
                                   if (selected.equals("(0)"))
                                   {
				      chunk.setValue("1");

                                      doCutoffLine_ = false;


				      keyProgrammes_ = true;
                                      tooProgrammes_ = false;
				      // key_prog = 1
				   }
                                   else
				   if (selected.equals("(3)"))
				   {
				      chunk.setValue("0");

                                      doCutoffLine_ = false;
				      keyProgrammes_ = false;
                                      tooProgrammes_ = true;
				   }
                                   else
				   {
				      // Covers "(0,1)", the Normal + GTO default.
				      chunk.setValue("0");

                                      doCutoffLine_ = true;
				      keyProgrammes_ = false;
                                      tooProgrammes_ = false;
				   }
				 }
			       }
			       catch (Exception exc) { exc.printStackTrace(); }
		       }
		       });

      // ................................................
      // End Key Programme Listeners


      chunk = new DbbSqlChunk(progsTable, "key_prog", "Large", eq,
         (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));
      // Starts at 0, matching the Normal + GTO default chosen below.
      chunk.setValue("0");  // default
      typeWidget_.addSqlChunk(chunk);
      wherePanel.addWidget(typeWidget_);

      // Chooses the default option and runs the item handler by hand so its value is processed,
      // with the key_prog chunk already in place.
      typeWidget_.set("Normal + GTO"); // default
      typeWidget_.itemStateChanged(null); // default
      typeWidget_.addListener(this);


      //**************************
      // * leave out ignored
      //**************************

      columnLabel   = " Leave out ignored";
      columnName    = "ignored";
      // The not-equal operator keeps out programmes whose ignored column matches the chunk value.
      chunk = new DbbSqlChunk(progsTable, columnName, columnLabel, ne,
         (class$java$lang$Integer == null ? (class$java$lang$Integer = class$("java.lang.Integer")) : class$java$lang$Integer));
      
      ignoredCheckBox_ = new DbbCheckBox(columnLabel, chunk);
      ignoredCheckBox_.set("true");
      // Checking the box and firing its action makes the filter active; the constructor does this
      // again once the view is built.
      ignoredCheckBox_.actionPerformed(
                new ActionEvent(this, 0, null));

      // Not changeable from the GUI
      ignoredCheckBox_.setEnabled(false);
      // The box is disabled but still shown, so the user can see the filter is always on.
      wherePanel.addWidget(ignoredCheckBox_);

      view_.setWherePanel(wherePanel, BorderLayout.NORTH);


   }


   /**
    * Builds the sort panel: rank and grade are checked by default and sort descending on the
    * reciprocal of the column, while ID and the two averages get arrow buttons.
    */
   private void buildSort()
   {
      DbbSqlChunk       chunk;
      DbbSqlOperator    op = null;
      String            widgetName;
      String            columnName = "";

      // If the operator cannot be built, op stays null and the error is silently dropped.
      try
      {
         op = new DbbSqlOperator("descending");
         new DbbSqlOperator("ascending");
      }
      catch (Exception exc)
      {}

      DbbPanel sortPanel  = new DbbPanel("Sorting",
                            0);
      sortPanel_ = sortPanel;
      widgetName   = "Rank";
      columnName   = "rank";

      // The column spec is replaced by 1.0 divided by the column. For positive ranks 1 and 4 this
      // gives 1.0 and 0.25, so a descending sort lists rank 1 first.
      chunk = new DbbSqlChunk(runsTable, columnName, widgetName, op)
      {
         public String getColumnSpec()
         {
            return "1.0/" + table_.get() + "." + column_;
         }
      };

      // refreshData later resets sortPanel_ and checks this box and gradeSort_ again to bring back
      // this default.
      rankSort_ = new DbbCheckBox(widgetName, chunk);
      sortPanel.addWidget(rankSort_);

      // Set the Rank as default
      rankSort_.set("true");
      rankSort_.actionPerformed(
                new ActionEvent(this, 0, null));

      widgetName   = "Grade";
      columnName   = "grade";

      // Grade uses the same reciprocal spec, so lower positive grades come first under the
      // descending operator.
      chunk = new DbbSqlChunk(runsTable, columnName, widgetName, op)
      {
         public String getColumnSpec()
         {
            return "1.0/" + table_.get() + "." + column_;
         }
      };

      gradeSort_ = new DbbCheckBox(widgetName, chunk);
      sortPanel.addWidget(gradeSort_);

      // Set the Grade as default
      gradeSort_.set("true");
      gradeSort_.actionPerformed(
                new ActionEvent(this, 0, null));




      widgetName   = "ID";
      columnName   = "id";

      // The arrow buttons take plain chunks without an operator.
      chunk = new DbbSqlChunk(runsTable, columnName, widgetName);
      sortPanel.addWidget(new DbbArrowButton(widgetName, chunk));




      widgetName   = "Avg.Grade";
      columnName   = "av_grade";

      chunk = new DbbSqlChunk(avgsTable, columnName, widgetName);
      sortPanel.addWidget(new DbbArrowButton(widgetName, chunk));


      widgetName   = "Avg.Time";
      columnName   = "av_nights";

      chunk = new DbbSqlChunk(avgsTable, columnName, widgetName);
      sortPanel.addWidget(new DbbArrowButton(widgetName, chunk));

      view_.setSortPanel(sortPanel, BorderLayout.WEST);

   }



   /**
    * Any change to a criterion widget hides the shown run and empties the table, so old rows are
    * not kept under new criteria until the next query.
    */
   public void dbbWidgetAction(DbbWidgetEvent dbbWidgetEvent)
   {
      DbbWidget   widget = (DbbWidget)dbbWidgetEvent.getSource();
      detail_view.dismissPanelObsRun();

      view_.getTable().clear();
   }








   /**
    * Passes finished row selections from the table to displayDetailView on the browser it was
    * given.
    */
   class  ListListener  implements ListSelectionListener
   {
       PanelBrowser        browser_;

       public ListListener(PanelBrowser browser)
       {
           browser_ = browser;
       }
       public void valueChanged(ListSelectionEvent event)
       {
           // Intermediate events during a drag are skipped, so each finished selection loads the
           // run only once.
           if (event.getValueIsAdjusting())
              return;

           browser_.displayDetailView();
       }
   }

   /**
    * Reads the run id from ID_COLUMN of the selected row, maps it to the object manager's unique
    * id and shows that run in the detail view. If the row yields no Integer id, or no row is
    * selected, the method returns quietly.
    */
   public void displayDetailView()
   {


      int     row;
      int intValue;
      long    id = -1;
      // The id cast relies on ID_COLUMN staying in the position counted in setSqlDefaults.
      row     = view_.getSelectedRow();

      try
      {
         intValue    = ((Integer)view_.getValueAt(row,ID_COLUMN)).intValue();
      }
      catch (Exception exc)
      {return;} // no valid run id in the selected row

      id     = intValue;

      if (debug)
      {
         System.out.println("Displaying detail view for run: id = " + id);
      }
      Object busObject = null;



      try
      {
         long uid;
         // The table id and the class together give the key the object manager uses.
         uid = Config.getCfg().tableToUniqueId(id, (class$org$eso$ohs$dfs$PanelObsRun == null ? (class$org$eso$ohs$dfs$PanelObsRun = class$("org.renvivel.ohs.dfs.PanelObsRun")) : class$org$eso$ohs$dfs$PanelObsRun));
         // if ObObject with uid is in registry, ask to refresh it
         if(objectManager_.isInRegistry(uid))
            objectManager_.refreshBusObj(Media.PHASE1_DB, uid, (class$org$eso$ohs$dfs$PanelObsRun == null ? (class$org$eso$ohs$dfs$PanelObsRun = class$("org.renvivel.ohs.dfs.PanelObsRun")) : class$org$eso$ohs$dfs$PanelObsRun));
         PanelObsRun obsRun = (PanelObsRun)objectManager_.getBusObj(Media.PHASE1_DB, uid, (class$org$eso$ohs$dfs$PanelObsRun == null ? (class$org$eso$ohs$dfs$PanelObsRun = class$("org.renvivel.ohs.dfs.PanelObsRun")) : class$org$eso$ohs$dfs$PanelObsRun));
         PanelObsRunDetailView  detailView;
         detailView   = (PanelObsRunDetailView)view_.getDetailView();
         // A lookup failure is only printed and the detail view keeps what it showed before.
         detailView.setObject(obsRun);
      } catch (ObjectNotFoundException exc) {
      	exc.printStackTrace();
    } catch (ObjectIOException exc) {
    	exc.printStackTrace();
      }
   }

   /**
    * Takes exactly four arguments, -panel and -subpanel each followed by a value in either order,
    * checks them against PANELS and SUBPANELS, then opens the browser on that panel and subpanel.
    */
   public static void main( String[] args )
   {
      boolean         badPanel=true, badSubpanel=true;
      String          panel="#", subpanel="#";

      int             nargs = args.length;

      String          usage = "Usage: PanelBrowser -panel panel -subpanel subpanel";
      // With exactly four arguments, the loop below can read args[i+1] for i up to 2 without going
      // out of range.
      if ( nargs != 4 )
      {
         System.out.println( usage );
         System.exit( 1 );
      }

      // Testing positions 0 to 2 finds each flag whether it comes first or second.
      for (int i=0; i < 3; i++ ) {
         if ( args[ i ].equals( "-panel" ) ) {
            panel = ( args[ i+1 ] ).toUpperCase();
         }
         if ( args[ i ].equals( "-subpanel" ) ) {
             subpanel = ( args[ i+1 ] );
         }
      }

      // The panel was upper-cased above, so "b" is accepted as "B".
      for (int i=0; i<PANELS.length; i++) {
         if( panel.equals( (String)PANELS[i] ) ) {
            badPanel=false;
            break;
         }
      }

      // The subpanel is compared as given, so only "1" or "2" pass.
      for (int i=0; i<SUBPANELS.length; i++) {
         if( subpanel.equals( (String)SUBPANELS[i] ) ) {
            badSubpanel=false;
            break;
         }
      }

      // Until a flag is found its value stays "#", which matches no option, so a missing flag is
      // rejected here too.
      if ( badPanel || badSubpanel )
      {
         System.out.println( "Invalid arguments: " +args[ 0 ]+ " " +
                              args[ 1 ]+ " " + args[ 2 ]+ " " +
                              args[ 3 ] );
         System.out.println( usage );
         System.exit( 1 );
      }

      // Startup with Period
      PanelBrowser panelBrowser = new PanelBrowser( 66 );

      panelBrowser.setPanel( panel );
      panelBrowser.setSubPanel( subpanel );

      // Closing the window ends the process with status 0 after printing a notice.
      panelBrowser.addWindowListener( new WindowAdapter() {
         public void windowClosing( WindowEvent e ) {
            System.out.println ("Not the proper way to exit!");
            System.exit( 0 );
         }
      });
      panelBrowser.pack();
      panelBrowser.setVisible(true);
   }


    /**
     * Looks up a class by name for the cached Class fields and turns ClassNotFoundException into
     * NoClassDefFoundError carrying the same message.
     */
    static Class class$( String class_name ) throws NoClassDefFoundError
  {
     try { return Class.forName (class_name); }
     catch (ClassNotFoundException exception)
          { throw new NoClassDefFoundError (exception.getMessage()); }
  }
}
